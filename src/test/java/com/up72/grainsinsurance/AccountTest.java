/*
 * Signs in, registers, resets and modifies passwords, and signs out through the real screens, all
 * against the shared stub server from AppTest. Each test makes its own account with a new phone
 * number, so records left on the long-lived server never clash. The helpers type into fields,
 * click, and then take the next started intent off Robolectric's queue, so every check of a
 * started screen uses the intent from the click just before it. `refused` expects a toast and an
 * open screen after a bad submit. Its calls run in a chain, and each one fills one more field, so
 * their order decides which check fires.
 */
package com.up72.grainsinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;
import com.up72.grainsinsurance.activity.AgreementUseActivity;
import com.up72.grainsinsurance.activity.ForgetPassActivity;
import com.up72.grainsinsurance.activity.MainActivity;
import com.up72.grainsinsurance.activity.NewWebActivity;
import com.up72.grainsinsurance.activity.RegisterActivity;
import com.up72.grainsinsurance.activity.SettingActivity;
import com.up72.grainsinsurance.activity.SignInActivity;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.UserModel;
import com.up72.grainsinsurance.util.security.EncryptUtils;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * The stub stores passwords as this md5 digest. Screens are typed the plain "123456", and
     * server records are compared against PASS.
     */
    private static final String PASS = EncryptUtils.md5("123456");

    @Test
    public void signInSavesTheUserSendsTheDeviceTokenAndCloses() throws Exception {
        // The returned map is the account's server record. Later checks read its id, username,
        // device and password keys.
        Map<String, String> record = server.addUser(newPhone(), PASS);
        MainActivity main = startMain();
        // Signed out, the my-info row on the Me tab starts SignInActivity. That intent is replayed
        // here to open the screen.
        SignInActivity signIn = start(SignInActivity.class, fromMeTab(main, R.id.trMyInfo));
        type(signIn, R.id.etPhoneNum, record.get("username"));
        type(signIn, R.id.etSignInPass, "123456");
        click(signIn, R.id.btnSignIn);
        // The sign-in request answers in the background, so poll until the screen closes itself.
        waitFor(() -> signIn.isFinishing());
        assertEquals(record.get("id"), UserManager.getInstance().getUserModel().getId());
        // The device token upload is asynchronous too. Poll until the server record's "device"
        // field equals the registration id the push library reports locally.
        waitFor(() -> UmengRegistrar.getRegistrationId(signIn).equals(record.get("device")));
    }

    @Test
    public void signInChecksFieldsToastsARefusalTogglesThePasswordAndLinks() throws Exception {
        String phone = server.addUser(newPhone(), PASS).get("username");
        SignInActivity signIn = start(SignInActivity.class, intent(SignInActivity.class));
        // Each refused call leaves its field filled for the next one, so the checks step through:
        // phone empty, phone malformed, password empty, password too short.
        refused(signIn, R.id.btnSignIn, "请输入手机号", R.id.etPhoneNum, "");
        refused(signIn, R.id.btnSignIn, "请正确输入手机号", R.id.etPhoneNum, "12800000000");
        // A valid phone with the password field still empty brings up the password-missing toast.
        refused(signIn, R.id.btnSignIn, "请输入密码", R.id.etPhoneNum, phone);
        // Five characters is one short of the six-character minimum the toast states.
        refused(signIn, R.id.btnSignIn, "密码不少于6位", R.id.etSignInPass, "12345");
        // Well formed, but not this account's password, so the refusal comes from the server
        // rather than from the form.
        type(signIn, R.id.etSignInPass, "654321");
        click(signIn, R.id.btnSignIn);
        waitForToast("用户名或密码错误");
        // A failed sign-in saves no user and keeps the screen open.
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(signIn.isFinishing());

        EditText pass = (EditText) signIn.findViewById(R.id.etSignInPass);
        // Each tap of the eye icon flips the input type between visible and hidden password, so
        // two taps come back to the start.
        click(signIn, R.id.ivVisibility);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
        click(signIn, R.id.ivVisibility);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());

        click(signIn, R.id.tvSubTitle);
        assertStarted(RegisterActivity.class, signIn);
        click(signIn, R.id.tvForgetPass);
        // The forgot-password link tags ForgetPassActivity with the forgetPass type. Settings
        // opens the same screen with modifyPass instead.
        assertEquals(ForgetPassActivity.Type.forgetPass, nextStarted(signIn).getSerializableExtra("Type"));
    }

    @Test
    public void registerWithTheIssuedCodeAfterTheCountdown() throws Exception {
        RegisterActivity register = start(RegisterActivity.class, intent(RegisterActivity.class));
        String phone = newPhone();
        type(register, R.id.etPhoneNum, phone);
        // A sent code starts a countdown on the button: its label ends with the resend-in-seconds
        // suffix, and it stops taking clicks.
        click(register, R.id.btnSendIdentify);
        waitForToast("验证码已发送");
        View send = register.findViewById(R.id.btnSendIdentify);
        assertTrue(text(register, R.id.btnSendIdentify).endsWith("秒后重发"));
        assertFalse(send.isClickable());
        // Sixty seconds of virtual time on the paused main looper runs the whole countdown. After
        // it, the label changes and the button is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", text(register, R.id.btnSendIdentify));
        assertTrue(send.isClickable());

        type(register, R.id.etSignInPass, "123456");
        // lastCode gives the code the stub issued for this phone.
        type(register, R.id.etIdentify, server.lastCode(phone));
        // The register button stays disabled until the agreement box is ticked.
        assertFalse(register.findViewById(R.id.btnRegister).isEnabled());
        click(register, R.id.ckbAgreement);
        assertTrue(register.findViewById(R.id.btnRegister).isEnabled());
        click(register, R.id.btnRegister);
        waitForToast("注册成功");
        assertTrue(register.isFinishing());
        // The server receives the md5 of the typed password, not the plain text.
        assertEquals(PASS, server.user(phone).get("password"));
    }

    @Test
    public void registerChecksFieldsRefusesAWrongCodeAndShowsTheAgreement() throws Exception {
        RegisterActivity register = start(RegisterActivity.class, intent(RegisterActivity.class));
        // The send-code button checks the phone number on its own, before the agreement is ticked.
        refused(register, R.id.btnSendIdentify, "请正确填写手机号", R.id.etPhoneNum, "1390000");
        // Ticking the agreement first enables the register button, so the refusals below come from
        // the field checks.
        click(register, R.id.ckbAgreement);
        refused(register, R.id.btnRegister, "请填写手机号", R.id.etPhoneNum, "");
        refused(register, R.id.btnRegister, "请正确填写手机号", R.id.etPhoneNum, "12800000000");
        String phone = newPhone();
        // The phone is now valid, so the next missing field, the password, is reported.
        refused(register, R.id.btnRegister, "请填写密码", R.id.etPhoneNum, phone);
        refused(register, R.id.btnRegister, "密码不少于6位", R.id.etSignInPass, "12345");
        // The password is now valid, leaving only the verification code empty.
        refused(register, R.id.btnRegister, "请填写验证码", R.id.etSignInPass, "123456");
        // A well-formed code that the server did not issue.
        type(register, R.id.etIdentify, "000000");
        click(register, R.id.btnRegister);
        waitForToast("验证码错误");
        // A refused code creates no account.
        assertNull(server.user(phone));
        assertFalse(register.isFinishing());

        click(register, R.id.tvAgreement);
        Intent agreement = nextStarted(register);
        assertEquals(AgreementUseActivity.class.getName(), agreement.getComponent().getClassName());
        // The default of true makes this check fail if the extra is missing. The register screen
        // must pass false explicitly, while settings passes true.
        assertFalse(agreement.getBooleanExtra("isFlag", true));
    }

    @Test
    public void forgetPassResetsAndSettingsModifiesThePasswordWhenSignedIn() throws Exception {
        Map<String, String> record = server.addUser(newPhone(), PASS);
        SignInActivity signIn = start(SignInActivity.class, intent(SignInActivity.class));
        click(signIn, R.id.tvForgetPass);
        ForgetPassActivity forget = start(ForgetPassActivity.class, nextStarted(signIn));
        // Drives the whole code-and-submit flow on the reset screen.
        changePassword(forget, record.get("username"), "654321", "密码重置成功");
        // The check reads the map returned by addUser, so it passes only if that map shows the
        // server's update.
        assertEquals(EncryptUtils.md5("654321"), record.get("password"));

        SettingActivity settings = start(SettingActivity.class, intent(SettingActivity.class));
        // Signed out, the settings exit button is hidden.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.btnExit).getVisibility());
        // Modifying the password needs a signed-in user; without one, settings starts sign-in.
        click(settings, R.id.layModifyPass);
        assertStarted(SignInActivity.class, settings);
        // Saves a second account straight through UserManager, with no screens, so the next tap is
        // made signed in.
        UserModel user = signedIn("1");
        click(settings, R.id.layModifyPass);
        ForgetPassActivity modify = start(ForgetPassActivity.class, nextStarted(settings));
        changePassword(modify, user.getUserName(), "abcdef", "密码修改成功");
        assertEquals(EncryptUtils.md5("abcdef"), server.user(user.getUserName()).get("password"));
    }

    /**
     * Starting MainActivity with a saved login fetches the user again and replaces the model
     * object. Waiting for that swap keeps the refresh from landing after the sign-out.
     */
    @Test
    public void signOutFromSettings() throws Exception {
        UserModel user = signedIn("1");
        MainActivity main = startMain();
        waitFor(() -> UserManager.getInstance().getUserModel() != user);
        SettingActivity settings = start(SettingActivity.class, fromMeTab(main, R.id.trSetting));
        click(settings, R.id.btnExit);
        assertFalse(UserManager.getInstance().isLogin());
        assertStarted(SignInActivity.class, settings);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void startWithASavedLoginRefreshesTheUserAndAsksForTheProfile() throws Exception {
        // The real name is set on the server after the local save, so seeing it locally proves
        // that start-up fetched the user again.
        UserModel user = signedIn("");
        server.user(user.getUserName()).put("realName", "张三");
        MainActivity main = startMain();
        waitFor(() -> "张三".equals(UserManager.getInstance().getUserModel().getRealName()));
        // This account's user type makes start-up ask for the profile. The dialog's positive
        // button opens the profile page with the user's id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您的资料不完善，请先完善资料", title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent web = nextStarted(main);
        assertEquals(NewWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("WEB_URL").endsWith("method=perfect&userId=" + user.getId()));
    }

    @Test
    public void aPushMakesTheReturningAppSignInAgainAndARefusalSignsOut() throws Exception {
        UserModel user = signedIn("1");
        // The controller is kept so the test can send the app to the background and back.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> UserManager.getInstance().getUserModel() != user);
        // Registered after the start-up refresh, so only sign-in events from here on are counted.
        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        // A background and foreground cycle with no push first. It produces no sign-in event,
        // which the size check below relies on.
        controller.pause().stop().restart();
        UMessage custom = new UMessage();
        custom.custom = "password";
        PushAgent push = ((GrainsApplication) main.getApplication()).mPushAgent;
        // A custom message with "password" flags the app. The next return to the foreground signs
        // in again with the stored password.
        push.receive(custom);
        idle();
        controller.pause().stop().restart();
        waitFor(() -> answers.types.contains(DataEvent.Type.GET_SIGNIN_SUCCESS));
        // Exactly one sign-in event: the cycle before the push added none.
        assertEquals(1, answers.types.size());
        assertTrue(UserManager.getInstance().isLogin());

        // With the server's password changed, the next silent sign-in is refused. That refusal
        // toasts, signs out, and shows a dialog whose positive button starts sign-in.
        server.user(user.getUserName()).put("password", EncryptUtils.md5("654321"));
        push.receive(custom);
        idle();
        controller.pause().stop().restart();
        waitForToast("密码已修改，请重新登录");
        assertFalse(UserManager.getInstance().isLogin());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("账户密码修改，请重新登录", title(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertStarted(SignInActivity.class, main);

        // A message with builder_id 1 and a title is shown as a notification. The check finds it
        // under id 1, drawn with the notification_view layout.
        UMessage shown = new UMessage();
        shown.builder_id = 1;
        shown.title = "通知";
        push.receive(shown);
        ShadowNotificationManager notes = shadowOf((NotificationManager)
                main.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(R.layout.notification_view, notes.getNotification(1).contentView.getLayoutId());
    }

    /**
     * A greenrobot EventBus subscriber, found through the onEvent method name, that keeps only
     * GET_SIGNIN* event types. The copy-on-write list lets waitFor read it while posts arrive from
     * other threads.
     */
    public static class Answers {
        final List<DataEvent.Type> types = new CopyOnWriteArrayList<>();

        public void onEvent(DataEvent event) {
            if (event.type.name().startsWith("GET_SIGNIN")) {
                types.add(event.type);
            }
        }
    }

    /**
     * Consumes the next started intent, so a second call needs a second start.
     */
    private static void assertStarted(Class<?> cls, Activity activity) {
        assertEquals(cls.getName(), nextStarted(activity).getComponent().getClassName());
    }

    private static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * Taps the fourth tab, the Me tab, then the given row, and returns the intent that row
     * started.
     */
    private static Intent fromMeTab(MainActivity main, int row) {
        ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(3).performClick();
        idle();
        click(main, row);
        return nextStarted(main);
    }

    /**
     * Sets the text only, with no focus or key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The screen toasts the message and stays. */
    private static void refused(Activity activity, int button, String toast, int field, String text) {
        type(activity, field, text);
        click(activity, button);
        // Reads the latest toast right after the click, because the field checks toast on the main
        // thread without any request.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Works for both the reset and the modify variants of ForgetPassActivity; only the final toast
     * differs.
     */
    private static void changePassword(ForgetPassActivity screen, String phone, String password, String done)
            throws Exception {
        type(screen, R.id.etPhoneNum, phone);
        click(screen, R.id.btnSendIdentify);
        waitForToast("验证码已发送");
        // The send button locks for the countdown here as on the register screen.
        assertFalse(screen.findViewById(R.id.btnSendIdentify).isClickable());
        type(screen, R.id.etIdentify, server.lastCode(phone));
        type(screen, R.id.etSignInPass, password);
        click(screen, R.id.btnSubmit);
        waitForToast(done);
        assertTrue(screen.isFinishing());
    }

    private static String title(AlertDialog dialog) {
        // Reads the dialog title from its alertTitle text view.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }
}
