/*
 * Presents a multiple-choice practice set for the subject and grade given in the intent, grading
 * each answer as soon as an option is checked. onCreate prepares PracticeLoader and calls
 * loadQuestions, which fetches the list on a worker thread and posts it to the main-thread
 * handler. The handler stores the list, builds one inflated row per question in questionContainer
 * and puts the count in the title. Each row's option listeners call showAnswerResult with the
 * row's position, which relies on the container's children being in the same order as questions.
 * The error-book link is wired up but hidden.
 */
package com.privetia.primary.practice;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.download.AppConfig;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.R;

import file.PracticeLoader;
import file.Question;

import java.util.ArrayList;

/**
 * 课后练习
 */
public class PracticeActivity extends BaseActivity
{
    private PracticeLoader               practiceLoader;

    /**
     * From AppConfig.keyTermIndex; passed to the loader and to the error-book screen together with
     * gradeId.
     */
    private int subjectId;
    /**
     * From AppConfig.keyUnitIndex; used alongside subjectId in the same two places.
     */
    private int gradeId;
    private TextView errorBookLink;
    // 列表
    private ArrayList<Question>          questions;
    /**
     * Holds one inflated row per question, in list order; showAnswerResult finds a row by its
     * child index, so no other view may be added before or between them.
     */
    private LinearLayout                 questionContainer;

    @Override protected void onCreate( Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_practice);

        // Points the inherited context field at this activity.
        this.context = this;

        Bundle extras = getIntent().getExtras();
        subjectId = extras.getInt(AppConfig.keyTermIndex);
        gradeId = extras.getInt(AppConfig.keyUnitIndex);

        questionContainer = (LinearLayout) this.findViewById(R.id.practice_qustions);

        setupTitleBar("题目精练");
        
