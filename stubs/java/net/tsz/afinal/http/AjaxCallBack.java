// Stand-in for afinal's AjaxCallBack: FinalHttp's callbacks, run on the main looper; not the real library.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
