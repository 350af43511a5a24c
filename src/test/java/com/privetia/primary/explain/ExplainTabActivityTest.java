/*
 * Exercises ExplainTabActivity under Robolectric. Intents come either from intentFor, built with
 * the four extras the unit list passes, or from other tests through open. open polls until the
 * loader thread has set the ViewPager adapter, pages reads the HTML each page WebView last
 * received, and tabBackground reads a tab's colour. Together they let the tests check tab
 * switching by tap and by swipe, a single page with no tab bar, and the night template.
 */
package com.privetia.primary.explain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.download.AppConfig;
import app.download.PrefsHelper;

import com.privetia.primary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExplainTabActivityTest {

	/** Starts the screen with the Intent a caller built and waits for the loader thread's pages. */
	static ExplainTabActivity open(Intent intent) throws InterruptedException {
		ExplainTabActivity a = Robolectric.buildActivity(ExplainTabActivity.class, intent).setup().get();
		ViewPager pager = a.findViewById(R.id.viewpager);
		// Pages are built on another thread, so the loop sleeps and then idles the main looper
		// until the adapter appears. After 500 tries of 10 ms, about 5 s, it stops without failing
		// and leaves the failure to the caller's asserts.
		for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle after the adapter appears lets the pager create its page views before
		// pages reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The HTML each page WebView was given, in page order. */
	static List<String> pages(ExplainTabActivity a) {
		ViewPager pager = a.findViewById(R.id.viewpager);
		List<String> html = new ArrayList<String>();
		// Only pages the pager has created as children are read; with the default offscreen limit
		// of one, both pages of a two-page text are present.
		for (int i = 0; i < pager.getChildCount(); i++) {
			html.add(shadowOf((WebView) pager.getChildAt(i)).getLastLoadDataWithBaseURL().data);
		}
		return html;
	}

	static int tabBackground(ExplainTabActivity a, int tab) {
		LinearLayout bar = a.findViewById(R.id.tab_bar);
		// The tab's background must be a ColorDrawable; otherwise the cast fails the test.
		return ((ColorDrawable) bar.getChildAt(tab).getBackground()).getColor();
	}

	private static Intent intentFor(String title, int rawId) {
		// The four extras ExamExplainUnitActivity.openExplain puts.
		Bundle b = new Bundle();
		b.putInt(AppConfig.keyTermIndex, 0);
		b.putInt(AppConfig.keyUnitIndex, 0);
		b.putString(AppConfig.keyUnitName, title);
		b.putInt(AppConfig.keyExplainRawId, rawId);
		return new Intent(RuntimeEnvironment.getApplication(), ExplainTabActivity.class).putExtras(b);
	}

	private static void drag(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Touch points run along the middle of the view's height so they stay inside it.
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		// Ten moves 10 ms apart split the drag evenly: from 10% to 90% of the width, each move
		// advances (0.9 − 0.1) / 10 = 8%. The up event at 110 ms then ends the gesture so the
		// pager settles.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
		// Lets the pager's settle scroll and page change finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsSwitchByTapAndBySwipe() throws Exception {
		ExplainTabActivity a = open(intentFor("同音字", R.raw.exam_zici_unit01_01));
		ViewPager pager = a.findViewById(R.id.viewpager);
		LinearLayout bar = a.findViewById(R.id.tab_bar);
		// Tab colours are compared as resolved ints, using the day colours here.
		int selected = a.getResources().getColor(R.color.ljx_ematerial_blue_2);
		int unselected = a.getResources().getColor(R.color.ljx_transparent_light);
		assertEquals(2, bar.getChildCount());
		assertEquals(selected, tabBackground(a, 0));

		// A tap on the second tab must move the pager and recolour both tabs.
		bar.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(selected, tabBackground(a, 1));
		assertEquals(unselected, tabBackground(a, 0));

		int w = pager.getWidth();
		assertTrue(w > 0);
		// A left-to-right drag goes back to page 0 and the reverse drag goes forward to page 1;
		// each must also move the selected colour.
		drag(pager, w * 0.1f, w * 0.9f);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(selected, tabBackground(a, 0));
		assertEquals(unselected, tabBackground(a, 1));

		drag(pager, w * 0.9f, w * 0.1f);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(selected, tabBackground(a, 1));
	}

	@Test
	public void aTextWithoutTitleLineIsOnePageWithoutTabBar() throws Exception {
		ExplainTabActivity a = open(intentFor("数字成语", R.raw.exam_zici_unit03_02));
		// Without a title line, the tab bar is GONE and the whole text becomes one page.
		assertEquals(View.GONE, a.findViewById(R.id.tab_bar).getVisibility());
		List<String> html = pages(a);
		assertEquals(1, html.size());
		// The first line is kept as content, not taken as titles.
		assertTrue(html.get(0).contains("数字成语：含有数字的成语。"));
	}

	@Test
	public void nightModeUsesTheNightTemplate() throws Exception {
		// The night flag is set through PrefsHelper before the screen is built, so it is in place
		// at creation.
		PrefsHelper.setNightMode(RuntimeEnvironment.getApplication(), true);
		ExplainTabActivity a = open(intentFor("写景名句", R.raw.exam_gu_unit00_00));
		// Every page, not just the first, must use the night body class.
		for (String page : pages(a)) {
			assertTrue(page.contains("<body class=\"night\">"));
			assertFalse(page.contains("content_value"));
		}
		// Only tab 0 is checked, against the night variant of the selected colour.
		assertEquals(a.getResources().getColor(R.color.ljx_night_ematerial_blue_2), tabBackground(a, 0));
	}
}
