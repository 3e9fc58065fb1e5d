/*
 * Shows a list of Purpose items taken from the launching intent, lets the user pick one, and
 * returns the item's name and code to the caller. Every edit of the search box replaces the list
 * with the rows of the local FinalDb database whose ZDMC or ZMSR column contains the typed text.
 * setAdapter builds a new ListAdapter for each list, and that constructor also rebuilds the shared
 * alphaIndexer and sections that the letter side bar uses to jump to a group. Touching a letter
 * scrolls the list and briefly shows the letter in a floating overlay window, which OverlayThread
 * hides again through the Handler.
 */
package com.valletia.haiqi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valletia.model.Purpose;
import com.valletia.util.DBHelper;
import com.valletia.util.PingYinUtil;
import com.valletia.view.MyLetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalDb;

public class DesitationActivity extends Activity {

	private static final String NAME = "name";

	private static final String NUMBER = "number";

	private static final String SORT_KEY = "sort_key";

	private ListView purposeList;

	private TextView overlay;

	private MyLetterListView letterListView;

	/**
	 * Maps a section letter (an uppercase letter or #) to the list position where that section
	 * starts; every ListAdapter constructor rebuilds it, so it describes the list last passed to
	 * setAdapter.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private BaseAdapter adapter;
	private OverlayThread overlayThread;
	private ProgressDialog mLoadingDialog = null;

	/**
	 * Same length as the current list; it holds the section letter only at positions where a
	 * section starts and null elsewhere, so it is read only at indices taken from alphaIndexer.
	 */
	private String[] sections;
	private Handler handler;
	private EditText search_et;

