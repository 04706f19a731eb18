/*
 * Builds one dot per entry of PAGES in the dots row, then a ViewPager whose adapter makes a
 * full-screen ImageView for each page as it is needed. A page-change listener relights the dot
 * that matches the selected page. PAGES alone sets both the page count and the dot count, so
 * adding an image adds its page and its dot together. Skip reads the "from" extra of the starting
 * intent to decide whether MainActivity follows.
 */
package com.gk.carescale.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gk.carescale.R;
import com.gk.carescale.template.BaseActivity;

/**
 * The guide pages, swiped in a ViewPager with one dot each. Skip opens MainActivity when the guide
 * came from WelcomeActivity ("from" is "welcome"); from the about list it only closes the guide.
 */
public class GuideActivity extends BaseActivity {
	/**
	 * The order here is the order of the pages, and its length is both getCount and the number of
	 * dots.
	 */
	private static final int[] PAGES = { R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3,
			R.drawable.welcome4, R.drawable.welcome5 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		final LinearLayout dots = (LinearLayout) findViewById(R.id.ll);
		for (int i = 0; i < PAGES.length; i++) {
			ImageView dot = new ImageView(this);
			dot.setPadding(8, 0, 8, 0);
			// Dot 0 starts lit because the pager opens on page 0, and the listener fires only when
			// the page changes.
			dot.setImageResource(i == 0 ? R.drawable.white_dot : R.drawable.dark_dot);
			dots.addView(dot);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return PAGES.length;
			}

			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so identity is the
				// whole test.
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuideActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the same view that instantiateItem added, so off-screen pages leave the
				// container.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				// For example, selecting position 2 lights the third dot and darkens the others;
				// the dot index must match the page index, which holds because both come from
				// PAGES in order.
				for (int i = 0; i < dots.getChildCount(); i++) {
					((ImageView) dots.getChildAt(i)).setImageResource(i == position ? R.drawable.white_dot : R.drawable.dark_dot);
				}
			}
		});
		findViewById(R.id.skip_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Comparing from the literal side treats a missing extra (null) as not "welcome",
				// so the guide only closes.
				if ("welcome".equals(getIntent().getStringExtra("from"))) {
					startActivity(new Intent().setClass(GuideActivity.this, MainActivity.class));
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
				// Runs on both paths, so the guide never stays under MainActivity.
				finish();
			}
		});
	}
}
