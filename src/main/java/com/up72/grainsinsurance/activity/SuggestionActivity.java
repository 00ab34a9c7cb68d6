/*
 * Collects free-text feedback and checks that it is non-empty and at most 255 characters after
 * trimming. It then posts the text with line breaks removed, tagged with this screen's request
 * tag. The reply arrives as a DataEvent: success shows the server message and closes the screen,
 * while failure only shows the message.
 */
package com.up72.grainsinsurance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.net.SuggestionEngine;

public class SuggestionActivity extends BaseActivity {
    private EditText etSuggestion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        initViews();
        init();
        setListener();
    }
    
    private void initViews() {
        etSuggestion = (EditText) findViewById(R.id.etSuggestion);
    }
    
    private void init() {
        initTitle(R.drawable.ic_back, getResources().getString(R.string.suggestion_title));
    }

    private void setListener() {
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String suggestionStr = etSuggestion.getText().toString().trim();
                int length = suggestionStr.length();
                // Length is checked before line breaks are removed, so e.g. 255 characters
                // including two line breaks pass and 253 are sent.
                if ("".equals(suggestionStr)) {
                    showToast("您还没说点什么呢");
                } else if (length > 255) {
                    showToast("字数不能超过255个字");
                } else {
                    requestSuggestionUrl();
                }
            }
        });
    }

    //提交意见反馈
    private void requestSuggestionUrl() {
        SuggestionEngine engine = new SuggestionEngine(getRequestTag());
        //去掉换行
        engine.setParams(etSuggestion.getText().toString().trim().replace("\n", ""));
        engine.sendRequest();

        showLoading("提交中...");
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Events tagged for other requests are ignored and leave the dialog open.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_SUGGESTION_SUCCESS:
                    showToast(event.data.toString());
                    finish();
                    break;
                case GET_SUGGESTION_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }
}
