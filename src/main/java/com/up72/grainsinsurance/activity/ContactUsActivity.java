/*
 * Contact page: onCreate requests the contact data under this activity's tag and shows a loading
 * dialog. The matching DataEvent either fills the phone and content text or shows the failure
 * message as a toast.
 */
package com.up72.grainsinsurance.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.model.ContactUsModel;
import com.up72.grainsinsurance.net.ContactUsEngine;

public class ContactUsActivity extends BaseActivity {
    private TextView tvTel;
    private TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        tvTel = (TextView) findViewById(R.id.tvTel);
        tvContent = (TextView) findViewById(R.id.tvContent);
        initTitle(R.drawable.ic_back, "联系我们");
        new ContactUsEngine(getRequestTag()).sendRequest();
        showLoading("加载中...");
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Replies to other screens' requests are ignored by tag.
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_CONTACTUS_SUCCESS:
                    // The cast expects the success payload to be a ContactUsModel; a null tel or
                    // content shows as empty text.
                    ContactUsModel model = (ContactUsModel) event.data;
                    tvTel.setText(model.getTel());
                    tvContent.setText(model.getContent());
                    break;
                case GET_CONTACTUS_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }
}
