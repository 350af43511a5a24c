/*
 * Tests the single-character lookup screen over the copied character-list database. It covers
 * typed input, a tap on a preset grid cell, empty, too-long and unknown input, and a first start
 * with no base path. Setup points the base path at a temporary folder, rebuilds the derived paths
 * and copies the database, then builds the activity. Lookups that reach the database are awaited
 * until the result view is visible, while input that fails the early checks gives a toast at once.
 */
package com.privetia.primary.query;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.download.AppConfig;
import app.download.AppUtils;
import app.download.DatabaseCopier;

import com.privetia.primary.R;
import com.privetia.primary.practice.PracticeActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QueryActivityTest {
    @Rule public TemporaryFolder base = new TemporaryFolder();

    /**
     * Built fresh in start, and rebuilt by the last test, which needs an activity created after
     * the base path is cleared.
     */
    private QueryActivity activity;
    private TextView result;

    @Before
    public void start() {
        // as HomeGroupActivity.initServices: base path, derived paths, then the DB copies
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.basePath = base.getRoot().getPath();
        AppUtils.initPaths(app);
        DatabaseCopier.copyShengziListDb(app);
        // declared in the manifest; started with a plain Intent, no extras
        activity = Robolectric.buildActivity(QueryActivity.class, new Intent(app, QueryActivity.class)).setup().get();
        result = activity.findViewById(R.id.query_result);
    }

    /**
     * Fills the search box and presses the search button; the result may arrive later.
     */
    private void search(String text) {
        ((EditText) activity.findViewById(R.id.search_input)).setText(text);
        activity.findViewById(R.id.search_btn).performClick();
    }

    private void waitForResult() {
        PracticeActivityTest.waitFor(() -> result.getVisibility() == View.VISIBLE);
    }

    @Test
    public void typedCharacterShowsEachSenseOnItsOwnLine() {
        search("为");
        waitForResult();
        String[] lines = result.getText().toString().split("\n");
        assertEquals("为 wéi ", lines[0]);
        assertEquals("①做；作为。如：可以为师矣。", lines[1]);
        assertEquals("⑤（wèi）因为。如：为其来也。", lines[5]);
        // Showing a result hides the preset grid.
        assertEquals(View.GONE, activity.findViewById(R.id.grid_layout).getVisibility());
    }

    @Test
    public void tappingPresetCharacterLooksItUp() {
        GridView grid = activity.findViewById(R.id.my_grid_view);
        // Idling lets the grid lay out its children, so getChildAt(1) exists.
        shadowOf(Looper.getMainLooper()).idle();
        TextView cell = grid.getChildAt(1).findViewById(R.id.word_label);
        assertEquals("之", cell.getText().toString());
        grid.getChildAt(1).performClick();
        waitForResult();
        assertEquals("之 zhī ", result.getText().toString().split("\n")[0]);
    }

    @Test
    public void emptyTooLongAndUnknownInput() {
        search("");
        // Empty input is refused with a toast, and no lookup is made.
        assertEquals("请输入要查询的字", ShadowToast.getTextOfLatestToast());
        search("之乎");
        // Two characters are refused as well, and the result view stays hidden.
        assertEquals("当前仅支持单个字的查询", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, result.getVisibility());
        search("龘");
        waitForResult();
        // A character that the database lacks still makes the result view visible, with the
        // no-result text.
        assertEquals("无相关查询结果", result.getText().toString());
    }

    @Test
    public void firstStartBeforeAnyStorageSetupStillFindsEntries() {
        // SDK 23+ first run: HomeGroupActivity.initServices leaves basePath null until storage is set
        AppConfig.basePath = null;
        activity = Robolectric.buildActivity(QueryActivity.class).setup().get();
        result = activity.findViewById(R.id.query_result);
        search("以");
        waitForResult();
        assertEquals("以 yǐ ", result.getText().toString().split("\n")[0]);
        // After the lookup, the base path has been set to the default.
        assertEquals(AppConfig.defaultBasePath, AppConfig.basePath);
    }
}
