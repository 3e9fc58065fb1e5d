package com.valletia.haiqi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valletia.jpush.MyApplication;
import com.valletia.model.Version;
import com.valletia.update.UpdateApk;
import com.valletia.update.UpdateService;
import com.valletia.util.FileUtil;

import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Test
	public void newerVersionDialogCancelsOrDownloadsAndInstalls() throws Exception {
		Backend.start().setVerCode(2);
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog home = awaitDialog(null);
		assertEquals("新版本说明：修复已知问题，优化购票体验。", text(home, R.id.update_replain));
		click(home, R.id.cancelBtn);
		assertTrue(MyApplication.UNUPDATE_FLAG);

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.version).performClick();
		click(awaitDialog(home), R.id.updateBtn);
		Intent start = shadowOf(about).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("download/haiqi.apk", ((Version) start.getSerializableExtra("version")).getFilepath());

		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(R.drawable.logo, shadowOf(nm).getNotification(0).icon);
		Backend.waitFor(() -> shadowOf(service).peekNextStartedActivity() != null);
		Intent install = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(FileUtil.updateFile), install.getData());
		byte[] served = new URL("http://www.update.example/download/haiqi.apk").openStream().readAllBytes();
		assertArrayEquals(served, Files.readAllBytes(FileUtil.updateFile.toPath()));

		Version missing = new Gson().fromJson("{filepath:'download/missing.apk'}", Version.class);
		Robolectric.buildService(UpdateService.class, new Intent().putExtra("version", missing)).create().startCommand(0, 1);
		Backend.waitFor(() -> "下载失败".equals(String.valueOf(
				shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
	}

	@Test
	public void sameVersionOnlyAboutSaysLatestAndOfflineChecksNothing() throws Exception {
		Backend.start().setVerCode(1);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitFor(() -> home.findViewById(R.id.progressbarlay).getVisibility() == View.GONE);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.tx)).getText().toString());
		about.findViewById(R.id.version).performClick();
		Dialog latest = awaitDialog(null);
		assertEquals("已是最新版本", text(latest, R.id.update_replain));
		assertEquals(View.GONE, latest.findViewById(R.id.cancelBtn).getVisibility());
		click(latest, R.id.updateBtn);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Version[] checked = new Version[1];
		Thread check = new Thread(() -> checked[0] = new UpdateApk(about, about).getServerVerCode("about", null));
		check.start();
		click(awaitDialog(latest), R.id.updateBtn);
		check.join(5000);
		assertEquals("1", checked[0].getVerCode());

		ConnectivityManager cm = (ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(new UpdateApk(about, about).getServerVerCode("about", null));
	}

	// the latest dialog is recorded before its window is added: wait until it shows
	private static Dialog awaitDialog(Dialog previous) throws Exception {
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	// the dialog lives on the checking thread's own looper: once the button is attached (before that,
	// a post from this thread can race the attach), click there and wait for it to close
	private static void click(Dialog dialog, int id) throws Exception {
		View button = dialog.findViewById(id);
		Backend.waitFor(button::isAttachedToWindow);
		button.post(button::performClick);
		Backend.waitFor(() -> !dialog.isShowing());
	}
}
