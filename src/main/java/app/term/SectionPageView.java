/*
 * Builds a page of two grids inflated from item_section: the first lists categoryNames in mode 0,
 * the second lists poemNames in mode 1. A click on any cell goes through openItem with that grid's
 * mode and the cell's position. openItem then opens either ExamExplainUnitActivity or, for the
 * later poem cells, UnitBookActivity with a bundle assembled by buildBundle. The constructor
 * inflates the root and wires both grids, so callers only fetch the result through getRootView and
 * attach it.
 */
package app.term;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.AppConfig;
import app.download.AppUtils;
import com.privetia.primary.HomeGroupActivity;
import com.privetia.primary.R;
import com.privetia.primary.book.UnitBookActivity;
import com.privetia.primary.common.MyGridView;
import com.privetia.primary.explain.ExamExplainUnitActivity;

public class SectionPageView {
    private Activity activity;
    /**
     * Order matters: a cell's position here is passed unchanged as the term index to the explain
     * screen.
     */
    String[] categoryNames = {"字音", "字形", "词语", "成语"};
    private MyGridView firstGrid;
    /**
     * Position 0 opens the explain screen with term index 100; positions 1 to 3 open a unit book,
     * and only those cells show an icon.
     */
    String[] poemNames = {"古诗名句", "必背古诗1", "必背古诗2", "必背古诗3"};
    private View rootView;
    private MyGridView secondGrid;

    /**
     * Cached on each cell with setTag so that recycled cells skip findViewById.
     */
    static class SectionViewHolder {
        TextView title;
        ImageView icon;
    }

    /**
     * Expects index 1 to 3, the poem cell's position. Every per-book array is read at index - 1,
     * so index 3 selects the third fileSizeArrays row and R.raw.unit_gushi02_00, and any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    private Bundle buildBundle(int index, String titleName) {
        int[][] fileSizeArrays = {new int[]{483720, 690552, 417000, 363207, 350280, 464955, 440352, 402405, 356118, 357369, 376134, 360705, 468708, 320673, 479550, 500817, 374049, 316503, 432846, 466206, 510408, 401988, 456198, 399486, 452862}, new int[]{602148, 367794, 420336, 433263, 396984, 488724, 424506, 409077, 339021, 432429, 393231, 628002, 319839, 440769, 386559, 355701, 324843, 351114, 346110, 453696, 378219, 410745, 369045, 346110, 394899}, new int[]{438267, 429510, 437433, 450360, 408660, 417417, 344859, 376968, 371130, 422838, 430344, 405324, 393648, 418668, 440352, 385308, 388227, 395733, 411996, 364041, 385308, 364875, 332349, 375300, 384891}};
        Bundle bundle = new Bundle();
        bundle.putString(AppConfig.keyTermName, titleName);
        bundle.putInt(AppConfig.keyTermIndex, index - 1);
        bundle.putInt("termAddValue", 100);
        bundle.putString(AppConfig.keyStorePathUnit, AppConfig.gushiPath);
        bundle.putString(AppConfig.keyUrlDir, "/gushi_term");
        bundle.putIntArray(AppConfig.keyTermCountArray, this.activity.getResources().getIntArray(R.array.unit_term_count));
        bundle.putStringArray(AppConfig.keyUnitNameArray, this.activity.getResources().getStringArray(R.array.compose_book_chinese + index));
        bundle.putIntArray(AppConfig.keyTermCountArray, this.activity.getResources().getIntArray(R.array.book_term_count));
        bundle.putStringArray(AppConfig.keyUnitNameArray, this.activity.getResources().getStringArray(index + R.array.compose_book_name));
        bundle.putIntArray(AppConfig.keyFileSizeArray, fileSizeArrays[index - 1]);
        int[] firstids = {R.raw.unit_gushi00_00, R.raw.unit_gushi01_00, R.raw.unit_gushi02_00};
        bundle.putInt(AppConfig.keyBookFirstId, firstids[index - 1]);
        return bundle;
    }

    /**
     * mode says which grid was tapped. For example, mode 1 with position 2 takes the book branch:
     * the bundle is built for index 2, so fileSizeArrays[1] and unit_gushi01_00 are sent.
     */
    public void openItem(int mode, int position, String titleName) {
        Bundle bundle = new Bundle();
        bundle.putString(AppConfig.keyTermName, titleName);
        bundle.putInt(AppConfig.keyGridIndex, mode);
        bundle.putInt(AppConfig.keyTermIndex, position);
        if (mode == 0) {
            AppUtils.launchActivity(this.activity, bundle, ExamExplainUnitActivity.class);
        } else if (position == 0) {
            // Overwrites the index stored above, so the first poem cell reaches the explain screen
            // as term index 100 rather than 0.
            bundle.putInt(AppConfig.keyTermIndex, position + 100);
            AppUtils.launchActivity(this.activity, bundle, ExamExplainUnitActivity.class);
        } else {
            // The adapter passes poemNames[position] as titleName, so this lookup yields the same
            // title.
            AppUtils.launchActivity(this.activity, buildBundle(position, this.poemNames[position]), UnitBookActivity.class);
        }
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * initViews must run after inflation because it looks up the grids and headings inside
     * rootView.
     */
    public SectionPageView(Activity activity) {
        this.activity = activity;
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.item_section, null);
        initViews();
    }

