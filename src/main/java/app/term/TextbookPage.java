/*
 * Builds the textbook tab, in which a grid adapter shows one cell per name in
 * R.array.textbook_names with a title and a cover. Tapping a cell launches UnitBookActivity with a
 * bundle describing that book. termIndexes, firstIds and ciFirstIds are indexed by grid position,
 * so they must keep the same order as the names array and have at least as many entries. The
 * constructor inflates the root and then calls initViews, which loads bookNames before setting the
 * adapter that counts them.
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

/**
 * The 教材课文 tab: a grid of the twelve textbooks. A cell opens the book's unit list with
 * termAddValue 0.
 */
public class TextbookPage {
    private Activity activity;
    private MyGridView grid;
    private String[] bookNames;
    private View rootView;
    // Term index of each book in grid order: the unitTT / unit_ciTT raw groups (00, 01, 12 to 21).
    int[] termIndexes = {0, 1, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
    /**
     * Raw id of each book's first unit file, in the same grid order as termIndexes; it is passed
     * as keyBookFirstId.
     */
    int[] firstIds = {R.raw.unit00_00, R.raw.unit01_00, R.raw.unit12_00, R.raw.unit13_00, R.raw.unit14_00, R.raw.unit15_00, R.raw.unit16_00, R.raw.unit17_00, R.raw.unit18_00, R.raw.unit19_00, R.raw.unit20_00, R.raw.unit21_00};
    /**
     * Raw id of each book's first ci file, in the same order; it is passed as keyCiFirstId.
     */
    int[] ciFirstIds = {R.raw.unit_ci00_00, R.raw.unit_ci01_00, R.raw.unit_ci12_00, R.raw.unit_ci13_00, R.raw.unit_ci14_00, R.raw.unit_ci15_00, R.raw.unit_ci16_00, R.raw.unit_ci17_00, R.raw.unit_ci18_00, R.raw.unit_ci19_00, R.raw.unit_ci20_00, R.raw.unit_ci21_00};

    static class BookViewHolder {
        TextView title;
        ImageView icon;
    }

    class BookAdapter extends BaseAdapter {
        @Override
        public long getItemId(int position) {
            // Items carry no data or ids; each cell's click is handled by the listener set in
            // getView.
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // The count follows the names array, so more than twelve names would index past the
            // per-book arrays.
            return TextbookPage.this.bookNames.length;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BookViewHolder holder;
            // Views are inflated and looked up only for a new cell, and the typeface is set once
            // there. A recycled cell reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = TextbookPage.this.activity.getLayoutInflater().inflate(R.layout.item_textbook, parent, false);
                holder = new BookViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.item_group_main_tv);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_group_main_iv);
                holder.title.setTypeface(HomeGroupActivity.fontTypeface);
                convertView.setTag(holder);
            } else {
                holder = (BookViewHolder) convertView.getTag();
            }
            holder.title.setText(TextbookPage.this.bookNames[position]);
            // book_rjb01..12 are one unbroken run of ids.
            holder.icon.setImageResource(R.drawable.book_rjb01 + position);
            // A new listener is set on every bind because a recycled view may have shown another
            // position; it captures the position being bound now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextbookPage.this.openBook(position);
                }
            });
            return convertView;
        }
    }

    /**
     * The bundle UnitBookActivity reads for a textbook: position is the grid cell (0 to 11).
     */
    private Bundle buildBundle(int position) {
        Bundle bundle = new Bundle();
        bundle.putString(AppConfig.keyTermName, this.bookNames[position]);
        bundle.putInt(AppConfig.keyTermIndex, this.termIndexes[position]);
        bundle.putInt("termAddValue", 0);
        bundle.putString(AppConfig.keyStorePathUnit, AppConfig.rjbPath + "unit");
        bundle.putString(AppConfig.keyStorePathCi, AppConfig.rjbPath + "ci");
        bundle.putString(AppConfig.keyUrlDir, "/rjb_term");
        bundle.putIntArray(AppConfig.keyTermCountArray, this.activity.getResources().getIntArray(R.array.unit_term_count));
        // The unit names are picked by adding the term index to R.array.compose_book_chinese,
        // which depends on those array ids being consecutive in term order; term index 12 reads
        // the array 12 ids after it.
        bundle.putStringArray(AppConfig.keyUnitNameArray, this.activity.getResources().getStringArray(R.array.compose_book_chinese + this.termIndexes[position]));
        bundle.putIntArray(AppConfig.keyFileSizeArray, this.activity.getResources().getIntArray(R.array.textbook_unit_sizes));
        bundle.putInt(AppConfig.keyBookFirstId, this.firstIds[position]);
        bundle.putInt(AppConfig.keyCiFirstId, this.ciFirstIds[position]);
        return bundle;
    }

    public void openBook(int position) {
        AppUtils.launchActivity(this.activity, buildBundle(position), UnitBookActivity.class);
    }

    public View getRootView() {
        return this.rootView;
    }

    public TextbookPage(Activity activity) {
        this.activity = activity;
        // Inflated with a null parent, so the root's own layout_ attributes are not applied here;
        // the caller adds getRootView to its container.
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.item_textbook_section, null);
        initViews();
    }

    public void initViews() {
        this.bookNames = this.activity.getResources().getStringArray(R.array.textbook_names);
        this.grid = (MyGridView) this.rootView.findViewById(R.id.main_grid_view);
        this.grid.setAdapter(new BookAdapter());
        this.grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // A transparent selector, so the grid draws no highlight on a pressed cell.
        this.grid.setSelector(new ColorDrawable(0));
    }
}
