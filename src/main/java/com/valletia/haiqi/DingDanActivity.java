/*
 * Shows three order tabs in a swipeable pager, with a back button that closes the screen. The tab
 * titles are built here and handed, with the support FragmentManager, to DingDanPagerAdapter,
 * which supplies the pages.
 */
package com.valletia.haiqi;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.valletia.adapter.DingDanPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DingDanActivity extends FragmentActivity {
	/**
	 * Tab titles in pager order; initView fills it once, so the adapter receives three entries.
	 */
	private List<String> viewTitle = new ArrayList<String>();
	private FragmentManager fm;
	private ViewPager viewPager;
	private DingDanPagerAdapter dingDanPagerAdapter;
	private PagerTabStrip tabStrip;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dingdan);
		initView();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		btn_back = (Button) findViewById(R.id.btn_back);
		fm = getSupportFragmentManager();
		tabStrip = (PagerTabStrip) findViewById(R.id.pagertab);
		// Blue indicator under the current tab, white titles on a black strip.
		tabStrip.setTabIndicatorColor(Color.BLUE);
		tabStrip.setBackgroundColor(Color.BLACK);
		tabStrip.setTextColor(Color.WHITE);
		viewTitle.add("全部订单");
		viewTitle.add("未支付订单");
		viewTitle.add("已支付订单");
		dingDanPagerAdapter = new DingDanPagerAdapter(fm, viewTitle);
		viewPager.setAdapter(dingDanPagerAdapter);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