        errorBookLink = (TextView) findViewById(R.id.action_errorbook);
        // Hidden from the start; the listener below still opens PracticeErrorActivity with the
        // same two ids if the view is ever made visible.
        errorBookLink.setVisibility(View.GONE);
        errorBookLink.setText(Html.fromHtml("<u>错题本</u>"));
        errorBookLink.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // 打开错题本
            	Bundle bundle = new Bundle();
            	bundle.putInt(AppConfig.keyTermIndex, subjectId);
            	bundle.putInt(AppConfig.keyUnitIndex, gradeId);
                openActivity(bundle, PracticeErrorActivity.class, false);
            }
        });

        // Question
        practiceLoader = new PracticeLoader();
        // init and setup must both succeed before loading starts; an exception from either is
        // ignored, leaving the screen without questions and without a progress message.
        try
        {
            practiceLoader.init(this);
            practiceLoader.setup(this);

            // Load questions
            loadQuestions();
        }
        catch (Exception e)
        {
        }

    }

    @Override public void onPause()
    {
        super.onPause();
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Created during construction on the main thread, so rows are built on the UI thread. Message
     * 0 carries the loaded list: progress is hidden, rows are built and the title shows the count,
     * e.g. 12 questions gives "题目精练（共12题）". A null list only hides the progress. Message 1 shows a
     * failure toast and closes the screen.
     */
    Handler handler = new Handler()
    {
        @Override public void handleMessage( Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    dismissProgress();
                    if (msg.obj != null)
                    {
                        questions = (ArrayList<Question>) msg.obj;
                        addAllQuestions();
                        setupTitleBar("题目精练（共" + questions.size() + "题）");
                    }
                    break;
                case 1:
                    showToast("数据查询失败");
                    finish();
            }

        }
    };

    /**
     * 读取题目
     */
    public void loadQuestions()
    {
        // The progress message stays up until the handler receives message 0; on message 1 the
        // activity finishes instead.
        showProgressMessage("题目读取中，请稍候...");
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Blocking load on the worker thread; any exception from it becomes message 1.
                    ArrayList<Question> questionList = practiceLoader.loadQuestions(subjectId, gradeId);
                    handler.obtainMessage(0, questionList)
                        .sendToTarget();
                }
                catch (Exception e)
                {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * 添加全部题目
     */
    public void addAllQuestions()
    {
        // The loop index doubles as the row's child index in the container, tying each row's
        // listeners to the right row.
        for (int i = 0; i < questions.size(); i++)
        {
            addQuestionView(questions.get(i), i);
        }
    }

    /**
     * 布局问题
     */
    public void addQuestionView( final Question question, final int index)
    {
        // Inflated with no parent; the row is attached to questionContainer only at the end of
        // this method, after styling, text and listeners are in place.
        View questionView = getLayoutInflater().inflate(R.layout.question_item, null);

        TextView questionText = (TextView) questionView.findViewById(R.id.question_content_text);
        RadioButton optionA = (RadioButton) questionView.findViewById(R.id.question_option_a);
        RadioButton optionB = (RadioButton) questionView.findViewById(R.id.question_option_b);
        RadioButton optionC = (RadioButton) questionView.findViewById(R.id.question_option_c);
        RadioButton optionD = (RadioButton) questionView.findViewById(R.id.question_option_d);

        ImageView questionLine = (ImageView) questionView.findViewById(R.id.question_line);

        // customize font
        questionText.setTextColor(subTextColor);
        // Colors, typeface and size come from inherited display fields so every row is styled the
        // same way.
        optionA.setTextColor(subTextColor);
        optionB.setTextColor(subTextColor);
        optionC.setTextColor(subTextColor);
        optionD.setTextColor(subTextColor);
        questionLine.setBackgroundColor(textColor);

        questionText.setTypeface(typeface);
        optionA.setTypeface(typeface);
        optionB.setTypeface(typeface);
        optionC.setTypeface(typeface);
        optionD.setTypeface(typeface);

        questionText.setTextSize(textSize);
        optionA.setTextSize(textSize);
        optionB.setTextSize(textSize);
        optionC.setTextSize(textSize);
        optionD.setTextSize(textSize);

        // set content
        questionText.setText(question.getTitle());
        optionA.setText(question.getOptionA());
        optionB.setText(question.getOptionB());
        optionC.setText(question.getOptionC());

        // Options C and D are hidden when their text is empty, so a two-choice question shows only
        // A and B; A and B are never hidden here.
        if (TextUtils.isEmpty(question.getOptionC()))
            optionC.setVisibility(View.GONE);
        else
        {
            optionC.setVisibility(View.VISIBLE);
            optionC.setText(question.getOptionC());
        }
        if (TextUtils.isEmpty(question.getOptionD()))
            optionD.setVisibility(View.GONE);
        else
        {
            optionD.setVisibility(View.VISIBLE);
            optionD.setText(question.getOptionD());
        }

        // option click listener
        optionA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            // Each option reports a fixed choice index from 0 to 3, matching optionLetter and
            // optionText. Only the change to checked is graded, so unchecking a previously
            // selected option triggers nothing.
            public void onCheckedChanged( CompoundButton buttonView,
                                          boolean isChecked)
            {
                if (isChecked)
                    showAnswerResult(question, index, 0);
            }
        });

        optionB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged( CompoundButton buttonView,
                                          boolean isChecked)
            {
                if (isChecked)
                    showAnswerResult(question, index, 1);
            }
        });

        optionC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged( CompoundButton buttonView,
                                          boolean isChecked)
            {
                if (isChecked)
                    showAnswerResult(question, index, 2);
            }
        });

        optionD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged( CompoundButton buttonView,
                                          boolean isChecked)
            {
                if (isChecked)
                    showAnswerResult(question, index, 3);
            }
        });

        // add in container
        questionContainer.addView(questionView);
    }

    /**
     * Maps 0..3 to A..D; any other index throws ArrayIndexOutOfBoundsException.
     */
    public String optionLetter( int index)
    {
        String[] letters = { "A", "B", "C", "D" };
        return letters[index];
    }

    /**
     * Same 0..3 order as the option buttons; an unknown index returns null.
     */
    public String optionText( Question question, int index)
    {
        switch (index)
        {
            case 0:
                return question.getOptionA();
            case 1:
                return question.getOptionB();
            case 2:
                return question.getOptionC();
            case 3:
                return question.getOptionD();
            default:
                return null;
        }
    }

    /**
     * 显示结果
     */
    public void showAnswerResult( Question question, int index, int choice)
    {
        // index is the question's position, which equals its child position because
        // addAllQuestions adds the rows in order.
        View questionView = questionContainer.getChildAt(index);

        // for answer result
        TextView resultText = (TextView) questionView.findViewById(R.id.question_answer_text);
        resultText.setVisibility(View.VISIBLE);
        // clear the marks of an earlier choice
        resultText.setTextColor(((TextView) questionView.findViewById(R.id.question_explain_text)).getTextColors());
        // Resets all four buttons, hidden ones included, to the plain color and their original
        // text before this answer's marks are applied.
        int[] optionIds = { R.id.question_option_a, R.id.question_option_b, R.id.question_option_c, R.id.question_option_d };
        for (int i = 0; i < optionIds.length; i++)
        {
            RadioButton optionButton = (RadioButton) questionView.findViewById(optionIds[i]);
            optionButton.setTextColor(subTextColor);
            optionButton.setText(optionText(question, i));
        }
        // customize
        resultText.setTypeface(typeface);
        resultText.setTextSize(textSize);

        // whether is correct or error
        if (choice == question.getAnswerIndex())
        {
            // A correct answer keeps the result text in the reset color and marks only the chosen
            // option green.
            resultText.setText("回答正确");
            // set style
            setOptionStyle(questionView, question, choice, true);
        }
        else
        {
            resultText.setTextColor(getResources().getColor(R.color.video_pause_color));
            resultText.setText("回答错误，正确答案为：" + optionLetter(question.getAnswerIndex()));
            // set style
            setOptionStyle(questionView, question, question.getAnswerIndex(), true);
            // The right option is marked first, then the chosen one in red with a cross suffix;
            // they are different buttons here because choice differs from the answer. Example:
            // answer index 2 and choice 0 name C as the correct letter, turn C green and turn A
            // red with the suffix.
            setOptionStyle(questionView, question, choice, false);
        }

        TextView explainText = (TextView) questionView.findViewById(R.id.question_explain_text);
        explainText.setTypeface(typeface);
        explainText.setTextSize(textSize);

        // set explanation
        String explanation = question.getExplanation();
        // Explanations shorter than two characters count as absent and the view is hidden, so a
        // one-character explanation is never shown.
        if (explanation == null || explanation.length() < 2)
        {
            explainText.setText("");
            explainText.setVisibility(View.GONE);
        }
        else
        {
            explainText.setVisibility(View.VISIBLE);
            explainText.setText("【解析】：" + explanation);
        }
    }

    /**
     * 选项选择
     */
    public void setOptionStyle( View questionView, Question question, int choice, boolean correct)
    {
        // choice must be 0 to 3; no other value selects a button.
        RadioButton optionButton = null;
        switch (choice)
        {
            case 0:
                optionButton = (RadioButton) questionView.findViewById(R.id.question_option_a);
                break;
            case 1:
                optionButton = (RadioButton) questionView.findViewById(R.id.question_option_b);
                break;
            case 2:
                optionButton = (RadioButton) questionView.findViewById(R.id.question_option_c);
                break;
            case 3:
                optionButton = (RadioButton) questionView.findViewById(R.id.question_option_d);
                break;
        }
        String optionContent = optionText(question, choice);

        Resources resource = getResources();
        // Green marks the right option; red with the appended cross marks a wrong choice. The text
        // is rebuilt from optionText each time, so the suffix never stacks on an earlier one.
        if (correct)
        {
            optionButton.setTextColor(resource.getColor(R.color.question_green));
        }
        else
        {
            optionButton.setTextColor(resource.getColor(R.color.video_pause_color));
            optionContent += "   ×";
        }
        optionButton.setText(optionContent);
    }
}
