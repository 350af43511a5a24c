/*
 * Shows the user's wrong-answer questions for one category and range as a list of multiple-choice
 * items, lets them answer each one again, and lets a long press remove a question. onCreate reads
 * the two indexes from the intent extras, sets the theme colors, initialises the loader and calls
 * loadQuestions. loadQuestions reads on a background thread and posts message 0 with the list, or
 * message 1 on failure, to messageHandler on the UI thread. The handler builds one view per
 * question through showQuestions and addQuestionView. Each view's position in questionContainer
 * must match its question's index in the list, because checkAnswer finds the view by that index;
 * removing a question therefore clears the container and reloads the whole list.
 */
package com.privetia.primary.practice;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.download.AppConfig;
import app.download.PrivacyDialog;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.R;

import file.PracticeLoader;
import file.Question;

import java.util.ArrayList;

public class PracticeErrorActivity extends BaseActivity {

    /**
     * Category and range indexes read from the intent in onCreate and passed unchanged to
     * loadErrorQuestions.
     */
    private int category, range;
    /**
     * Latest loaded list; its order defines each question's index, which must equal the child
     * position of that question's view in questionContainer.
     */
    private ArrayList<Question> questions;
    private LinearLayout questionContainer;
    private PracticeLoader errorBook;
    private TextView emptyView;
    private View titleBar;
    /**
     * Text color for titles and options, chosen by applyThemeColors for night or day mode;
     * checkAnswer resets options to it before marking them.
     */
    private int textColor4;
    private boolean nightMode;

    /**
     * Created on the activity's thread, so messages from the loading thread are handled on the UI
     * thread; what 0 carries the loaded list and what 1 means the query threw.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissProgress();
                    // A null list leaves the previous questions in place, and the empty check
                    // below then decides visibility from whatever list is held.
                    if (msg.obj != null) {
                        questions = (ArrayList<Question>) msg.obj;
                        showQuestions();

                        setupTitleBar("错题本");
                    }

                    // Covers both a null list before any load succeeded and a loaded list of size
                    // zero, for example after the last question was removed.
                    if (questions == null || questions.size() == 0) {
                        emptyView.setText(getResources().getString(R.string.empty_error_tips));
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;

                case 1:
                    showToast("数据查询失败");
                    // A failed query closes the screen after the toast instead of showing an empty
                    // list.
                    finish();
                    break;
            }
        }
    };

    /**
     * Must run after setContentView because it looks up the title bar, and before any question
     * view is built because addQuestionView reads textColor4.
     */
    private void applyThemeColors() {
        nightMode = isNightMode();
        titleBar = findViewById(R.id.main_title_bar);
        if (nightMode) {
            textColor4 = getResources().getColor(R.color.dark_text_color4);
            titleBar.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
        } else {
            textColor4 = getResources().getColor(R.color.text_color4);
            titleBar.setBackgroundColor(getResources().getColor(R.color.title_bar_color));
        }
    }


