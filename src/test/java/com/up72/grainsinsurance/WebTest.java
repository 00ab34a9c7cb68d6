/*
 * Robolectric tests of the app's web screens: WebViewActivity, NewWebActivity, the logistics and
 * depart tab pages inside MainActivity, and the pay result screen. A test plays the page by
 * feeding urls to the view's WebViewClient through page(), which also keeps the shadow history as
 * a real WebView would. What the app did is then read from the last loaded url, the next started
 * intent, toasts, the signed-in UserModel, or the stub server's record of uploads and pay orders.
 * Replies to the page arrive as javascript: urls and are awaited with callback(); pickers are
 * answered by pick().
 */
package com.up72.grainsinsurance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.up72.grainsinsurance.activity.MainActivity;
import com.up72.grainsinsurance.activity.NewWebActivity;
import com.up72.grainsinsurance.activity.WebViewActivity;
import com.up72.grainsinsurance.fragment.BaseFragment;
import com.up72.grainsinsurance.fragment.CenterFragment;
import com.up72.grainsinsurance.fragment.DepartFragment;
import com.up72.grainsinsurance.fragment.HomeFragment;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.UserModel;
import com.up72.grainsinsurance.wxapi.WXPayEntryActivity;
import com.up72.library.picture.PictureSelectActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class WebTest extends AppTest {

    /**
     * Fixed bytes written as every picked image; uploaded data is compared against them byte for
     * byte.
     */
    private static final byte[] IMAGE = {(byte) 0xff, (byte) 0xd8, 1, 2};
    /**
     * Tail of a share command's JSON, so each test can prefix its own client and, if wanted, a
     * title.
     */
    private static final String LINK = "\"linkUrl\":\"https://s.example/p\"}";
    /**
     * Its file name matches the stub server data file that assertOpensDownload compares the
     * download with.
     */
    private static final String FILE = "https://f.example/files/banner-home-1.png";

    @Test
    public void webViewActivityLoadsItsPageSharesAndUploadsAPickedImage() throws Exception {
        signedIn("1");
        // The year row on the me tab must start WebViewActivity with a url extra, and that url is
        // the first one the activity loads.
        Intent intent = openFromMeTab(startMain(), R.id.trYear);
        WebViewActivity activity = start(WebViewActivity.class, intent);
        WebView view = webView(activity);
        assertEquals(intent.getStringExtra("url"), last(view));
        // The command has no title, so the share subject falls back to a fixed default; the qq
        // share in another test supplies its own title.
        page(view, "share:{\"client\":\"wx\"," + LINK);
        assertShared(activity, "粮贸保险");

        // Both permissions are granted first so uploadImage can go straight on to starting the
        // picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        activity.uploadImage();
        pick(activity, "car.jpg");
        // The callback argument is a JSON string literal holding the server path; removing
        // /uploads/ gives the key the stub server stored the bytes under.
        String path = (String) new JSONTokener(callback(view, "uploadImgCallback")).nextValue();
        assertArrayEquals(IMAGE, server.uploads().get(path.replace("/uploads/", "")));
    }

    @Test
    public void webViewActivityBackAndJsBridge() throws Exception {
        UserModel saved = signedIn("1");
        String id = saved.getId();
        MainActivity main = startMain();
        waitFor(() -> UserManager.getInstance().getUserModel() != saved); // its refresh signs in, which closes a web page
        // false for BACK_CLOSE_ACTIVITY, so back first steps through the page history.
        WebViewActivity activity = startWeb(false);
        WebView view = webView(activity);
        page(view, "https://www.insureportal.example/b");
        pressBack(activity);
        assertEquals("https://www.insureportal.example/a", view.getUrl());
        activity.downloadFile(FILE);
        assertOpensDownload(activity);
        assertTrue(activity.checkNetwork());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(activity.checkNetwork());
        assertFalse(activity.isFinishing());
        // Compare getWebAppBack("1") further down, which, with the main screen on another tab,
        // also returns that screen to HomeFragment.
        activity.getWebAppBack("2");
        pressBack(activity);
        assertTrue(activity.isFinishing());

        activity = startWeb(false);
        activity.closeWebView();
        assertTrue(activity.isFinishing());
        // modifyMyInfo updates the user held by UserManager; the two names are checked joined.
        activity.modifyMyInfo("粮商公司", "张三");
        UserModel user = UserManager.getInstance().getUserModel();
        assertEquals("粮商公司张三", user.getCompanyName() + user.getRealName());
        activity.carEnsureJS();
        activity.yearEnsureJS();
        activity.billRecorderJS();
        // Popped latest first: billRecorderJS gives mybill, yearEnsureJS flages=2 and carEnsureJS
        // flages=1, each url ending with the saved user's id.
        for (String page : new String[]{"mybill", "pageOrder&flages=2", "pageOrder&flages=1"}) { // latest first
            assertTrue(nextStarted(activity).getStringExtra("url").endsWith("method=" + page + "&userId=" + id));
        }
        // These bridge calls switch tabs of the MainActivity started earlier, not anything inside
        // the web activity.
        activity.toCenterPage();
        idle();
        assertTrue(current(main) instanceof CenterFragment);
        activity.toIndexPage();
        idle();
        assertTrue(current(main) instanceof HomeFragment);

        activity = startWeb(false);
        // With mode "1" and the main screen on the me tab, back both returns the main screen to
        // HomeFragment and finishes the web activity.
        activity.getWebAppBack("1");
        tab(main, 3);
        pressBack(activity);
        assertTrue(current(main) instanceof HomeFragment);
        assertTrue(activity.isFinishing());
        // With BACK_CLOSE_ACTIVITY true, back finishes even after a second page has entered the
        // history.
        activity = startWeb(true);
        page(webView(activity), "https://www.insureportal.example/b");
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newWebActivityLoadsItsPageAndUploadsAPickedImage() throws Exception {
        signedIn("1");
        Intent intent = openFromMeTab(startMain(), R.id.trRecorder);
        NewWebActivity activity = start(NewWebActivity.class, intent);
        WebView view = webView(activity);
        assertEquals(intent.getStringExtra(NewWebActivity.WEB_URL), last(view));
        // The app echoes the command's id in uploadCallback, together with the image mode (png for
        // licence.png here) and the uploaded url.
        page(view, "upload:{\"id\":\"licence\"}");
        pick(activity, "licence.png");
        JSONObject result = new JSONObject(callback(view, "uploadCallback"));
        assertEquals("licence png", result.getString("id") + " " + result.getString("imageMode"));
        // imgUrl is absolute on the local stub server; removing the host, port and /uploads/
        // leaves the storage key.
        String url = result.getString("imgUrl").replace("http://127.0.0.1:" + server.getPort() + "/uploads/", "");
        assertArrayEquals(IMAGE, server.uploads().get(url));
    }

    @Test
    public void newWebActivityHistoryAndSchemeCommands() throws Exception {
        signedIn("1");
        MainActivity main = startMain();
        NewWebActivity activity = startNewWeb();
        WebView view = webView(activity);
        // Pages whose url carries noHistory=true are loaded but not returned to: goback from d
        // lands on b, skipping both c and d.
        page(view, "https://www.insurance-portal.example/b");
        page(view, "https://www.insurance-portal.example/c?noHistory=true");
        page(view, "https://www.insurance-portal.example/d?x=1&noHistory=true");
        page(view, "goback:{}");
        assertEquals("https://www.insurance-portal.example/b", last(view));
        // One more back returns to the start page a.
        pressBack(activity);
        assertEquals("https://www.insurance-portal.example/a", last(view));
        page(view, "share:{\"client\":\"qq\",\"title\":\"年度保险\"," + LINK);
        assertShared(activity, "年度保险");
        page(view, "downloadfile:{\"url\":\"" + FILE + "\"}");
        assertOpensDownload(activity);
        page(view, "weixin://pay?id=1"); // Robolectric starts even an intent no activity takes
        assertEquals("weixin://pay?id=1", nextStarted(activity).getDataString());
        shadowOf(activity.getApplication()).checkActivities(true); // now it throws, as without WeChat
        page(view, "weixin://pay?id=1");
        assertEquals("未检测到微信客户端，请安装后重试。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        shadowOf(activity.getApplication()).checkActivities(false);
        assertFalse(activity.isFinishing());
        // clearhistory empties the history, so the next back finishes instead of going back.
        page(view, "clearhistory:{}");
        pressBack(activity);
        assertTrue(activity.isFinishing());
        // The tab commands still reach MainActivity's tabs after this web activity has finished.
        page(view, "todepartpage:{}");
        assertTrue(current(main) instanceof DepartFragment);
        page(view, "tocenterpage:{}");
        assertTrue(current(main) instanceof CenterFragment);
        page(view, "toindexpage:{}");
        assertTrue(current(main) instanceof HomeFragment);

        activity = startNewWeb();
        // modifymyinfo also sets userType, and it closes the page.
        page(webView(activity), "modifymyinfo:{\"companyName\":\"粮商公司\",\"realName\":\"张三\",\"userType\":\"2\"}");
        UserModel user = UserManager.getInstance().getUserModel();
        assertEquals("粮商公司张三2", user.getCompanyName() + user.getRealName() + user.getUserType());
        assertTrue(activity.isFinishing());
        activity = startNewWeb();
        // On this order page the ivBack button is shown and back finishes at once.
        page(webView(activity), "https://www.insurance-portal.example/pays/paymentinterface/getViewOrderInfo.html?id=1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBack).getVisibility());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logisticsAndDepartTabsLoadTheUsersPagesAndOpenTheirLinks() {
        String id = signedIn("1").getId();
        MainActivity main = startMain();
        WebView logistics = tab(main, 1);
        // The logistics tab loads the index method with the signed-in user's id, including the
        // double slash after the host exactly as loaded.
        assertEquals("https://www.grains.example//jsp/mn/circle/do.jsp?method=index&userId=" + id, last(logistics));
        String release = "https://www.grains.example//jsp/mn/circle/do.jsp?method=release&userId=" + id;
        // A same-site link such as release opens in a NewWebActivity instead of inside the tab.
        page(logistics, release);
        assertEquals(release, nextStarted(main).getStringExtra(NewWebActivity.WEB_URL));
        page(logistics, "share:{\"client\":\"pyq\"," + LINK);
        assertShared(main, "粮贸保险");
        WebView depart = tab(main, 2);
        assertEquals("https://app.example//jsp/mn/startcar/do.jsp?method=page&flages=1&userId=" + id + "&topFlages=1",
                last(depart));
        ((DepartFragment) shadowOf(depart).getJavascriptInterface("android")).toCenterPage();
        idle();
        assertTrue(current(main) instanceof CenterFragment);
    }

    @Test
    public void tabPagesGoBackInsideThePageAndDepartKeepsACarRecordPage() {
        // The controller is kept so the activity can be paused and resumed below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        WebView logistics = tab(main, 1);
        String index = last(logistics);
        page(logistics, "https://www.grains.example/news/1");
        // Back inside a tab page goes back within that page and does not leave the app.
        pressBack(main);
        assertEquals(index, logistics.getUrl());
        assertFalse(main.isFinishing());

        WebView depart = tab(main, 2);
        String home = last(depart);
        String record = "https://app.example//jsp/mn/startcar/do.jsp?method=carRecord&id=1";
        page(depart, record);
        // On resume the depart tab keeps a carRecord page but reloads its home page after any
        // other page.
        controller.pause().resume();
        assertEquals(record, last(depart));
        page(depart, "https://app.example/other");
        controller.pause().resume();
        assertEquals(home, last(depart));
        ((DepartFragment) shadowOf(depart).getJavascriptInterface("android")).getWebAppBack("1");
        pressBack(main);
        assertEquals("再点一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void weChatPaySendsASignedRequestAndASuccessLoadsTheReturnPage() throws Exception {
        signedIn("1");
        NewWebActivity activity = start(NewWebActivity.class, openFromMeTab(startMain(), R.id.trRecorder));
        // The real api is kept so it can be put back before the pay result screen runs.
        IWXAPI real = GrainsApplication.api;
        final List<BaseReq> sent = new ArrayList<>();
        // The fake only records each request it is asked to send.
        GrainsApplication.api = new IWXAPI() {
            public boolean registerApp(String appId) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                return sent.add(req);
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
        // The wxpay command goes through the stub server, which keeps the pay order under the
        // prepay id it returns.
        page(webView(activity), "wxpay:{\"orderId\":\"NO1\",\"goodsPrice\":\"0.01\",\"returnUrl\":\"paid.jsp\"}");
        waitFor(() -> !sent.isEmpty());
        PayReq req = (PayReq) sent.get(0);
        assertEquals("NO1", server.payOrders().get(req.prepayId).get("orderNo"));
        // The sign must equal StubServer.md5 of the fields in key order with the key appended.
        assertEquals(StubServer.md5("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=Sign=WXPay&partnerid="
                + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp + "&key=YOUR_WX_API_KEY"), req.sign);

        GrainsApplication.api = real;
        assertTrue(start(WXPayEntryActivity.class, payResult(0)).isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("https://www.insurance-app.example/paid.jsp", last(webView(activity)));
    }

    @Test
    public void cancelledOrFailedPayIsToldAndChangesNothing() {
        NewWebActivity activity = startNewWeb();
        // Codes -2 and -1 give the cancel and fail toasts and leave the open page where it was.
        assertTrue(start(WXPayEntryActivity.class, payResult(-2)).isFinishing());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertTrue(start(WXPayEntryActivity.class, payResult(-1)).isFinishing());
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("https://www.insurance-portal.example/a", last(webView(activity)));
    }

    @Test
    public void pagesOfOtherSitesOpenInTheBrowserAwayFromTheJsBridge() {
        MainActivity main = startMain();
        WebViewActivity web = startWeb(false);
        NewWebActivity newWeb = startNewWeb();
        // hosts[i] is the activity expected to start the browser for views[i]; both tab views live
        // in main.
        Activity[] hosts = {main, main, web, newWeb};
        WebView[] views = {tab(main, 1), tab(main, 2), webView(web), webView(newWeb)};
        String other = "https://other.example/page";
        for (int i = 0; i < views.length; i++) {
            String shown = last(views[i]);
            // A url of another site is not loaded in place: the last loaded url stays the same and
            // the started intent carries the url as its data.
            page(views[i], other);
            assertEquals(shown, last(views[i]));
            assertEquals(other, nextStarted(hosts[i]).getDataString());
        }
    }

    @Test
    public void aPageThatLoadsAfterAFailedOneIsShown() {
        WebView view = webView(startWeb(false));
        WebViewClient client = shadowOf(view).getWebViewClient();
        String url = "https://www.insureportal.example/b";
        // An error hides the view even after its page finishes; a later clean start and finish of
        // the same url shows it again.
        client.onPageStarted(view, url, null);
        client.onReceivedError(view, -2, "failed", url);
        client.onPageFinished(view, url);
        assertEquals(View.GONE, view.getVisibility());
        client.onPageStarted(view, url, null);
        client.onPageFinished(view, url);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void twoMainScreensKeepTheirOwnTabViewsAndRequests() throws Exception {
        // Two live MainActivity instances: signing in after both started must still refresh the
        // first one's tab pages on resume, and each screen's home fragment must get its own
        // request tag.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        WebView logistics = tab(first.get(), 1);
        WebView depart = tab(first.get(), 2);
        MainActivity second = startMain();
        tab(second, 1);
        tab(second, 2);
        String id = signedIn("1").getId();
        first.pause().resume();
        assertTrue(last(logistics).endsWith("method=index&userId=" + id));
        assertTrue(last(depart).endsWith("userId=" + id + "&topFlages=1"));
        // getRequestTag is read by reflection from BaseFragment.
        Method tag = BaseFragment.class.getDeclaredMethod("getRequestTag");
        tag.setAccessible(true);
        assertNotEquals(tag.invoke(home(first.get())), tag.invoke(home(second)));
    }

    /**
     * Builds the intent WXPayEntryActivity reads as a pay response: response type 5 and the given
     * error code.
     */
    private static Intent payResult(int code) {
        return new Intent().putExtra(BaseResp.EXTRA_TYPE, 5).putExtra(BaseResp.EXTRA_ERR_CODE, code);
    }

    /**
     * Shows the me tab, clicks the row with the given id and returns the intent that row started.
     */
    private static Intent openFromMeTab(MainActivity main, int row) {
        tab(main, 3);
        click(main, row);
        return nextStarted(main);
    }

    /**
     * WebViewActivity reads the page from the url extra and its back behaviour from
     * BACK_CLOSE_ACTIVITY.
     */
    private static WebViewActivity startWeb(boolean backClose) {
        return start(WebViewActivity.class,
                new Intent().putExtra("url", "https://www.insureportal.example/a").putExtra("BACK_CLOSE_ACTIVITY", backClose));
    }

    private static NewWebActivity startNewWeb() {
        return start(NewWebActivity.class, new Intent().putExtra(NewWebActivity.WEB_URL, "https://www.insurance-portal.example/a"));
    }

    /**
     * Clicks a tab and returns the webView inside the fragment that is visible afterwards.
     */
    private static WebView tab(MainActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(index).performClick();
        idle();
        return (WebView) current(main).getView().findViewById(R.id.webView);
    }

    private static Fragment current(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * The first fragment in the manager's list, used here as each screen's home fragment.
     */
    private static Fragment home(MainActivity main) {
        return main.getSupportFragmentManager().getFragments().get(0);
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    /**
     * The shadow records loads separately from history; page() adds history entries itself.
     */
    private static String last(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The page opens the url as a tapped link does; what the app loads enters the history. */
    private static void page(WebView view, String url) {
        // An empty history first gets the page already shown, so a later back has somewhere to go.
        if (view.copyBackForwardList().getSize() == 0) {
            shadowOf(view).pushEntryToHistory(last(view));
        }
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        idle();
        // Only a url the app really loaded enters the history; commands and links sent elsewhere
        // leave it as it was.
        if (url.equals(last(view))) {
            shadowOf(view).pushEntryToHistory(url);
        }
    }

    /** Waits for the app to call the page's function; returns the argument. */
    private static String callback(WebView view, String function) throws Exception {
        String prefix = "javascript:" + function + "(";
        // The reply is loaded as javascript:function(arg); the argument is the text between the
        // opening parenthesis and the last character.
        waitFor(() -> last(view).startsWith(prefix));
        return last(view).substring(prefix.length(), last(view).length() - 1);
    }

    private static void assertShared(Activity activity, String title) {
        Intent share = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(title, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("粮贸保险，为粮食贸易保驾护航\nhttps://s.example/p", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The picker was started for a result; it hands back a picked image file. */
    private static void pick(Activity activity, String name) throws Exception {
        // The picker must have been started for a result; the reply carries the file path under
        // IMAGE_PATH, the extra PictureSelectActivity returns.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectActivity.class.getName(), picker.getComponent().getClassName());
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), IMAGE);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("IMAGE_PATH", file.getPath()));
    }

    /** The server's file is downloaded and handed to a viewer. */
    private static void assertOpensDownload(Activity activity) throws Exception {
        // The viewer starts only after the download completes, so this waits for the intent before
        // popping it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The opened file must equal the stub server's data file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/banner-home-1.png")),
                Files.readAllBytes(Paths.get(open.getData().getPath())));
    }
}
