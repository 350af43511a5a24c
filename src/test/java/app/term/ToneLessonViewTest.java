/*
 * Builds the tone-lesson view in a bare Activity and checks the Intent that each of its seven grid
 * cells starts. Each opens the unit-list screen with the cell's title, its index, an add value of
 * 200, a unit count that matches the unit-name array, and raw resource ids that run on
 * consecutively from the first id.
 */
package app.term;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.download.AppConfig;
import com.privetia.primary.R;
import com.privetia.primary.common.MyGridView;
import com.privetia.primary.lang.LangUnitBookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToneLessonViewTest {

    /** 普通话 tab: each of the 7 lessons opens its unit list with matching counts, titles, sizes and texts. */
    @Test
    public void lessonOpensItsUnitList() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MyGridView grid = new ToneLessonView(home).getRootView().findViewById(R.id.grid_view);
        assertEquals(7, grid.getAdapter().getCount());
        for (int lesson = 0; lesson < 7; lesson++) {
            android.view.View cell = grid.getAdapter().getView(lesson, null, grid);
            String name = ((TextView) cell.findViewById(R.id.tone_title)).getText().toString();
            // The click only records the Intent, and getNextStartedActivity takes it off the
            // queue, so each lesson reads its own.
            cell.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(LangUnitBookActivity.class.getName(), next.getComponent().getClassName());
            Bundle b = next.getExtras();
            assertEquals(name, b.getString(AppConfig.keyTermName));
            assertEquals(lesson, b.getInt(AppConfig.keyTermIndex));
            assertEquals(200, b.getInt("termAddValue"));
            int units = b.getIntArray(AppConfig.keyTermCountArray)[lesson];
            assertEquals(units, b.getStringArray(AppConfig.keyUnitNameArray).length);
            // every unit has its lyric text at firstId + unit
            for (int unit = 0; unit < units; unit++) {
                // Unit ids are computed as firstId + unit, so one lesson's raw resources must have
                // adjacent ids; for lesson 2, unit 3 the entry name must be lang_unit_book02_03.
                String rawName = home.getResources().getResourceEntryName(b.getInt(AppConfig.keyBookFirstId) + unit);
                assertEquals(String.format("lang_unit_book%02d_%02d", lesson, unit), rawName);
            }
        }
    }
}
