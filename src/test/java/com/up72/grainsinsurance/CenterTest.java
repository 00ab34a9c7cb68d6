/*
 * Covers the Me tab, settings, head image upload, version check and downloads, the suggestion form
 * and the plain content screens. The rows in GATED act in three ways: signed in and online, they
 * open a page carrying the user id; offline, they toast and start nothing; signed out, they start
 * sign-in. The stub server outlives each test, so the @After method writes the version record
 * back, and edits made by the update tests do not leak into later ones. Helpers click, take the
 * started intent, and can start that intent as a real activity, so one test can walk down several
 * screens.
 */
package com.up72.grainsinsurance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.*;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.up72.grainsinsurance.activity.*;
import com.up72.grainsinsurance.event.DownloadEvent;
import com.up72.grainsinsurance.manager.*;
import com.up72.grainsinsurance.model.UserModel;
import com.up72.grainsinsurance.util.Constants;
import com.up72.library.picture.PictureSelectActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.*;

public class CenterTest extends AppTest {

    /**
     * The Me-tab views whose taps depend on the network and sign-in state; the two Me-tab tests
     * loop over all of them.
     */
    private static final int[] GATED = {R.id.ivHead, R.id.trMyInfo, R.id.trYear, R.id.trNoGuarantee, R.id.trDczrx,
            R.id.trPersonInsurance, R.id.trMyIntegral, R.id.trMoney, R.id.trRecorder, R.id.trInviteFriends,
            R.id.trQrCode, R.id.trSubAcount, R.id.trBankCard, R.id.apply, R.id.trPartner, R.id.linPartner,
            R.id.tvInformation};

    /** The server outlives a test: put its version record back. */
    @After
    public void currentVersion() {
        // Restores the values the other tests rely on: version "1", an optional update, and the
        // default download path.
        server.version().put("versionNo", "1");
        server.version().put("mustUpdate", "false");
        server.version().put("appUrl", "/files/grains.apk");
    }

