/*
 * Password reset or change screen; the mode comes from the "Type" intent extra and defaults to
 * forgetPass. The code button checks the phone and asks ValidateCodeEngine to send a code, and a
 * successful reply locks the button for 60 seconds. Submit checks the phone, the code and a
 * password of at least 6 characters, then sends the phone, the MD5 of the password and the code
 * through ForgetPassEngine. Both requests share this activity's tag, and onEventMainThread tells
 * the replies apart by event type.
 */
package com.up72.grainsinsurance.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.net.ForgetPassEngine;
import com.up72.grainsinsurance.net.ValidateCodeEngine;
import com.up72.grainsinsurance.util.ValidateUtil;
import com.up72.grainsinsurance.util.security.EncryptUtils;

/**
 * 忘记密码 / 修改密码：手机号、验证码和新密码
 */
public class ForgetPassActivity extends BaseActivity {

    /**
     * Passed as a Serializable intent extra under the key "Type", and also handed to
     * ForgetPassEngine.
     */
    public enum Type {
        forgetPass, modifyPass
    }

    private Type type;
    private EditText etPhoneNum;
    private EditText etIdentify;
    private EditText etSignInPass;
    private Button btnSendIdentify;

    //60秒后重新获取
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick shows the whole seconds left; for example 59500 ms shows 59.
            btnSendIdentify.setText(millisUntilFinished / 1000 + "秒后重发");
        }

        @Override
        public void onFinish() {
            btnSendIdentify.setText("重新获取验证码");
            // The button becomes clickable again only after the full minute.
            btnSendIdentify.setClickable(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);
        type = (Type) getIntent().getSerializableExtra("Type");
        // A missing extra gives null, which falls back to forgetPass.
        if (type == null) {
            type = Type.forgetPass;
        }
        etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        etIdentify = (EditText) findViewById(R.id.etIdentify);
        etSignInPass = (EditText) findViewById(R.id.etSignInPass);
        btnSendIdentify = (Button) findViewById(R.id.btnSendIdentify);
        initTitle(R.drawable.ic_back, type == Type.modifyPass ? "修改密码" : "忘记密码");

        btnSendIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkedPhone returns null it has already shown the reason, so nothing is
                // sent.
                String phone = checkedPhone();
                if (phone != null) {
                    ValidateCodeEngine engine = new ValidateCodeEngine(getRequestTag(), ValidateCodeEngine.Type.validatePhoneNum);
                    engine.setParams(phone);
                    engine.sendRequest();
                }
            }
        });
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = checkedPhone();
                // Code and password are trimmed, so leading and trailing spaces are not part of
                // the password.
                String code = etIdentify.getText().toString().trim();
                String password = etSignInPass.getText().toString().trim();
                // Checks run in order and only the first failure is shown.
                if (phone == null) {
                    return;
                } else if ("".equals(code)) {
                    showToast("请填写验证码");
                } else if ("".equals(password)) {
                    showToast("请填写新密码");
                } else if (password.length() < 6) {
                    // Length is counted after trimming, so "abc12 " becomes "abc12", 5 characters,
                    // and is rejected.
                    showToast("密码不少于6位");
                } else {
                    ForgetPassEngine engine = new ForgetPassEngine(getRequestTag(), type);
                    // The password is sent as its MD5 hash from EncryptUtils, alongside the plain
                    // phone and code.
                    engine.setParams(phone, EncryptUtils.md5(password), code);
                    engine.sendRequest();
                    showLoading("提交中...");
                }
            }
        });
    }

    /**
     * 手机号，未填或格式不对时提示并返回 null
     */
    private String checkedPhone() {
        // Returns the trimmed number only when it is non-empty and passes
        // ValidateUtil.validatePhoneNumber.
        String phone = etPhoneNum.getText().toString().trim();
        if ("".equals(phone)) {
            showToast("请填写手机号");
        } else if (!ValidateUtil.validatePhoneNumber(phone)) {
            showToast("请正确填写手机号");
        } else {
            return phone;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so later ticks do not touch the button of a destroyed page.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            // For the code reply no dialog was shown, so cancelLoading has nothing to close.
            cancelLoading();
            switch (event.type) {
                case GET_VALIDATECODE_SUCCESS:
                    showToast(event.data.toString());
                    // The countdown starts only after the server confirms the code; a failure
                    // leaves the button usable.
                    timer.start();
                    btnSendIdentify.setClickable(false);
                    break;
                case GET_RESETPASS_SUCCESS:
                    showToast(event.data.toString());
                    // A successful reset closes the page.
                    finish();
                    break;
                case GET_VALIDATECODE_FAILURE:
                case GET_RESETPASS_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }
}
