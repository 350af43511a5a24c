/*
 * Opens the practice screen for the first unit of the first term and checks that its three
 * questions load and that choosing an option marks the answer. Before each test the base path is
 * pointed at a temporary folder, the derived paths are rebuilt, and the Chinese practice database
 * is copied there, in that order. The shared waitFor poll is also used by the tests of other
 * screens.
 */
package com.privetia.primary.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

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

@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {
    /**
     * A fresh folder for each test keeps the copied database from carrying over between tests.
     */
    @Rule public TemporaryFolder base = new TemporaryFolder();

    private Application app;

    @Before
    public void copyDatabase() {
        // as HomeGroupActivity.initServices: base path, derived paths, then the DB copies
        app = RuntimeEnvironment.getApplication();
        AppConfig.basePath = base.getRoot().getPath();
        AppUtils.initPaths(app);
        DatabaseCopier.copyChinesePracticeDb(app);
    }

    /** the questions load on a worker thread and reach the screen through a Handler */
    public static void waitFor(BooleanSupplier done) {
        // The 60-second limit is real time; on timeout the method returns quietly, and the
        // caller's assertions report the failure.
        long end = System.currentTimeMillis() + 60000;
        // Idling once before the first check runs messages already posted, so a result that is
        // ready ends the loop without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                // An interrupted sleep is ignored; the loop simply checks the condition and the
                // deadline again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void practiceButtonOfFirstLessonShowsQuestionsAndMarksAnswers() {
        // PlayerBooksActivity.openPractice: term index + termAddValue (0 for textbooks), unit
        Bundle b = new Bundle();
        b.putInt(AppConfig.keyTermIndex, 0 + 0);
        b.putInt(AppConfig.keyUnitIndex, 0);
        PracticeActivity activity = Robolectric.buildActivity(PracticeActivity.class,
                new Intent(app, PracticeActivity.class).putExtras(b)).setup().get();
        LinearLayout questions = activity.findViewById(R.id.practice_qustions);
        // The questions are added through a Handler after the worker thread loads them, so the
        // child count is polled before any assertion.
        waitFor(() -> questions.getChildCount() == 3);

        assertEquals(3, questions.getChildCount());
        assertEquals("题目精练（共3题）",
                ((TextView) activity.findViewById(R.id.title_text_view)).getText().toString());

        // question 1: 天 reads tiān (A)
        View first = questions.getChildAt(0);
        RadioButton a = first.findViewById(R.id.question_option_a);
        // A correct choice shows the correct-answer text and turns the chosen option green.
        a.performClick();
        assertEquals("回答正确", ((TextView) first.findViewById(R.id.question_answer_text)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.question_green), a.getCurrentTextColor());

        // question 2: 人 has two strokes (B); choose A
        View second = questions.getChildAt(1);
        ((RadioButton) second.findViewById(R.id.question_option_a)).performClick();
        assertEquals("回答错误，正确答案为：B",
                ((TextView) second.findViewById(R.id.question_answer_text)).getText().toString());
        RadioButton right = second.findViewById(R.id.question_option_b);
        // After a wrong choice, the correct option B is the one turned green, and the explanation
        // view becomes visible.
        assertEquals(app.getResources().getColor(R.color.question_green), right.getCurrentTextColor());
        TextView explain = second.findViewById(R.id.question_explain_text);
        assertEquals(View.VISIBLE, explain.getVisibility());
        assertTrue(explain.getText().toString().startsWith("【解析】：“人”由撇、捺两笔组成"));
    }
}
