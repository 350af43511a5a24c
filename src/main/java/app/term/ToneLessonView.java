/*
 * Shows one grid of seven lesson names inflated from item_tone_section. Every cell click goes
 * through openLesson, which launches LangUnitBookActivity with a bundle that buildBundle assembles
 * for that zero-based lesson index. LessonAdapter reads lessonNames from the outer view and gives
 * the cells a background that rotates through three drawables. The constructor inflates the root
 * and wires the grid before getRootView hands it to the caller.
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
import com.privetia.primary.common.MyGridView;
import com.privetia.primary.lang.LangUnitBookActivity;

public class ToneLessonView {
    private Activity activity;
    private MyGridView grid;
    /**
     * The order and length of this array drive both the grid and buildBundle's per-lesson tables,
     * which have seven rows each; a lesson added here without a matching row would throw on click.
     */
    String[] lessonNames = {"发音基础", "声母发音", "调值", "调值练习", "调值的应用", "顺序练习", "附录"};
    private View rootView;

    /**
     * Cached on each cell with setTag so that recycled cells skip findViewById.
     */
    static class LessonViewHolder {
        TextView title;
        ImageView icon;
    }

    /**
     * Has no data of its own; getCount and getView read the outer lessonNames array each time.
     */
    class LessonAdapter extends BaseAdapter {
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
            if (ToneLessonView.this.lessonNames == null) {
                return 0;
            }
            return ToneLessonView.this.lessonNames.length;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LessonViewHolder holder;
            if (convertView == null) {
                convertView = ToneLessonView.this.activity.getLayoutInflater().inflate(R.layout.item_tone_exercise, parent, false);
                holder = new LessonViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tone_title);
                holder.icon = (ImageView) convertView.findViewById(R.id.tone_icon);
                holder.title.setTypeface(HomeGroupActivity.fontTypeface);
                convertView.setTag(holder);
            } else {
                holder = (LessonViewHolder) convertView.getTag();
            }
            holder.title.setText(ToneLessonView.this.lessonNames[position]);
            holder.title.getPaint().setFakeBoldText(true);
            // The listener captures this call's position, so it is replaced on every bind.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToneLessonView.this.openLesson(position, ToneLessonView.this.lessonNames[position]);
                }
            });
            // Backgrounds cycle through three styles by row position
            int background = 0;
            // For example, position 4 gives 4 % 3 = 1, so the fifth cell gets bg_lone_second, and
            // position 6 wraps back to bg_lone_first.
            switch (position % 3) {
                case 0:
                    background = R.drawable.bg_lone_first;
                    break;
                case 1:
                    background = R.drawable.bg_lone_second;
                    break;
                case 2:
                    background = R.drawable.bg_lone_third;
                    break;
            }
            if (background > 0) {
                convertView.setBackgroundResource(background);
            }
            return convertView;
        }
    }

    /**
     * Unlike the section page, index is used zero-based as given: lesson position 2 sends term
     * index 2, fileSizeArrays[2] and R.raw.lang_unit_book02_00.
     */
    private Bundle buildBundle(int index, String lessonName) {
        int[][] fileSizeArrays = {new int[]{622581, 2348127, 1879419, 444105, 2069988, 6022314, 3615390, 5391393, 3980682, 4162911, 375717, 327345, 294819, 316503, 821907, 584217, 731001, 490392, 406992}, new int[]{940335, 498315, 1201794, 853182, 1101297, 997881, 841923, 1082532, 823992, 1177608, 439518, 821907, 800223, 490809, 472044, 578379, 1027905, 671370, 1166766, 779790}, new int[]{2465304, 1980333, 2092923, 990375, 291900, 1270599, 1023735, 698892, 1264761, 1392363, 605484, 1134240, 1400286, 1477431, 1091706}, new int[]{2388576, 783960, 1371096, 1245996, 1336068, 1142580, 995379, 827328, 1339821, 1834800, 2574558, 2377317, 1630053, 1938216, 2439867, 2403171}, new int[]{1910694, 1904439, 1827711, 1877751, 1555410, 1628385, 1849395, 1377768, 1489941, 2556627, 3913962, 1986171, 1593774, 2346876, 3245511, 2181327, 1345242, 2813499}, new int[]{2285160, 2454462, 1816035, 2058312, 1773084, 1352331, 686799, 459951, 1407792, 2034960, 1766829, 1038330, 1628802, 2651286, 1221810, 2173404, 2201343, 1742643}, new int[]{2052891, 3428157, 3376032, 3109986, 959517, 2378568, 2330613, 2503668, 2194254, 1794768}};
        Bundle bundle = new Bundle();
        bundle.putString(AppConfig.keyTermName, lessonName);
        bundle.putInt(AppConfig.keyTermIndex, index);
        // Tags the bundle with 200 here, against 100 for the section page's books.
        bundle.putInt("termAddValue", 200);
        bundle.putString(AppConfig.keyStorePathUnit, AppConfig.langPath);
        bundle.putString(AppConfig.keyUrlDir, "/termlang");
        bundle.putIntArray(AppConfig.keyTermCountArray, this.activity.getResources().getIntArray(R.array.unit_term_count));
        bundle.putStringArray(AppConfig.keyUnitNameArray, this.activity.getResources().getStringArray(R.array.compose_book_chinese + index));
        bundle.putIntArray(AppConfig.keyFileSizeArray, fileSizeArrays[index]);
        bundle.putIntArray(AppConfig.keyTermCountArray, this.activity.getResources().getIntArray(R.array.lang_term_count));
        // The unit names come from the string array whose resource id lies index past
        // compose_book_lang.
        bundle.putStringArray(AppConfig.keyUnitNameArray, this.activity.getResources().getStringArray(R.array.compose_book_lang + index));
        bundle.putIntArray(AppConfig.keyFileSizeArray, fileSizeArrays[index]);
        int[] firstids = {R.raw.lang_unit_book00_00, R.raw.lang_unit_book01_00, R.raw.lang_unit_book02_00, R.raw.lang_unit_book03_00, R.raw.lang_unit_book04_00, R.raw.lang_unit_book05_00, R.raw.lang_unit_book06_00};
        bundle.putInt(AppConfig.keyBookFirstId, firstids[index]);
        return bundle;
    }

    /**
     * The grid position is passed straight through as lessonIndex, so it must lie within 0 to 6.
     */
    public void openLesson(int lessonIndex, String lessonName) {
        AppUtils.launchActivity(this.activity, buildBundle(lessonIndex, lessonName), LangUnitBookActivity.class);
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * initViews must run after inflation because it finds the grid inside rootView.
     */
    public ToneLessonView(Activity activity) {
        this.activity = activity;
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.item_tone_section, null);
        initViews();
    }

    /**
     * The zero-colour ColorDrawable selector removes the pressed highlight; each cell supplies its
     * own background instead.
     */
    public void initViews() {
        this.grid = (MyGridView) this.rootView.findViewById(R.id.grid_view);
        this.grid.setAdapter(new LessonAdapter());
        this.grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        this.grid.setSelector(new ColorDrawable(0));
    }
}