    @Test
    public void meTabShowsTheUserAndItsRowsOpenTheirPages() throws Exception {
        UserModel user = signedIn("0");
        Map<String, String> record = server.user(user.getUserName());
        record.put("companyName", "丰收粮贸");
        record.put("realName", "张三");
        record.put("auditStatus", "2");
        record.put("yearOrder", "7");
        // The head image is served by the stub server itself.
        record.put("headImg", "http://127.0.0.1:" + server.getPort() + "/files/banner-home-1.png");
        MainActivity main = meTab();
        // The profile arrives from a server refresh, so the text is polled.
        waitForText(main, R.id.tvYearOrder, "7");
        waitForText(main, R.id.tvCompanyName, "丰收粮贸");
        assertEquals(user.getUserName(), text(main, R.id.tvPhoneNumber));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivAuth).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.trSubAcount).getVisibility());
        waitFor(() -> { // the 64 x 32 picture comes through Glide cut to a circle
            Drawable head = ((ImageView) main.findViewById(R.id.ivHead)).getDrawable();
            // While Glide cross-fades, the view holds a TransitionDrawable whose layer 1 is the
            // loaded image, so that layer is checked.
            head = head instanceof TransitionDrawable ? ((TransitionDrawable) head).getDrawable(1).getCurrent() : head;
            // A 64 x 32 source ending at 32 x 32 shows the circle crop used the shorter side.
            return head instanceof GlideBitmapDrawable && head.getIntrinsicWidth() == 32 && head.getIntrinsicHeight() == 32;
        });
        for (int id : GATED) {
            Intent intent = clickAndNext(main, id);
            // A missing extra concatenates as "null", so either extra can carry the id. ivHead and
            // tvInformation are exempt.
            assertTrue(id == R.id.ivHead || id == R.id.tvInformation
                    || (intent.getStringExtra("url") + intent.getStringExtra("WEB_URL")).contains("userId=" + user.getId()));
        }
    }

    @Test
    public void offlineOrSignedOutTheRowsAndSettingsRefuse() throws Exception {
        // A user of type "2" with only a real name: the company line shows that name with the
        // personal suffix, and the auth badge stays hidden.
        server.user(signedIn("2").getUserName()).put("realName", "李四");
        MainActivity main = meTab();
        waitForText(main, R.id.tvCompanyName, "李四（个人）");
        assertEquals(View.GONE, main.findViewById(R.id.ivAuth).getVisibility());
        // With no active network, every gated row refuses.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int id : GATED) {
            // Offline, each gated row starts nothing and toasts the no-network message.
            assertNull(clickAndNext(main, id));
            assertEquals("未连接网络", toast());
        }
        // Signing out clears the header to its placeholders once the main looper runs.
        UserManager.getInstance().logout();
        idle();
        assertEquals("**", text(main, R.id.tvYearOrder));
        assertEquals("", text(main, R.id.tvCompanyName) + text(main, R.id.tvPhoneNumber));
        // The network is still off here, yet the rows start sign-in, so the sign-in check comes
        // before the network check.
        for (int id : GATED) {
            assertOpens(SignInActivity.class, main, id);
            assertEquals("请登录", toast());
        }
        // Contact us needs neither a sign-in nor a network.
        assertOpens(ContactUsActivity.class, main, R.id.trContactUs);
        Activity setting = open(main, R.id.trSetting);
        assertEquals(View.INVISIBLE, setting.findViewById(R.id.btnExit).getVisibility());
        for (int id : new int[]{R.id.layUpdateVersion, R.id.laySuggest}) {
            // Clears earlier toasts, so the check sees the toast from this click and not an
            // identical one left by the loops above.
            ShadowToast.reset();
            assertNull(clickAndNext(setting, id));
            assertEquals("未连接网络", toast());
        }
    }

    @Test
    public void aPickedHeadImageIsUploadedAndSaved() throws Exception {
        UserModel user = signedIn("1");
        MainActivity main = meTab();
        click(main, R.id.ivHead);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(16154, picker.requestCode);
        File image = new File(main.getFilesDir(), "head.jpg");
        // Arbitrary bytes; the stub's stored upload is compared byte for byte.
        Files.write(image.toPath(), "jpeg".getBytes());
        // Hands the activity a result as the picture picker would, with the saved file's path.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(PictureSelectActivity.EXTRA_IMAGE_PATH, image.getPath()));
        waitForToast("修改成功");
        String headImg = UserManager.getInstance().getUserModel().getHeadImg();
        assertEquals(headImg, server.user(user.getUserName()).get("headImg"));
        // The upload is stored under the file name after the last slash of the new head image URL.
        assertArrayEquals("jpeg".getBytes(), server.uploads().get(headImg.substring(headImg.lastIndexOf('/') + 1)));
    }

    @Test
    public void settingsCheckVersionOpenScreensClearCacheAndSignOut() throws Exception {
        signedIn("0");
        Activity setting = open(meTab(), R.id.trSetting);
        assertEquals("1.0", text(setting, R.id.tvVersionName));
        click(setting, R.id.layUpdateVersion);
        // The server's versionNo "1" counts as current, so only a toast appears.
        waitForToast("已经是最新版本啦");
        server.version().put("versionNo", "2");
        click(setting, R.id.layUpdateVersion);
        // A higher server version brings an update dialog. Without mustUpdate it keeps its
        // negative "ignore" button.
        AlertDialog dialog = waitForDialog();
        assertEquals("忽略", "" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertOpens(SuggestionActivity.class, setting, R.id.laySuggest);
        assertOpens(AboutUsActivity.class, setting, R.id.layAboutUs);
        assertOpens(SystemNoticeActivity.class, setting, R.id.laySystemNotice);
        // Settings opens the agreement with isFlag true; the default of false catches a missing
        // extra.
        assertTrue(assertOpens(AgreementUseActivity.class, setting, R.id.tvAgreement).getBooleanExtra("isFlag", false));
        assertEquals(ForgetPassActivity.Type.modifyPass,
                assertOpens(ForgetPassActivity.class, setting, R.id.layModifyPass).getSerializableExtra("Type"));
        // Four WebView cache files in the database, cache and files directories. Clearing the
        // cache must delete every one.
        File[] cache = {setting.getDatabasePath("webview.db"), setting.getDatabasePath("webviewCache.db"),
                new File(setting.getCacheDir(), "webviewCacheChromium/a"), new File(setting.getFilesDir(), "webviewCache/b")};
        for (File file : cache) {
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        click(setting, R.id.layClearCache);
        for (File file : cache) {
            assertFalse(file.getPath(), file.exists());
        }
        // The exit button, shown when signed in, signs out, starts sign-in and closes settings.
        assertOpens(SignInActivity.class, setting, R.id.btnExit);
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void aForcedUpdateAtStartAndAPdfDownloadAndOpen() throws Exception {
        // The uploads map is what the stub serves under /uploads; the version record points the
        // app at the apk stored there.
        server.uploads().put("grains-2.apk", "apk".getBytes());
        server.uploads().put("policy.pdf", "%PDF".getBytes());
        server.version().put("versionNo", "2");
        server.version().put("mustUpdate", "true");
        server.version().put("appUrl", "/uploads/grains-2.apk");
        MainActivity main = startMain();
        AlertDialog dialog = waitForDialog();
        // A forced update hides the ignore button.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // Registers in its constructor, on the EventBus instance that @Before reset.
        Downloads downloads = new Downloads();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        opened(main, "apk");
        // Download states can repeat, so they are compared as distinct values in first-seen order.
        assertEquals("[1, 2, 3]", new LinkedHashSet<>(downloads.states).toString());

        main.startDownload("https://www.app.example/uploads/policy.pdf");
        assertEquals("application/pdf", opened(main, "%PDF").getType());
        downloads.states.clear();
        main.startDownload("https://www.app.example/uploads/missing.pdf");
        waitForToast("下载失败");
        // Compared as a raw list: a missing file posts exactly these two states.
        assertEquals("[1, 4]", downloads.states.toString());
        // A local path that does not exist toasts and starts no viewer.
        RouteManager.getInstance().toPDFView(main, main.getFilesDir() + "/none.pdf");
        assertEquals("文件不存在", toast());
        assertNull(nextStarted(main));
    }

    @Test
    public void suggestionChecksItsTextAndSendsIt() throws Exception {
        signedIn("0");
        Activity suggestion = open(open(meTab(), R.id.trSetting), R.id.laySuggest);
        EditText input = (EditText) suggestion.findViewById(R.id.etSuggestion);
        click(suggestion, R.id.btnSubmit);
        assertEquals("您还没说点什么呢", toast());
        // 256 copies of one character, one past the 255-character limit.
        input.setText(new String(new char[256]).replace('\0', '粮'));
        click(suggestion, R.id.btnSubmit);
        assertEquals("字数不能超过255个字", toast());
        // The submitted text reaches the server with the line break removed.
        input.setText("希望增加\n仓储险说明");
        click(suggestion, R.id.btnSubmit);
        waitForToast("提交成功，感谢您的反馈");
        assertTrue(suggestion.isFinishing());
        assertTrue(server.suggestions().contains("希望增加仓储险说明"));
    }

    @Test
    public void contentScreensShowWhatTheyWereGiven() throws Exception {
        // Each content screen fills its WebView through loadDataWithBaseURL; the text and the
        // title are checked.
        assertPage(AboutUsActivity.class, null, "关于我们", "面向粮食贸易的保险服务平台");
        assertPage(SystemNoticeActivity.class, null, "系统通知", "例行维护");
        assertPage(AgreementActivity.class, null, "用户协议", "欢迎注册");
        assertPage(AgreementUseActivity.class, null, "投保须知", "投保前请如实填写");
        assertPage(MiLiNewsActivity.class, new Intent().putExtra(Constants.MILI_NEWS, "<p>新闻</p>"), "资讯详情", "新闻");
        // ContactUsActivity starts from a null intent and loads its phone and hours from the
        // server.
        Activity contact = start(ContactUsActivity.class, null);
        waitForText(contact, R.id.tvTel, "400-000-0000");
        assertTrue(text(contact, R.id.tvContent).contains("客服时间"));
    }

    /**
     * Collects every DownloadEvent state in arrival order; the synchronized list takes posts from
     * background threads.
     */
    public static class Downloads {
        final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());

        Downloads() {
            EventBus.getDefault().register(this);
        }

        public void onEvent(DownloadEvent event) {
            states.add(event.state);
        }
    }

    private static MainActivity meTab() {
        MainActivity main = startMain();
        ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(3).performClick();
        idle();
        return main;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns null when the click started nothing.
     */
    private static Intent clickAndNext(Activity activity, int id) {
        click(activity, id);
        return nextStarted(activity);
    }

    private static Intent assertOpens(Class<?> cls, Activity from, int id) {
        Intent intent = clickAndNext(from, id);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Activity open(Activity from, int id) throws Exception {
        Intent intent = clickAndNext(from, id);
        // Starts the activity the click named, passing the same intent, so calls can be chained
        // screen after screen.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static void waitForText(Activity activity, int id, String expected) throws Exception {
        waitFor(() -> expected.equals(text(activity, id)));
    }

    private static AlertDialog waitForDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent opened(Activity main, String content) throws Exception {
        // peek leaves the intent queued, so nextStarted below still returns it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Reads the file behind the view intent's data URI to prove the downloaded bytes are the
        // ones served.
        assertEquals(content, new String(Files.readAllBytes(new File(view.getData().getPath()).toPath())));
        return view;
    }

    private static void assertPage(Class<? extends Activity> cls, Intent intent, String title, String content)
            throws Exception {
        Activity activity = start(cls, intent);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // Polls until the WebView has been given data, then checks both content and title.
        waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(content));
        assertEquals(title, text(activity, R.id.tvTitle));
    }
}
