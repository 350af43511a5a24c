/*
 * Feeds a grid with a fixed list of apps held in parallel arrays indexed by position; each cell
 * shows a title, an icon and an installed badge. Tapping an app that is not installed opens a
 * detail screen with a bundle of that app's text, images, file name, URL and package name. Tapping
 * an installed app shows a toast instead. Every array, including the string-array resources read
 * in getExtrasBundle, must hold at least as many entries as electronicNames, whose length sets the
 * count.
 */
package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.primary.R;
import com.privetia.primary.more.KetangbangDetailActivity;

import java.util.Calendar;

public class AppListAdapter extends BaseAdapter {
	Context context;

	/**
	 * Index i in each of these arrays describes the same app.
	 */
	String[] electronicNames = { "零基础学音标",  "小学英语课堂", "初中语文课堂" };
	String[] packageNames = { "com.privetia.englishyinbiao",  "com.privetia.englishprimary", "com.privetia.junior" };
	String[] fileNames = { "demo_yinbiao.apk",  "demo_englishprimary.apk", "demo_chinesejunior.apk" };
	String[] urls = { "http://203.0.113.10:8080/upload/demo_yinbiao.apk",  "http://203.0.113.10:8080/upload/demo_englishprimary.apk", "http://203.0.113.10:8080/upload/demo_chinesejunior.apk" };

	int[] imgIds = { R.drawable.game_icon_high,  R.drawable.game_icon_primary, R.drawable.game_icon_junior };

	public AppListAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return mCount();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are recycled, so the badge visibility and click listener are set on every bind to
		// replace the previous item's state.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.download_gridview_item, parent, false);
		}

		TextView titleView = (TextView) convertView.findViewById(R.id.text_view_download);
		ImageView imgView = (ImageView) convertView.findViewById(R.id.image_view_download);
		ImageView imgViewInstalled = (ImageView) convertView.findViewById(R.id.image_view_installed);
		
		imgViewInstalled.setVisibility(AppUtils.isAppInstalled(context, packageNames[position]) ? View.VISIBLE : View.GONE);

		titleView.setText(electronicNames[position]);
		imgView.setImageResource(imgIds[position]);

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// position is captured at bind time, so the listener opens the item this view
				// currently shows.
				openItem(position);
			}
		});
		return convertView;
	}

	private int mCount() {
		if (electronicNames == null) {
			return 0;
		}
		return electronicNames.length;
	}

	/*
	 * 打开子页面
	 */
	private void openItem(int position) {
		// Installation is checked again at click time, since the app may have been installed after
		// the cell was drawn.
		if (AppUtils.isAppInstalled(context, packageNames[position])) {
			Toast.makeText(context, "该软件已安装", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent();
		intent.setClass(context, KetangbangDetailActivity.class);
		Bundle bundle = getExtrasBundle(position);
		if (null != bundle) {
			intent.putExtras(bundle);
		}
		context.startActivity(intent);
	}

	private Bundle getExtrasBundle(int position) {
		Bundle bundle = new Bundle();
		
		String[] singleWords = context.getResources().getStringArray(R.array.electronic_simple_words);
		String[] introduces = context.getResources().getStringArray(R.array.electronic_introduce);
		String[] sizes = context.getResources().getStringArray(R.array.electronic_size);

		// Row i holds the four detail-page images for app i.
		int[][] contentImgs = { {  R.drawable.page01,  R.drawable.page02,  R.drawable.page03,  R.drawable.page04 }, {  R.drawable.page11,  R.drawable.page12,  R.drawable.page13,  R.drawable.page14  }, {  R.drawable.page21,   R.drawable.page22,  R.drawable.page23,  R.drawable.page24 }    };

		bundle.putString("titleName", electronicNames[position]);
		bundle.putString("singleWord", singleWords[position]);
		bundle.putInt("iconId", imgIds[position]);
		bundle.putIntArray("imageResId",   contentImgs[position]);
		bundle.putString("introduce", introduces[position]);
		bundle.putString("size",  sizes[position]);
		// Example: on 1 October the first app's stored file name becomes "10 1demo_yinbiao.apk".
		bundle.putString("storeFileName",   getDatePrefix() + fileNames[position]);
		bundle.putString("url",  urls[position]);
		bundle.putString("packageName",  packageNames[position]);

		return bundle;
	}

	/**
	 * @return 当前月份和日期，如 10月1日 ---> "10 1"；用作文件名前缀
	 */
	private String getDatePrefix() {
		String date = "";
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1 below.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);

		date = (month + 1) + " " + day;

		return date;
	}
}