    /**
     * Inflates one question item, colors and fills it, wires the four options to checkAnswer with
     * positions 0 to 3 and a long press to removal, then appends it to questionContainer; index
     * must be the question's position in questions.
     */
    public void addQuestionView(final Question question, final int index) {
        View questionView = getLayoutInflater().inflate(R.layout.question_item, null);
        TextView title = (TextView) questionView.findViewById(R.id.question_content_text);
        RadioButton optionA = (RadioButton) questionView.findViewById(R.id.question_option_a);
        RadioButton optionB = (RadioButton) questionView.findViewById(R.id.question_option_b);
        RadioButton optionC = (RadioButton) questionView.findViewById(R.id.question_option_c);
        RadioButton optionD = (RadioButton) questionView.findViewById(R.id.question_option_d);
        ImageView questionLine = (ImageView) questionView.findViewById(R.id.question_line);

        title.setTextColor(textColor4);
        optionA.setTextColor(textColor4);
        optionB.setTextColor(textColor4);
        optionC.setTextColor(textColor4);
        optionD.setTextColor(textColor4);
        questionLine.setBackgroundColor(textColor);

        title.setText(question.getTitle());
        optionA.setText(question.getOptionA());
        optionB.setText(question.getOptionB());
        optionC.setText(question.getOptionC());

        // A question whose fourth option is null or empty hides option D, so only three choices
        // show.
        if (TextUtils.isEmpty(question.getOptionD())) {
            optionD.setVisibility(View.GONE);
        } else {
            optionD.setVisibility(View.VISIBLE);
            optionD.setText(question.getOptionD());
        }

        // Option positions 0 to 3 map to A to D and are compared directly with
        // question.getAnswerIndex().
        optionA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) checkAnswer(question, index, 0);
            }
        });

        optionB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) checkAnswer(question, index, 1);
            }
        });

        optionC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) checkAnswer(question, index, 2);
            }
        });

        optionD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) checkAnswer(question, index, 3);
            }
        });

        // Long press asks for confirmation; on accept the question is removed through the loader
        // and the whole list is rebuilt, since removing one view would shift the indexes captured
        // by the other views' listeners.
        questionView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PrivacyDialog dialog = new PrivacyDialog(context) {
                    @Override
                    public void onAccept(Dialog dialog) {
                        dialog.cancel();
                        errorBook.removeQuestion(question.getId());
                        // Clearing first keeps child positions equal to list indexes when
                        // showQuestions adds the new views.
                        questionContainer.removeAllViews();
                        loadQuestions();
                    }
                };
                dialog.showTextDialog("提示", "确定要把该题从错题本内移除吗？", "确定", "取消", false);
                return true;
            }
        });

        questionContainer.addView(questionView);
    }


    /**
     * Maps an option position to its letter, e.g. 2 gives C; a position outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String optionLetter(int optionIndex) {
        String[] letters = new String[]{"A", "B", "C", "D"};
        return letters[optionIndex];
    }

    /**
     * Returns the stored text for option positions 0 to 3; any other position returns null.
     */
    public String optionText(Question question, int optionIndex) {
        String text = null;
        switch (optionIndex) {
            case 0:
                text = question.getOptionA();
                break;

            case 1:
                text = question.getOptionB();
                break;

            case 2:
                text = question.getOptionC();
                break;

            case 3:
                text = question.getOptionD();
                break;
        }
        return text;
    }

    /**
     * Shows a progress message that the handler dismisses on message 0; the loader runs off the UI
     * thread, and any exception it throws becomes message 1, which ends the activity.
     */
    public void loadQuestions() {
        showProgressMessage("题目读取中，请稍候...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Question> result = errorBook.loadErrorQuestions(category, range);
                    messageHandler.obtainMessage(0, result).sendToTarget();

                } catch (Exception e) {
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Always shows the correct option in green. A wrong choice is also marked in red, after the
     * correct one. Marks of an earlier choice in the same question are cleared first.
     */
    public void checkAnswer(Question question, int index, int option) {
        // Finds the view by index, so this relies on questionContainer's children being in list
        // order.
        View questionView = questionContainer.getChildAt(index);
        TextView conclusionTitle = (TextView) questionView.findViewById(R.id.question_answer_text);
        conclusionTitle.setVisibility(View.VISIBLE);
        // The conclusion takes the explanation view's text colors; only a wrong answer overrides
        // them with red below.
        conclusionTitle.setTextColor(((TextView) questionView.findViewById(R.id.question_explain_text)).getTextColors());
        int[] optionIds = {R.id.question_option_a, R.id.question_option_b, R.id.question_option_c, R.id.question_option_d};
        // Restores every option to the plain color and its original text so a check or cross from
        // an earlier choice does not linger.
        for (int i = 0; i < optionIds.length; i++) {
            RadioButton optionView = (RadioButton) questionView.findViewById(optionIds[i]);
            optionView.setTextColor(textColor4);
            optionView.setText(optionText(question, i));
        }
        if (option == question.getAnswerIndex()) {
            conclusionTitle.setText("回答正确");
            markOption(questionView, question, option, true);
        } else {
            conclusionTitle.setTextColor(getResources().getColor(R.color.red));
            conclusionTitle.setText("回答错误，正确答案为：" + optionLetter(question.getAnswerIndex()));
            markOption(questionView, question, question.getAnswerIndex(), true);
            markOption(questionView, question, option, false);
        }
        TextView analysisTitle = (TextView) questionView.findViewById(R.id.question_explain_text);
        String analysis = question.getExplanation();

        // Explanations shorter than two characters, such as an empty string or a single character,
        // show as blank text; longer ones get the analysis prefix.
        if (null == analysis || analysis.length() < 2) {
            analysis = "";
        } else {
            analysis = "【解析】：" + analysis;
        }

        analysisTitle.setText(analysis);
        analysisTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Option must be 0 to 3, since both the view lookup and the text lookup use that position; the
     * check or cross is appended to the option's original text.
     */
    public void markOption(View questionView, Question question, int option, boolean correct) {
        RadioButton optionView = null;
        switch (option) {
            case 0:
                optionView = (RadioButton) questionView.findViewById(R.id.question_option_a);
                break;

            case 1:
                optionView = (RadioButton) questionView.findViewById(R.id.question_option_b);
                break;

            case 2:
                optionView = (RadioButton) questionView.findViewById(R.id.question_option_c);
                break;

            case 3:
                optionView = (RadioButton) questionView.findViewById(R.id.question_option_d);
                break;
        }
        String optionStr = optionText(question, option);
        Resources resources = getResources();
        if (correct) {
            optionView.setTextColor(resources.getColor(R.color.green));
            optionView.setText(optionStr + "   √");
        } else {
            optionView.setTextColor(resources.getColor(R.color.red));
            optionView.setText(optionStr + "   ×");
        }
    }

    /**
     * Adds views in list order, passing each position as the index that checkAnswer later uses.
     */
    public void showQuestions() {
        for (int i = 0; i < questions.size(); i++) {
            addQuestionView(questions.get(i), i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);
        context = this;

        // Both indexes come from the launching intent's extras under the AppConfig keys.
        Bundle extras = getIntent().getExtras();
        category = extras.getInt(AppConfig.keyTermIndex);
        range = extras.getInt(AppConfig.keyUnitIndex);

        questionContainer = (LinearLayout) findViewById(R.id.practice_qustions);
        emptyView = (TextView) findViewById(R.id.tv_error_book_empty);

        applyThemeColors();

        errorBook = new PracticeLoader();
        // If init throws, the exception is swallowed and no load is started, so no questions
        // appear and the empty view keeps its layout state.
        try {
            errorBook.init(this);
            loadQuestions();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