    public void initViews() {
        this.firstGrid = (MyGridView) this.rootView.findViewById(R.id.grid_view);
        this.firstGrid.setAdapter(new SectionGridAdapter(this.categoryNames, 0));
        // A transparent ColorDrawable(0) hides the selection highlight.
        this.firstGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        this.firstGrid.setSelector(new ColorDrawable(0));
        this.secondGrid = (MyGridView) this.rootView.findViewById(R.id.grid_second);
        this.secondGrid.setAdapter(new SectionGridAdapter(this.poemNames, 1));
        this.secondGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        this.secondGrid.setSelector(new ColorDrawable(0));
        TextView title1 = (TextView) this.rootView.findViewById(R.id.tv_section_voc);
        TextView title2 = (TextView) this.rootView.findViewById(R.id.tv_section_poem);
        title1.setTypeface(HomeGroupActivity.fontTypeface);
        title2.setTypeface(HomeGroupActivity.fontTypeface);
        title1.getPaint().setFakeBoldText(true);
        title2.getPaint().setFakeBoldText(true);
    }

    /**
     * One adapter class serves both grids; mode records which grid it backs and is forwarded to
     * openItem on click.
     */
    class SectionGridAdapter extends BaseAdapter {
        String[] items;
        int mode;

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            if (this.items == null) {
                return 0;
            }
            return this.items.length;
        }

        public SectionGridAdapter(String[] items, int mode) {
            this.items = items;
            this.mode = mode;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SectionViewHolder holder;
            if (convertView == null) {
                convertView = SectionPageView.this.activity.getLayoutInflater().inflate(R.layout.item_lesson, parent, false);
                holder = new SectionViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.lesson_title);
                holder.icon = (ImageView) convertView.findViewById(R.id.lesson_icon);
                holder.title.setTypeface(HomeGroupActivity.fontTypeface);
                convertView.setTag(holder);
            } else {
                holder = (SectionViewHolder) convertView.getTag();
            }
            holder.title.setText(this.items[position]);
            holder.icon.setVisibility(View.GONE);
            // A new listener is set on every bind so the captured position matches this cell, not
            // the one the view was recycled from.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionPageView.this.openItem(SectionGridAdapter.this.mode, position, SectionGridAdapter.this.items[position]);
                }
            });
            // The icon is reset to GONE above and shown only for poem cells after the first, which
            // are the ones that open a unit book.
            if (this.mode == 1) {
                if (position > 0) {
                    holder.icon.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }
}
