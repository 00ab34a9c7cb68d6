/*
 * Drives the sign-up screen. The user enters a phone number, a password and an SMS code, requests
 * a code from the server, and submits registration once the agreement box is checked. Button
 * listeners check the input locally, then start network engines tagged with this screen's request
 * tag. Results come back as DataEvent objects in onEventMainThread, which shows the server
 * message, starts the resend countdown after a code is sent, and closes the screen after a
 * successful registration. init builds the countdown timer once and it is reused, so onCreate must
 * run init before any event can call timer.start.
 */
package com.up72.grainsinsurance.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.net.BaseEngine;
import com.up72.grainsinsurance.net.RegisterEngine;
import com.up72.grainsinsurance.net.ValidateCodeEngine;
import com.up72.grainsinsurance.util.ValidateUtil;
import com.up72.grainsinsurance.util.security.EncryptUtils;

public class RegisterActivity extends BaseActivity {
    private EditText etPhoneNum;
    private EditText etSignInPass;
    private EditText etIdentify;
    private Button btnSendIdentify;
    private Button btnRegister;

    /**
     * Created once by startCountDownTimer and restarted after each successful code request;
     * CountDownTimer.start counts again from the full duration.
     */
    private CountDownTimer timer;
    //60秒后重新获取
    private static final long defaultTime = 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        init();
        setListener();
    }

    private void initViews() {
        etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        etSignInPass = (EditText) findViewById(R.id.etSignInPass);
        etIdentify = (EditText) findViewById(R.id.etIdentify);
        btnSendIdentify = (Button) findViewById(R.id.btnSendIdentify);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        //是否显示密码
        findViewById(R.id.ivVisibility).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's selected state records which mode is active, so each tap flips
                // between visible and hidden text.
                boolean flag = !v.isSelected();
                v.setSelected(flag);

                // setInputType can move the caret, so its position is read first and restored
                // after the switch.
                int index = etSignInPass.getSelectionStart();//获取光标所在位置
                etSignInPass.setInputType(flag ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                etSignInPass.setSelection(index);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they no longer write to the button once the screen is gone; timer
        // is never null here because init always creates it.
        timer.cancel();
        super.onDestroy();
    }

    private void init() {
        initTitle(R.drawable.ic_back, getResources().getString(R.string.register_btn_register));
        //开始倒数
        startCountDownTimer();
    }

    private void startCountDownTimer() {
        timer = new CountDownTimer(defaultTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, e.g. 45500 ms left shows 45.
                btnSendIdentify.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                btnSendIdentify.setText("重新获取验证码");
                // Makes clickable again the button that the code-success handler locked.
                btnSendIdentify.setClickable(true);
            }
        };
    }

    private void setListener() {
        //注册
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isRegister = detectionInfo();
                if (isRegister) {
                    requestRegister();
                }
            }
        });

        //获取验证码
        findViewById(R.id.btnSendIdentify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone number is checked here, because the code request sends nothing
                // else.
                boolean isSendValiCode = detectPhoneNumber();
                if (isSendValiCode) {
                    requestValidateCode();
                }
            }
        });
        //用户协议
        findViewById(R.id.tvAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The settings screen opens the same agreement page with true for this flag.
                bundle.putBoolean("isFlag", false);
                RouteManager.getInstance().toAgreementUse(RegisterActivity.this, bundle);
            }
        });
        //用户协议勾选
        AppCompatCheckBox cbAgreement = (AppCompatCheckBox) findViewById(R.id.ckbAgreement);
        cbAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Registration is only possible while the agreement box is checked; unchecking
                // disables the button again.
                btnRegister.setEnabled(isChecked);
            }
        });
    }

    //注册
    private void requestRegister() {
        String phoneNum = etPhoneNum.getText().toString().trim();
        //md5加密
        String encrypePass = EncryptUtils.md5(etSignInPass.getText().toString().trim());
        String validateCode = etIdentify.getText().toString().trim();

        RegisterEngine engine = new RegisterEngine(getRequestTag());
        engine.setParams(phoneNum, encrypePass, validateCode);
        engine.sendRequest(BaseEngine.Method.POST);

        // The dialog is dismissed by onEventMainThread as soon as any DataEvent arrives.
        showLoading("注册中...");
    }

    //请求验证码
    private void requestValidateCode() {
        ValidateCodeEngine engine = new ValidateCodeEngine(getRequestTag(), ValidateCodeEngine.Type.validatePhoneNum);
        engine.setParams(etPhoneNum.getText().toString().trim());
        engine.sendRequest(BaseEngine.Method.POST);
    }

    //检测注册信息
    private boolean detectionInfo() {
        // Checks run in order and stop at the first failure with a single toast; e.g. a valid
        // phone with password "  abc " trims to length 3 and is rejected before the code field is
        // looked at.
        boolean isValid = false;
        String signInPass = etSignInPass.getText().toString().trim();
        int length = signInPass.length();
        String identifyStr = etIdentify.getText().toString().trim();
        String phoneNumber = etPhoneNum.getText().toString().trim();

        if ("".equals(phoneNumber)) {
            showToast("请填写手机号");
        } else if (!ValidateUtil.validatePhoneNumber(phoneNumber)) {
            showToast("请正确填写手机号");
        } else if ("".equals(signInPass)) {
            showToast("请填写密码");
        } else if (length < 6) {
            showToast("密码不少于6位");
        } else if ("".equals(identifyStr)) {
            showToast("请填写验证码");
        } else {
            isValid = true;
        }

        return isValid;
    }

    //检测手机号码
    private boolean detectPhoneNumber() {
        boolean isValid = false;
        String phoneNumber = etPhoneNum.getText().toString().trim();

        if ("".equals(phoneNumber)) {
            showToast("请填写手机号");
        } else if (!ValidateUtil.validatePhoneNumber(phoneNumber)) {
            showToast("请正确填写手机号");
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Runs before the tag check, so a result for some other request also closes the dialog.
        cancelLoading();
        if (event.tag.equals(getRequestTag())) {
            switch (event.type) {
                case GET_VALIDATECODE_SUCCESS://获取验证码返回
                    showToast(event.data.toString());
                    // The resend lock starts only after the server confirms the code was sent, so
                    // a failed request leaves the button usable at once.
                    timer.start();
                    btnSendIdentify.setClickable(false);
                    break;
                case GET_VALIDATECODE_FAILURE:
                    showToast(event.data.toString());
                    break;
                case GET_REGISTER_SUCCESS://注册返回
                    showToast(event.data.toString());
                    finish();
                    break;
                case GET_REGISTER_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }
}
