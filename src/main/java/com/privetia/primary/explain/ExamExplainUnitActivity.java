/*
 * Lists the lesson titles of one unit and opens the explanation screen for the tapped lesson.
 * initViews reads the unit index and mode from the intent. It loads the titles from a string array
 * resource offset by the unit, then restores from PrefsHelper both the last tapped row, which the
 * adapter highlights, and the scroll position. A tap saves the row, passes its title and a
 * computed raw resource id to ExplainTabActivity, and redraws the highlight. onDestroy saves the
 * scroll position for the next visit.
 */
package com.privetia.primary.explain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.download.AppConfig;
import app.download.PrefsHelper;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.R;

public class ExamExplainUnitActivity extends BaseActivity {

	/**
	 * Holds a row's views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ItemViewHolder {
		ImageView icon;
		TextView label;
	}

	class UnitItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Shows zero rows while titles is null, which loadTitles returns for any mode other
			// than 0 or 1.
			return titles == null ? 0 : titles.length;
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return 0L;
		}

		@Override
		public View getView(int index, View v, ViewGroup parent) {
			ItemViewHolder holder = null;
			// Styling that never changes per row is applied only when a row is inflated; recycled
			// rows keep it.
			if(v == null) {
				v = getLayoutInflater().inflate(R.layout.activity_explain_item,
						parent, false);
				holder = new ItemViewHolder();
				holder.label = (TextView) v.findViewById(R.id.explain_item_txt);
				holder.label.setTextColor(subTextColor);
				holder.icon = (ImageView) v.findViewById(R.id.item_icon);
				holder.icon.setBackgroundColor(textColor);
				v.setBackgroundResource(isNightTheme ? R.drawable.libao_item_press_night : R.drawable.libao_item_press);
				holder.label.setTypeface(typeface);
				v.setTag(holder);
			} else {
				holder = (ItemViewHolder)v.getTag();
			}

			holder.label.setText(titles[index]);
			// Resets the color first because a recycled row may still carry the highlight color
			// from another position.
			holder.label.setTextColor(subTextColor);
			if(index == selectedPosition){
				holder.label.setTextColor(borderColor);
			}
			return v;
		}

	}

	private int[] modeZeroIds = new int[] { R.raw.exam_zici_unit00_00, R.raw.exam_zici_unit01_00, R.raw.exam_zici_unit02_00,R.raw.exam_zici_unit03_00 };
	private int[] modeOneIds = new int[] { R.raw.exam_gu_unit00_00, };
	private ListView listView;
	private int unitIndex;
	private String[] titles;
	private int mode;
	
	
	private UnitItemAdapter adapter;
	private int selectedPosition;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Relies on a unit's raw resources having consecutive ids that start at the unit's first
	 * entry. For example, mode 0, unit 2, item 3 gives the id of exam_zici_unit02_00 plus 3. Mode
	 * 1 units are numbered from 100, so unit 100 uses modeOneIds[0]. Any other mode yields -1.
	 */
	private int resolveItemId(int index) {
		if(mode == 0){
			return modeZeroIds[unitIndex] + index;
		} else if(mode == 1){
			return modeOneIds[unitIndex - 100] + index;
		} else {
			return -1;
		}
	}

	public void openExplain(int type, int index) {
		Bundle bundle = new Bundle();
		bundle.putInt(AppConfig.keyTermIndex, type);
		bundle.putInt(AppConfig.keyUnitIndex, index);
		bundle.putString(AppConfig.keyUnitName, titles[index]);
		bundle.putInt(AppConfig.keyExplainRawId, resolveItemId(index));

		openActivity(bundle, ExplainTabActivity.class, false);
	}

	public void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				selectedPosition = position;
				// Adding 5000 keeps these keys apart from the keys used by
				// setListPosition/getListPosition for the list scroll of the same unitIndex.
				PrefsHelper.setListPosition(context, unitIndex + 5000,
						selectedPosition);
				openExplain(unitIndex, position);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void initViews() {
		unitIndex = getIntent().getExtras().getInt(AppConfig.keyTermIndex);
		mode = getIntent().getExtras().getInt(AppConfig.keyGridIndex);
		String title = getIntent().getExtras().getString(AppConfig.keyTermName);
		titles = loadTitles(unitIndex);
		setupTitleBar(title);
		// Reads back the row saved by the click listener, so the last opened lesson is highlighted
		// again.
		selectedPosition = PrefsHelper.getListPosition(context, unitIndex + 5000);

		listView = (ListView) findViewById(R.id.unit_list);
		adapter = new UnitItemAdapter();
		listView.setAdapter(adapter);
		// Scrolls to the first visible row that onDestroy stored under the plain unit key.
		listView.setSelection(PrefsHelper.getListPosition(context, unitIndex));
		setListeners();
	}

	/**
	 * Depends on mode, so mode must be set before this is called, as initViews does. Like
	 * resolveItemId, it treats array ids as consecutive: mode 1 with unit 101 reads
	 * grade4_complex_titles + 1. It returns null for any other mode.
	 */
	public String[] loadTitles(int index) {
		if(mode == 0){
			return context.getResources().getStringArray(
					R.array.grade4_titles + index);
		} else if(mode == 1){
			return context.getResources().getStringArray(
					R.array.grade4_complex_titles + index - 100);
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_explain_unit);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		int firstPosition = listView.getFirstVisiblePosition();
		// A highlighted row at index 0, or at most three rows below the top, saves the top row
		// unchanged. Otherwise the saved row moves two rows down. For example, top 10 with
		// selection 15 saves 12, so on return the selection is nearer the top.
		if (selectedPosition == 0 || selectedPosition - firstPosition <= 3) {
			PrefsHelper.setListPosition(context, unitIndex, firstPosition);
		} else {
			PrefsHelper.setListPosition(context, unitIndex, firstPosition + 2);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
