/*
 * Offline single-character lookup screen: a grid of twenty preset characters and a search box both
 * feed search, which validates the input and runs the dictionary lookup on a new thread. That
 * thread posts message 12 with the result, or null on any exception, to searchHandler on the UI
 * thread. The handler calls showResult, which hides the grid and prints the decoded entry. The
 * DictionaryManager is created and initialised in initViews and closed in onDestroy.
 */
package com.privetia.primary.query;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.R;
import com.privetia.primary.common.MyGridView;

import resource.DictionaryManager;
import resource.SearchResult;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class QueryActivity extends BaseActivity {

    /**
     * Last keyword passed to search, stored even when validation then rejects it.
     */
    private String keyword;
    private DictionaryManager dictionary;
    private EditText searchInput;
    private MyGridView gridView;
    private TextView resultView;
    private RelativeLayout gridLayout;

    /**
     * Accepts exactly one UTF-16 char: an empty string, or anything longer including a character
     * that needs a surrogate pair, is rejected with a toast before any thread starts.
     */
    public void search(final String keyword) {
        this.keyword = keyword;
        if (keyword.length() == 0) {
            showToast("请输入要查询的字");
            return;
        }
        if (this.keyword.length() > 1) {
            showToast("当前仅支持单个字的查询");
            return;
        }

        // 在子线程中查询
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchResult result;
                try {
                    // Each lookup hands its own keyword's result to the handler in message 12, so
                    // two lookups running at once cannot swap their results.
                    result = dictionary.lookup(keyword);
                } catch (Exception e) {
                    // A failed lookup is reported the same way as no match, as a null result.
                    result = null;
                }
                searchHandler.obtainMessage(12, result).sendToTarget();
            }
        }).start();
    }

    /**
     * Bound to the thread that constructs the activity, so showResult runs on the UI thread;
     * message codes other than 12 are ignored.
     */
    Handler searchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 12) {
                showResult((SearchResult) msg.obj);
            }
        }
    };

    public void showResult(SearchResult result) {
        // Once a result is shown the grid stays hidden, as only initViews makes it visible.
        gridLayout.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        if (result == null) {
            resultView.setText("无相关查询结果");
        } else {
            StringBuffer sb = new StringBuffer();
            String resultStr = null;
            try {
                // Stored content is URL-encoded UTF-8 and is decoded before display.
                resultStr = URLDecoder.decode(result.getContent(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 每个编号义项另起一行
            sb.append(resultStr.replaceFirst("\u2460", "\n\u2460")
                    .replaceFirst("\u2461", "\n\u2461").replaceFirst("\u2462", "\n\u2462")
                    .replaceFirst("\u2463", "\n\u2463").replaceFirst("\u2464", "\n\u2464")
                    .replaceFirst("\u2465", "\n\u2465"));
            // Only the first occurrence of each circled number one to six gets a line break, e.g.
            // 甲①乙②丙 becomes 甲, ①乙, ②丙 on three lines; a seventh numbered sense stays inline.
            resultView.setText(sb.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the dictionary that initViews opened during onCreate.
        dictionary.close();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initViews() {
        setupTitleBar("离线词典");

        gridView = (MyGridView) findViewById(R.id.my_grid_view);
        gridView.setAdapter(new GridAdapter());
        gridLayout = (RelativeLayout) findViewById(R.id.grid_layout);
        gridLayout.setVisibility(View.VISIBLE);

        dictionary = new DictionaryManager();
        searchInput = (EditText) findViewById(R.id.search_input);
        // The keyboard's search action hides the keyboard and searches the trimmed text; returning
        // false lets the editor's default handling continue.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    search(searchInput.getText().toString().trim());
                }
                return false;
            }
        });

        resultView = (TextView) findViewById(R.id.query_result);
        resultView.setVisibility(View.GONE);

        ImageView searchBtn = (ImageView) findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                search(searchInput.getText().toString().trim());
            }
        });

        dictionary.init(this);
    }

    static class ViewHolder {
        TextView label;
    }

    /**
     * Backs the grid with a fixed array of twenty characters; getItem and getItemId return
     * placeholders because only the position and the array are used.
     */
    class GridAdapter extends BaseAdapter {

        private String[] characters;

        GridAdapter() {
            characters = new String[]{"以", "之", "为", "故", "乃", "固", "其", "而", "善", "然", "顾", "卒", "因", "夫", "于", "方", "安", "盖", "举", "是"};
        }

        @Override
        public int getCount() {
            return characters.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses recycled views through the ViewHolder tag; the click listener is reset on
            // every call so a recycled view searches the character at its current position.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_grid_words, parent, false);

                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.word_label);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(characters[position]);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    search(characters[position]);
                }
            });

            return convertView;
        }
    }

}
