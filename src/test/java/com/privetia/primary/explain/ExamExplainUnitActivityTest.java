/*
 * Drives the exam explanation flow end to end under Robolectric. A tapped cell in a
 * SectionPageView yields the Intent that opens ExamExplainUnitActivity, and a tapped row there
 * yields the Intent for ExplainTabActivity. ExplainTabActivityTest.open and pages then read back
 * the HTML each page received. The tests check titles, row texts, the page template and colours, a
 * row mark that survives going back and reopening, and the list reached from the second grid.
 */
package com.privetia.primary.explain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.download.AppConfig;
import app.term.SectionPageView;

import com.privetia.primary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExamExplainUnitActivityTest {

	/** Taps a cell of the exam tab (grid_view or grid_second) and returns the Intent it starts. */
	private static Intent tapExamCell(int gridId, int position) {
		// A bare Activity hosts the page so that the Intent its click starts is recorded by that
		// Activity's shadow and returned by getNextStartedActivity.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		SectionPageView page = new SectionPageView(home);
		GridView grid = page.getRootView().findViewById(gridId);
		// The cell view comes straight from the adapter, so the click does not depend on the grid
		// being measured or laid out; position is the adapter index.
		grid.getAdapter().getView(position, null, grid).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private static ActivityController<ExamExplainUnitActivity> openList(Intent intent) {
		ActivityController<ExamExplainUnitActivity> c =
				Robolectric.buildActivity(ExamExplainUnitActivity.class, intent).setup();
		// Runs whatever the screen posted to the main looper during setup before any row is read.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static TextView rowText(ExamExplainUnitActivity a, int row) {
		ListView list = a.findViewById(R.id.unit_list);
		// getChildAt counts visible rows, so row matches the adapter position only while the list
		// is scrolled to the top, as it is right after opening.
		return list.getChildAt(row).findViewById(R.id.explain_item_txt);
	}

	/** Taps a row and opens the ExplainTabActivity it started, with its pages loaded. */
	private static ExplainTabActivity tapRow(ExamExplainUnitActivity a, int row) throws Exception {
		ListView list = a.findViewById(R.id.unit_list);
		// Passing the row's own view and position calls the list's item click listener as a tap
		// would; the id argument 0 is passed as is.
		list.performItemClick(list.getChildAt(row), row, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExplainTabActivity.class.getName(), next.getComponent().getClassName());
		// Reuses the loader wait from ExplainTabActivityTest, so the returned screen already has
		// its pages.
		return ExplainTabActivityTest.open(next);
	}

	@Test
	public void ziyinRowOpensItsPages() throws Exception {
		Intent intent = tapExamCell(R.id.grid_view, 0);
		assertEquals(ExamExplainUnitActivity.class.getName(), intent.getComponent().getClassName());
		ExamExplainUnitActivity list = openList(intent).get();
		assertEquals("字音", ((TextView) list.findViewById(R.id.title_text_view)).getText().toString());
		assertEquals("易读错的字", rowText(list, 1).getText().toString());

		ExplainTabActivity tabs = tapRow(list, 1);
		assertEquals("易读错的字", ((TextView) tabs.findViewById(R.id.title_text_view)).getText().toString());
		TextView firstTab = (TextView) ((android.view.ViewGroup) tabs.findViewById(R.id.tab_bar)).getChildAt(0);
		assertEquals("知识讲解", firstTab.getText().toString());
		List<String> pages = ExplainTabActivityTest.pages(tabs);
		// Two pages and a first tab label show that the text was split into tabs.
		assertEquals(2, pages.size());
		String page = pages.get(0);
		// The page is set into the day template, with the sizes and colour the screen puts in.
		assertTrue(page.contains("易读错的字：平时常读错的字要单独记住。"));
		assertTrue(page.contains("<body class=\"day\">"));
		assertTrue(page.contains("#5091d2"));
		assertFalse(page.contains("#337FE5") || page.contains("16px") || page.contains("content_value"));
	}

	@Test
	public void rowStaysMarkedAfterBack() throws Exception {
		// Row 2 of the first cell's list is opened and closed with the back button, then compared
		// against another row in borderColor and subTextColor.
		Intent intent = tapExamCell(R.id.grid_view, 2);
		ActivityController<ExamExplainUnitActivity> c = openList(intent);
		ExamExplainUnitActivity list = c.get();
		ExplainTabActivity tabs = tapRow(list, 2);
		tabs.findViewById(R.id.title_textview_btn_back).performClick();
		assertTrue(tabs.isFinishing());
		// Runs what was posted while the tab screen finished, before the row colours are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.borderColor, rowText(list, 2).getCurrentTextColor());
		assertEquals(list.subTextColor, rowText(list, 0).getCurrentTextColor());

		// Opened again later, the list still marks the row.
		c.pause().stop().destroy();
		// A new instance built from the same Intent still shows the mark, so the mark must live
		// outside the destroyed Activity, not only in its fields.
		ExamExplainUnitActivity again = openList(intent).get();
		assertEquals(again.borderColor, rowText(again, 2).getCurrentTextColor());
		// Row 1 here and row 0 above are both unmarked rows, each checked against its own
		// instance's subTextColor.
		assertEquals(again.subTextColor, rowText(again, 1).getCurrentTextColor());
	}

	@Test
	public void gushiMingjuOpensItsListAndPages() throws Exception {
		// Cell 0 of grid_second carries term index 100 in its extras and leads to a three-row
		// list.
		Intent intent = tapExamCell(R.id.grid_second, 0);
		assertEquals(100, intent.getExtras().getInt(AppConfig.keyTermIndex));
		ExamExplainUnitActivity list = openList(intent).get();
		ListView rows = list.findViewById(R.id.unit_list);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("思乡名句", rowText(list, 1).getText().toString());

		// Row 1 opens its own text, split into two pages; the first page holds the line checked
		// next.
		List<String> pages = ExplainTabActivityTest.pages(tapRow(list, 1));
		assertEquals(2, pages.size());
		assertTrue(pages.get(0).contains("举头望明月，低头思故乡。"));
	}
}
