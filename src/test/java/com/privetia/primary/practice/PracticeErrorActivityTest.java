/*
 * Checks the error-book screen for a lesson, whose questions can be answered again or removed. The
 * setup matches the practice test: the base path goes to a temporary folder, the paths are
 * rebuilt, and the practice database is copied. Removal goes through a long click and a confirm
 * dialog, and the list is polled after each change before its count is checked. A second test
 * leaves the base path null to check that a first start still finds the book.
 */
package com.privetia.primary.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.download.AppConfig;
import app.download.AppUtils;
import app.download.DatabaseCopier;

import com.privetia.primary.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PracticeErrorActivityTest {
    @Rule public TemporaryFolder base = new TemporaryFolder();

    private Application app;

    @Before
    public void copyDatabase() {
        app = RuntimeEnvironment.getApplication();
        AppConfig.basePath = base.getRoot().getPath();
        AppUtils.initPaths(app);
        DatabaseCopier.copyChinesePracticeDb(app);
    }

    /**
     * Long-clicking the first question opens a confirm dialog, and its OK removes that question;
     * callers must then wait for the list to shrink.
     */
    private void removeFirst(LinearLayout questions) {
        questions.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
    }

    @Test
    public void errorBookOfALessonAnswersAndRemovesQuestions() {
        // the link PracticeActivity sets: the lesson's term and unit
        Bundle b = new Bundle();
        b.putInt(AppConfig.keyTermIndex, 0);
        b.putInt(AppConfig.keyUnitIndex, 0);
        PracticeErrorActivity activity = Robolectric.buildActivity(PracticeErrorActivity.class,
                new Intent(app, PracticeErrorActivity.class).putExtras(b)).setup().get();
        LinearLayout questions = activity.findViewById(R.id.practice_qustions);
        // The book for term 0, unit 0 holds two questions.
        PracticeActivityTest.waitFor(() -> questions.getChildCount() == 2);
        assertEquals(2, questions.getChildCount());

        // 天 reads tiān (A): B first, then A; the conclusion tells of the option now checked
        View first = questions.getChildAt(0);
        TextView conclusion = first.findViewById(R.id.question_answer_text);
        ((RadioButton) first.findViewById(R.id.question_option_b)).performClick();
        // A wrong choice gives the wrong-answer text naming A and shows an explanation.
        assertEquals("回答错误，正确答案为：A", conclusion.getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.question_explain_text)).getText().toString().startsWith("【解析】："));
        ((RadioButton) first.findViewById(R.id.question_option_a)).performClick();
        // Choosing again replaces the conclusion: it now reads correct, it is not in the red
        // color, and option B no longer ends with the × mark.
        assertEquals("回答正确", conclusion.getText().toString());
        assertTrue(conclusion.getCurrentTextColor() != app.getResources().getColor(R.color.red));
        assertTrue(!((TextView) first.findViewById(R.id.question_option_b)).getText().toString().endsWith("×"));

        removeFirst(questions);
        PracticeActivityTest.waitFor(() -> questions.getChildCount() == 1);
        assertEquals(1, questions.getChildCount());
        // After the first removal, the question left is the one that was second.
        assertEquals("“人”字一共有几画？",
                ((TextView) questions.getChildAt(0).findViewById(R.id.question_content_text)).getText().toString());

        removeFirst(questions);
        TextView empty = activity.findViewById(R.id.tv_error_book_empty);
        // When the last question is removed, the list empties and the empty tip becomes visible
        // with the empty-error text.
        PracticeActivityTest.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, questions.getChildCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.empty_error_tips), empty.getText().toString());
    }

    @Test
    public void firstStartBeforeAnyStorageSetupStillLoadsTheBook() {
        // SDK 23+ first run: HomeGroupActivity.initServices leaves basePath null until storage is set
        AppConfig.basePath = null;
        Bundle b = new Bundle();
        // With term index 12 and unit 0, the book holds one question, checked by its text.
        b.putInt(AppConfig.keyTermIndex, 12);
        b.putInt(AppConfig.keyUnitIndex, 0);
        PracticeErrorActivity activity = Robolectric.buildActivity(PracticeErrorActivity.class,
                new Intent(app, PracticeErrorActivity.class).putExtras(b)).setup().get();
        LinearLayout questions = activity.findViewById(R.id.practice_qustions);
        PracticeActivityTest.waitFor(() -> questions.getChildCount() == 1);
        assertEquals("小蝌蚪最后找到的妈妈是（  ）",
                ((TextView) questions.getChildAt(0).findViewById(R.id.question_content_text)).getText().toString());
    }
}
