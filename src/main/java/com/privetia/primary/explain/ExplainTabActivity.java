/*
 * Shows one lesson as a row of tabs above a ViewPager of web pages. initContent reads the raw id
 * and the title from the intent and themes the tab bar. A worker thread then splits the lesson
 * into tab titles and HTML sections and wraps each section in the day or night template. The
 * handler then builds one tab per title and one WebView per section on the main thread and
 * attaches the pager. Tab taps and swipes both pass through highlightTab, so the tab styling
 * follows the current page.
 */
package com.privetia.primary.explain;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.R;

import resource.RawLoader;

import app.download.AppConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 
 * 课程讲义
 * 
 */
public class ExplainTabActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Runs on the main thread, where this handler was created, once the worker posts its message.
	 * Views may only be built there, and by then titles and contents are filled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			for (int i = 0; i < titles.length; i++) {
				TextView t = new TextView(context);
				t.setText(titles[i]);
				t.setGravity(Gravity.CENTER);
				t.setTextSize(16f);
				// Only the first tab starts selected, which matches setCurrentItem(0) below.
				if (i == 0) {
					styleSelectedTab(t);
				} else {
					styleUnselectedTab(t);
				}
				Log.v("info", "-----------" + titles[i]);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// Weight 1 on every tab splits the bar's width equally among the tabs.
				layoutParams.weight = 1.0f;
				tabBar.addView(t, layoutParams);
				tabs.add(t);
				// Copies i into a final local so each listener captures its own tab index.
				final int index = i;
				t.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectTab(index, false);
					}

				});
			}
			// A single section needs no tab bar, so the bar is hidden.
			if (titles.length < 2) {
				tabBar.setVisibility(View.GONE);
			}
			for (int i = 0; i < contents.size(); i++) {
				WebView view = new WebView(context);
				view.setVerticalScrollBarEnabled(false);
				view.setBackgroundColor(Color.TRANSPARENT);
				pages.add(view);
				view.loadDataWithBaseURL(null, contents.get(i), "text/html",
						"utf-8", null);
			}
			pagerAdapter = new ExplainPagerAdapter();
			pageListener = new TabPageChangeListener();
			viewPager = (ViewPager) findViewById(R.id.viewpager);

			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(0);
			viewPager.setOnPageChangeListener(pageListener);
		}
	};
	private LinearLayout tabBar;
	private ImageView indicator;
	private ArrayList<View> pages;
	private int currentTab;
	private String title;

	private ImageButton backButton;

	private ViewPager viewPager;
	private ExplainPagerAdapter pagerAdapter;
	private TabPageChangeListener pageListener;
	private int itemId;
	private int unitIndex;
	private int unitMode;

	private ArrayList<TextView> tabs;
	private ArrayList<String> contents;
	private int unselectedTextColor;
	private int selectedTextColor;
	private int selectedBackground;
	private String[] titles;

	Drawable leftIcon;
	Drawable rightIcon;
	private int tabBarColor;

	private void styleUnselectedTab(TextView t) {
		t.setBackgroundColor(getResources().getColor(
				R.color.ljx_transparent_light));
		t.setTextColor(unselectedTextColor);
		t.setCompoundDrawables(leftIcon, null, null, null);
	}

	/**
	 * Both styles set leftIcon. Only the selected style adds rightIcon, in the fourth slot of
	 * setCompoundDrawables (left, top, right, bottom).
	 */
	private void styleSelectedTab(TextView t) {
		t.setBackgroundColor(selectedBackground);
		t.setCompoundDrawables(leftIcon, null, null, rightIcon);
		t.setTextColor(selectedTextColor);
	}

	/**
	 * Picks the day or night colors and tab drawables from isNightTheme. selectedBackground is
	 * assigned twice in each branch, so the second value is the one used. This must run before the
	 * handler styles the tabs, because both style methods read these fields.
	 */
	private void applyThemeColors() {
		if (isNightTheme) {
			unselectedTextColor = getResources()
					.getColor(R.color.ljx_night_light_sub_text);
			selectedTextColor = getResources().getColor(
					R.color.ljx_night_light_text);
			selectedBackground = getResources().getColor(
					R.color.ljx_night_theme_t);
			tabBarColor = getResources().getColor(
					R.color.ljx_night_light_background);

			selectedBackground = getResources().getColor(
					R.color.ljx_night_ematerial_blue_2);
			leftIcon = getResources().getDrawable(R.drawable.lxk_left_tab_night);
			rightIcon = getResources().getDrawable(
					R.drawable.lxk_right_tab_night);
			indicator.setBackgroundResource(R.drawable.segment_view_night);

		} else {
			unselectedTextColor = getResources().getColor(
					R.color.ljx_light_sub_text);
			selectedTextColor = getResources().getColor(R.color.ljx_light_text);
			selectedBackground = getResources().getColor(
					R.color.ljx_theme_t);
			tabBarColor = getResources().getColor(
					R.color.ljx_light_background);

			selectedBackground = getResources()
					.getColor(R.color.ljx_ematerial_blue_2);
			leftIcon = getResources().getDrawable(
					R.drawable.lxk_left_tab_press);
			rightIcon = getResources().getDrawable(
					R.drawable.lxk_right_tab_press);
			indicator.setBackgroundResource(R.drawable.segment_view);
		}

		// setCompoundDrawables draws a drawable only within its bounds, so each icon is sized to
		// its minimum width and height.
		leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
				leftIcon.getMinimumHeight());
		rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(),
				rightIcon.getMinimumHeight());

		tabBar.setBackgroundColor(tabBarColor);
	}

	/**
	 * Restyles every tab so that only the tab at the given index is selected; an index outside the
	 * list leaves all tabs unselected.
	 */
	public void highlightTab(int tab) {
		for (int i = 0; i < tabs.size(); i++) {
			TextView t = tabs.get(i);
			if (i == tab) {
				styleSelectedTab(t);
			} else {
				styleUnselectedTab(t);
			}
		}
	}

	public void initContent() {

		// Keeps the screen on while this activity's window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle bundle = getIntent().getExtras();
		unitMode = bundle.getInt(AppConfig.keyTermIndex);
		unitIndex = bundle.getInt(AppConfig.keyUnitIndex);
		title = bundle.getString(AppConfig.keyUnitName);
		itemId = bundle.getInt(AppConfig.keyExplainRawId);
		contents = new ArrayList<String>();
		tabBar = (LinearLayout) findViewById(R.id.tab_bar);
		indicator = (ImageView) findViewById(R.id.segment_view);
		pages = new ArrayList<View>();
		tabs = new ArrayList<TextView>();
		currentTab = 0;
		backButton = (ImageButton) findViewById(R.id.btn_left);


		setupTitleBar(title);
		// tabs is still empty here, so nothing is styled yet; the tabs get their first style when
		// the handler creates them.
		highlightTab(0);
		applyThemeColors();
		// Decoding and string work run off the main thread; the message at the end hands the
		// results back to the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fills titles and contents as side effects.
				loadCourseText(itemId);
				String content = readRawText(isNightTheme ? R.raw.template_night
						: R.raw.template_day);
				// When a custom typeface is set, two asset stylesheets are injected just before
				// </head>.
				if (typeface != null) {
					content = content.replace(
							"</head>",
							"<link href=\"file:///android_asset/myfont.css\" rel=\"stylesheet\" type=\"text/css\"/>"
									+ "\n"
									+ "<link href=\"file:///android_asset/body.css\" rel=\"stylesheet\" type=\"text/css\"/>"
									+ "\n</head>");
				}
				// The template's 12px becomes textSize px, and its 13px becomes textSize + 1 px.
				content = content.replace("12px", textSize + "px").replace(
						"13px", textSize + 1 + "px");

				for (int i = 0; i < contents.size(); i++) {
					// Places each section into the template's content_value slot. Inside the
					// section, 16px becomes textSize + 3 px and one hex link color is swapped for
					// another.
					String c = content.replace("content_value", contents.get(i)
							.replace("16px", textSize + 3 + "px")
							.replaceAll("#337FE5", "#5091d2"));
					contents.set(i, c);
				}
				// Sent only after every entry in contents is a finished page, so the handler never
				// sees a raw section.
				handler.obtainMessage(0).sendToTarget();
			}
		}).start();

	}

	/**
	 * Decodes the lesson bytes from RawLoader as UTF-8. The first line holds the tab titles, split
	 * on '_'; with fewer than two titles, that line is kept as body text too. Each later line that
	 * starts with '*' after trimming closes the current section, and the text after the last
	 * marker becomes the final section. For example, the lines 'A_B', 'x', '*', 'y' give titles
	 * [A, B] and contents ['x\n', 'y\n']. The method appends to contents and returns the last
	 * section's text.
	 */
	public String loadCourseText(int rawId) {
		BufferedReader reader = null;
		String line = null;
		StringBuffer buffer = new StringBuffer();
		RawLoader loader = new RawLoader("aaa");
		byte[] data = loader.loadBytes(rawId, this);
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(is, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		reader = new BufferedReader(isr);
		// 第一行处理为标题内容。
		try {
			line = reader.readLine();
			titles = line.split("_");
			if (titles.length < 2) {
				buffer.append(line).append("\n");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			while ((line = reader.readLine()) != null) {
				if (line.trim().startsWith("*")) {
					contents.add(buffer.toString());
					buffer = new StringBuffer();
				} else {
					buffer.append(line.trim()).append("\n");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		contents.add(buffer.toString());
		try {
			reader.close();
			isr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	/**
	 * Reads a raw resource as UTF-8, trimming each line and rejoining the lines with \n;
	 * initContent uses it for the page templates.
	 */
	public String readRawText(int rawId) {
		BufferedReader reader = null;
		String line = null;
		StringBuffer buffer = new StringBuffer();
		InputStreamReader isr = null;
		try {
			InputStream is = getResources().openRawResource(rawId);
			isr = new InputStreamReader(is, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		reader = new BufferedReader(isr);

		try {
			while ((line = reader.readLine()) != null) {
				buffer.append(line.trim()).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			reader.close();
			isr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_explain);
		initContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns early for the tab already shown. Otherwise it updates the styling and currentTab
	 * before moving the pager, whose onPageSelected then applies the same highlight again.
	 */
	public void selectTab(int newIndex, boolean smoothScroll) {
		if (currentTab == newIndex)
			return;
		highlightTab(newIndex);
		currentTab = newIndex;
		pageListener.setSmoothScroll(smoothScroll);
		viewPager.setCurrentItem(currentTab, smoothScroll);
	}

	/**
	 * Keeps currentTab and the tab styling in step with swipes.
	 */
	class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		private boolean smoothScroll;

		public void setSmoothScroll(boolean value) {
			smoothScroll = value;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int index) {
			currentTab = index;
			highlightTab(index);
		}

	}

	/**
	 * Serves the WebViews prebuilt in pages. instantiateItem attaches the stored view and returns
	 * it as the page key, and destroyItem only detaches it, so revisiting a page reuses the same
	 * loaded WebView.
	 */
	class ExplainPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = (View) object;
			container.removeView(v);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = pages.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This holds because instantiateItem returns the view itself as the key.
			return view == object;
		}

	}

}
