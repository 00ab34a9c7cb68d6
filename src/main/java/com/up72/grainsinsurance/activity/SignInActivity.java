/*
 * Handles phone-and-password sign-in. The Umeng push registration id is stored in
 * Constants.device_token at creation. The sign-in button checks the input and sends the MD5 of the
 * password. A successful response saves the user and reports that token to the server along with
 * the user id. The screen closes when a LoginEvent says the user is logged in. The title's
 * right-hand view opens registration, and the forgot-password link opens the reset screen.
 */
package com.up72.grainsinsurance.activity;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.message.UmengRegistrar;
import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.event.LoginEvent;
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.UserModel;
import com.up72.grainsinsurance.net.DeviceTokenEngine;
import com.up72.grainsinsurance.net.SignInEngine;
import com.up72.grainsinsurance.util.Constants;
import com.up72.grainsinsurance.util.ValidateUtil;
import com.up72.grainsinsurance.util.security.EncryptUtils;

public class SignInActivity extends BaseActivity {
    private EditText etPhoneNum;
    private EditText etSignInPass;
    private TextView tvForgetPass;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);
        // Stored before any sign-in, so the token is ready for the DeviceTokenEngine call after a
        // successful login.
        Constants.device_token = UmengRegistrar.getRegistrationId(this);
        initViews();
        init();
        setListener();
    }

    private void initViews() {
        etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        etSignInPass = (EditText) findViewById(R.id.etSignInPass);
        tvForgetPass = (TextView) findViewById(R.id.tvForgetPass);

        //是否显示密码
        findViewById(R.id.ivVisibility).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = !v.isSelected();
                v.setSelected(flag);

                int index = etSignInPass.getSelectionStart();//获取光标所在位置
                etSignInPass.setInputType(flag ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                etSignInPass.setSelection(index);
            }
        });
    }

    private void init() {
        initTitle(R.drawable.ic_back, getResources().getString(R.string.signin_title), getResources().getString(R.string.register_btn_register));
    }

    @Override
    protected void clickRightView(View v) {
        // Taps on the title's right-hand view, which carries the register label, open the
        // registration screen.
        RouteManager.getInstance().toRegisterActivity(this);
    }

    private void setListener() {
        findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSignIn = detectionInfo();
                if (isSignIn) {
                    SignInEngine signInEngine = new SignInEngine(getRequestTag());
                    signInEngine.setParams(etPhoneNum.getText().toString().trim(), EncryptUtils.md5(etSignInPass.getText().toString()));
                    signInEngine.sendRequest();
                    // The dialog is dismissed in onEventMainThread when this screen's result
                    // arrives.
                    showLoading("正在登录...");
                }
            }
        });

        //忘记密码
        tvForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteManager.getInstance().toForgetPassActivity(SignInActivity.this, ForgetPassActivity.Type.forgetPass);
            }
        });
    }

    //检测账号密码
    private boolean detectionInfo() {
        // Same ordered checks as registration but without the code field; the first failing check
        // shows its toast and the method returns false.
        boolean isValid = false;
        String phoneNumber = etPhoneNum.getText().toString().trim();
        String password = etSignInPass.getText().toString().trim();
        int length = password.length();

        if ("".equals(phoneNumber)) {
            showToast("请输入手机号");
        } else if (!ValidateUtil.validatePhoneNumber(phoneNumber)){
            showToast("请正确输入手机号");
        } else if ("".equals(password)) {
            showToast("请输入密码");
        } else if (length < 6) {
            showToast("密码不少于6位");
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            switch (event.type) {
                case GET_SIGNIN_SUCCESS://登录成功
                    // A success whose payload isn't a UserModel is ignored and shows no toast.
                    if (event.data instanceof UserModel) {
                        UserManager.getInstance().save((UserModel) event.data);
                        DeviceTokenEngine engine = new DeviceTokenEngine(getRequestTag());
                        // Uses the id of the user just saved, so the save must come first.
                        engine.setParams("1", Constants.device_token, UserManager.getInstance().getUserModel().getId());
                        Log.e("LLL","Constants.device_token"+Constants.device_token);
                        engine.sendRequest();
                    }
                    break;
                case GET_SIGNIN_FAILURE://登录失败
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(LoginEvent event) {
        // Closes only on a logged-in event; a logout leaves this screen open.
        if (event.isLogin) {
            finish();
        }
    }
}