	SQLiteDatabase database;
	DBHelper helper;
	/**
	 * Starts as the list from the intent and is replaced by each database search result.
	 */
	List<Purpose> purposes = new ArrayList<Purpose>();
	private FinalDb finalDb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		finalDb = FinalDb.create(this, "haiqi", true);
		purposeList = (ListView) this.findViewById(R.id.list_view);
		letterListView = (MyLetterListView) this.findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// The caller must put a serializable List of Purpose under beanlist; without it purposes
		// is null and the toString call below throws.
		purposes = (List<Purpose>) this.getIntent().getSerializableExtra("beanlist");
		System.out.println("返回目的地" + purposes.toString());
		setAdapter(purposes);
		handler = new Handler();
		overlayThread = new OverlayThread();
		// Returns the tapped item's getZdmc as name and its getZmbh as code with RESULT_OK, then
		// closes, so the caller receives both in onActivityResult.
		purposeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				String zdmc = ((Purpose) (parent.getItemAtPosition(position))).getZdmc();
				String zmbh = ((Purpose) (parent.getItemAtPosition(position))).getZmbh();
				Intent i = new Intent();
				i.putExtra("name", zdmc);
				i.putExtra("code", zmbh);
				setResult(RESULT_OK, i);
				finish();

			}
		});
		// Must run before the listener below is added, because initOverlay is where search_et is
		// looked up; until then the field is null.
		initOverlay();
		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// A new search runs on every edit, including deleting the last character, which then
			// takes the empty-keyword branch.
			@Override
			public void afterTextChanged(Editable s) {
				getDataFromNative();
			}
		});


	}

	/**
	 * Builds a fixed list of 21 Purpose items, each with code, name and abbreviation, and shows
	 * them through setAdapter in the order they are added.
	 */
	private void initCityData() {
		List<Purpose> purposes = new ArrayList<Purpose>();
		Purpose purpose = new Purpose();
		purpose.setZmbh("hainanzz1");
		purpose.setZdmc("省际总站");
		purpose.setZmsr("ZZ");
		Purpose purpose2 = new Purpose();
		purpose2.setZmbh("hnsanya");
		purpose2.setZdmc("三亚");
		purpose2.setZmsr("SY");
		Purpose purpose4 = new Purpose();
		purpose4.setZmbh("hailingao");
		purpose4.setZdmc("临高");
		purpose4.setZmsr("LG");
		Purpose purpose5 = new Purpose();
		purpose5.setZmbh("hainanbas");
		purpose5.setZdmc("八所");
		purpose5.setZmsr("BAS");
		Purpose purpose6 = new Purpose();
		purpose6.setZmbh("hainanbs");
		purpose6.setZdmc("白沙");
		purpose6.setZmsr("BS");
		Purpose purpose7 = new Purpose();
		purpose7.setZmbh("hainanbt");
		purpose7.setZdmc("保亭");
		purpose7.setZmsr("BT");
		Purpose purpose8 = new Purpose();
		purpose8.setZmbh("hainanchz");
		purpose8.setZdmc("琼中");
		purpose8.setZmsr("QZ");
		Purpose purpose9 = new Purpose();
		purpose9.setZmbh("hainancm1");
		purpose9.setZdmc("澄迈");
		purpose9.setZmsr("CM");
		Purpose purpose10 = new Purpose();
		purpose10.setZmbh("hainandan");
		purpose10.setZdmc("定安");
		purpose10.setZmsr("DAN");
		Purpose purpose11 = new Purpose();
		purpose11.setZmbh("hainanhkd");
		purpose11.setZdmc("海口东站");
		purpose11.setZmsr("HK");
		Purpose purpose12 = new Purpose();
		purpose12.setZmbh("hainanhkn");
		purpose12.setZdmc("海口南站");
		purpose12.setZmsr("HK");
		Purpose purpose13 = new Purpose();
		purpose13.setZmbh("hainanhl2");
		purpose13.setZdmc("黄流");
		purpose13.setZmsr("HL");
		Purpose purpose14 = new Purpose();
		purpose14.setZmbh("hainanld");
		purpose14.setZdmc("乐东");
		purpose14.setZmsr("LD");
		Purpose purpose15 = new Purpose();
		purpose15.setZmbh("hainanls");
		purpose15.setZdmc("陵水");
		purpose15.setZmsr("LS");
		Purpose purpose16 = new Purpose();
		purpose16.setZmbh("hainannd1");
		purpose16.setZdmc("那大");
		purpose16.setZmsr("ND");
		Purpose purpose17 = new Purpose();
		purpose17.setZmbh("hainantc");
		purpose17.setZdmc("屯昌");
		purpose17.setZmsr("TC");
		Purpose purpose18 = new Purpose();
		purpose18.setZmbh("hainanwch");
		purpose18.setZdmc("文昌");
		purpose18.setZmsr("WCH");
		Purpose purpose19 = new Purpose();
		purpose19.setZmbh("hainanwn");
		purpose19.setZdmc("万宁");
		purpose19.setZmsr("WN");
		Purpose purpose20 = new Purpose();
		purpose20.setZmbh("hainanwzs");
		purpose20.setZdmc("五指山");
		purpose20.setZmsr("WZS");
		Purpose purpose21 = new Purpose();
		purpose21.setZmbh("hkgkz");
		purpose21.setZdmc("港口东站");
		purpose21.setZmsr("XG");
		Purpose purpose22 = new Purpose();
		purpose22.setZmbh("hnqiongha");
		purpose22.setZdmc("琼海");
		purpose22.setZmsr("QH");

		purposes.add(purpose);
		purposes.add(purpose2);
		purposes.add(purpose4);
		purposes.add(purpose5);
		purposes.add(purpose6);
		purposes.add(purpose7);
		purposes.add(purpose8);
		purposes.add(purpose9);
		purposes.add(purpose10);
		purposes.add(purpose11);
		purposes.add(purpose12);
		purposes.add(purpose13);
		purposes.add(purpose14);
		purposes.add(purpose15);
		purposes.add(purpose16);
		purposes.add(purpose17);
		purposes.add(purpose18);
		purposes.add(purpose19);
		purposes.add(purpose20);
		purposes.add(purpose21);
		purposes.add(purpose22);
		setAdapter(purposes);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The overlay was added straight to the WindowManager in initOverlay, so it is not part of
		// the activity's layout and has to be removed here.
		super.onDestroy();
		((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
	}

	/**
	 * Has the public void name(View) form that a layout's android:onClick attribute calls; it runs
	 * the same search as typing.
	 */
	public void search(View view) {
		getDataFromNative();
	}

	/**
	 * Reads the trimmed search text; empty text shows a hint and an empty list, otherwise every
	 * Purpose row whose ZDMC or ZMSR contains the text anywhere is loaded, e.g. typing sy matches
	 * a row with ZMSR SY, since SQLite's LIKE ignores ASCII case.
	 */
	public void getDataFromNative() {
		purposes.clear();
		String zmsr = search_et.getText().toString().trim();
		if ("".equals(zmsr)) {
			Toast.makeText(this, "请输入查询关键字或拼音首字母！", Toast.LENGTH_LONG).show();
			// purposes was just cleared, so this shows an empty list and leaves alphaIndexer
			// empty.
			setAdapter(purposes);
		} else {
			// escape quotes so the keyword stays inside the SQL string literal
			String keyword = zmsr.replace("'", "''");
			purposes = finalDb.findAllByWhere(Purpose.class,
					"ZDMC like '%" + keyword + "%' or ZMSR like '%" + keyword + "%'");
			setAdapter(purposes);
		}
	}

	/**
	 * Creating a new ListAdapter each time also refreshes alphaIndexer and sections, which its
	 * constructor rebuilds for the given list.
	 */
	private void setAdapter(List<Purpose> list) {
		adapter = new ListAdapter(this, list);
		purposeList.setAdapter(adapter);
	}

	/**
	 * Letters with no section in the current list are ignored; otherwise the list scrolls so that
	 * section's first row is at the top, and the letter appears in the overlay.
	 */
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				purposeList.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first restarts the 1500 ms countdown, so the overlay
				// stays visible while the finger moves over letters and disappears 1.5 s after the
				// last change.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	/**
	 * Posted through handler, so it runs on the main thread and may change the overlay view
	 * directly.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	private class ListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Purpose> list;

		private String[] pinyinfirstStrings;

		/**
		 * Walks the list once and starts a new section wherever an item's letter differs from the
		 * previous item's letter.
		 */
		public ListAdapter(Context context, List<Purpose> purposes) {
			inflater = LayoutInflater.from(context);
			this.list = purposes;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[purposes.size()];

			for (int i = 0; i < purposes.size(); i++) {
				// Only the part before the first comma of converterToFirstSpell's result decides
				// the item's letter, after getFirstSpell and getAlpha.
				pinyinfirstStrings = PingYinUtil.converterToFirstSpell(purposes.get(i).getZdmc()).split(",");
				String currentStr = getAlpha(PingYinUtil.getFirstSpell(pinyinfirstStrings[0]));
				// For i = 0 the previous letter is a single space, which getAlpha never returns,
				// so the first item always starts a section.
				String previousStr = (i - 1) >= 0 ? getAlpha(PingYinUtil.getFirstSpell(PingYinUtil.converterToFirstSpell(purposes.get(i - 1).getZdmc()).split(",")[0])) : " ";
				if (!previousStr.equals(currentStr)) {
					String name = getAlpha(PingYinUtil.getFirstSpell(PingYinUtil.converterToFirstSpell(purposes.get(i).getZdmc()).split(",")[0]));
					// put overwrites, so if a letter's items are not adjacent the later start
					// wins: letters S, S, L, S give S→3 and L→2, while sections[0] still holds S.
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and its ViewHolder when the list recycles a row, so findViewById runs
		 * only for newly inflated rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Purpose purpose = list.get(position);
			holder.number.setText(purpose.getZdmc());
			// Computes this row's letter and the previous row's letter the same way the
			// constructor does, so the letter header appears exactly on rows that start a section.
			pinyinfirstStrings = PingYinUtil.converterToFirstSpell(list.get(position).getZdmc()).split(",");
			String currentStr = getAlpha(PingYinUtil.getFirstSpell(pinyinfirstStrings[0]));
			String previousStr = (position - 1) >= 0 ? getAlpha(PingYinUtil.getFirstSpell(PingYinUtil.converterToFirstSpell(list.get(position - 1).getZdmc()).split(",")[0])) : " ";

			if (!previousStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView alpha;
			TextView number;
		}

	}

	/**
	 * Adds the overlay as its own application window instead of putting it in the layout; it is
	 * neither focusable nor touchable, so touches reach the list and letter bar beneath it, and it
	 * stays invisible until a letter is touched. It also looks up search_et, which onCreate uses
	 * right after this call.
	 */
	private void initOverlay() {
		overlay = (TextView) (LayoutInflater.from(this).inflate(R.layout.overlay, null));
		search_et = (EditText) findViewById(R.id.search_et);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);

		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	/**
	 * Reduces a string to its first non-space character, uppercased, if that character is an ASCII
	 * letter, and to # otherwise; null or blank also give #. E.g. " sy" gives S and "3a" gives #.
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	/**
	 * Same View-parameter form for a layout onClick; it finishes without setResult, so the caller
	 * gets RESULT_CANCELED.
	 */
	public void back(View v) {
		finish();
	}

}
