/*
 * Exercises the home tab's banner and news ticker, its tiles, the insurance list screens, and the
 * portal routes of RouteManager. A portal page is checked by the NewWebActivity intent it starts,
 * whose URL must end with "/jsp/mn/" plus the page and the user id. Signed out, every tile, row
 * and route starts SignInActivity. Signed in with this suite's profile-less account, some order
 * pages send the user to the profile page instead, while the "my" pages and some tiles do not.
 * RecyclerView rows are found by laying the list out at a fixed size and matching either a
 * position or the text of its tvContent.
 */
package com.up72.grainsinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.up72.grainsinsurance.activity.CargoInsuranceActivity;
import com.up72.grainsinsurance.activity.FullInsuranceActivity;
import com.up72.grainsinsurance.activity.LogisticsResponsibilityActivity;
import com.up72.grainsinsurance.activity.MainActivity;
import com.up72.grainsinsurance.activity.MiLiNewsActivity;
import com.up72.grainsinsurance.activity.NewWebActivity;
import com.up72.grainsinsurance.activity.SignInActivity;
import com.up72.grainsinsurance.activity.WebViewActivity;
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.util.Constants;
import com.up72.library.widget.BannerView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

public class HomeTest extends AppTest {

    /**
     * ROUTES lines up with the pages array in portalRoutesOpenTheirPagesWithTheUsersId, one entry
     * per page. Its final entry starts FullInsuranceActivity instead.
     */
    private static final RouteManager ROUTE = RouteManager.getInstance();
    /** the portal routes, then toFullInsurance */
    private static final List<Consumer<Activity>> ROUTES = Arrays.<Consumer<Activity>>asList(ROUTE::toNoGuarantee,
            ROUTE::toShortInsurance, ROUTE::toMyNoGuarantee, ROUTE::toMyShortInsurance, ROUTE::toMyPersonInsurance,
            ROUTE::toPersonInsurance, ROUTE::toMyIntegral, ROUTE::toInviteFriends, ROUTE::toUserInfo,
            ROUTE::toBicycleRes, ROUTE::toLogistics, ROUTE::toBicycleProtected, ROUTE::toHomeBicycleRes,
            ROUTE::toHomeLogistics, ROUTE::toFullInsurance);

    @Test
    public void bannerShowsTheServersImagesAndATapOpensTheCurrentLink() throws Exception {
        MainActivity activity = startMain();
        BannerView banner = (BannerView) activity.findViewById(R.id.bannerView);
        // Waits until both banner images are bound and loaded; each arrives through a request.
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2 && banner.getChildCount() == 2
                && ((ImageView) banner.getChildAt(0)).getDrawable() != null
                && ((ImageView) banner.getChildAt(1)).getDrawable() != null);
        // The first banner opens WebViewActivity, which loads the banner's link.
        banner.getChildAt(0).performClick();
        WebViewActivity web = start(WebViewActivity.class, started(activity, WebViewActivity.class));
        assertEquals("https://www.app.example//jsp/mn/news/do.jsp?method=page",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // Moving to the second item and tapping the banner itself uses the current item's link,
        // which is empty here.
        banner.setCurrentItem(1);
        banner.performClick(); // the second banner has an empty link
        assertNull(nextStarted(activity));
    }

    @Test
    public void newsTickerShowsTheServersTitlesUntilTheScreenCloses() throws Exception {
        // The threads alive before the screen starts, so only the ones it spawns are counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TextSwitcher switcher = (TextSwitcher) controller.get().findViewById(R.id.textSwitcher);
        waitForTicker(switcher, "平台正式上线");
        waitForTicker(switcher, "秋粮收购保险服务启动");
        List<Thread> tickers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by class name; the ticker thread is a class nested in
            // HomeFragment.
            if (!before.contains(thread) && thread.getClass().getName().endsWith("HomeFragment$myThread")) {
                tickers.add(thread);
            }
        }
        // The screen starts exactly one ticker thread.
        assertEquals(1, tickers.size());
        controller.pause().stop().destroy();
        // Destroying the activity must end the ticker thread.
        waitFor(() -> !tickers.get(0).isAlive());
    }

    @Test
    public void newsTickerTapWithNoNewsOpensNothing() throws Exception {
        // Empty content and user files give a server with no news at all.
        Path data = Files.createTempDirectory("no-news");
        Files.createFile(data.resolve("content.properties"));
        Files.createFile(data.resolve("users.properties"));
        StubServer empty = StubServer.start(0, data.toString());
        // Points the app at the empty server; the finally block points it back at the shared one
        // and stops this one.
        System.setProperty(Constants.SERVER, "http://127.0.0.1:" + empty.getPort());
        try {
            signedIn("1");
            MainActivity activity = startMain();
            TextSwitcher switcher = (TextSwitcher) activity.findViewById(R.id.textSwitcher);
            // The switcher still has its two child views even with no news.
            waitFor(() -> switcher.getChildCount() == 2);
            switcher.performClick();
            assertNull(nextStarted(activity));
        } finally {
            System.setProperty(Constants.SERVER, "http://127.0.0.1:" + server.getPort());
            empty.stop();
        }
    }

    @Test
    public void newsTickerTapOpensTheShownItemWhenSignedIn() throws Exception {
        MainActivity activity = startMain();
        TextSwitcher switcher = (TextSwitcher) activity.findViewById(R.id.textSwitcher);
        waitForTicker(switcher, "平台正式上线");
        // Signed out, a tap on the ticker starts sign-in.
        switcher.performClick();
        started(activity, SignInActivity.class);

        // Signed in, the same tap opens MiLiNewsActivity carrying the shown item's HTML.
        signedIn("1");
        switcher.performClick();
        assertEquals("<p>粮食贸易保险平台正式上线，支持单车投保和年度投保。</p>",
                started(activity, MiLiNewsActivity.class).getStringExtra(Constants.MILI_NEWS));
    }

    @Test
    public void homeTilesOpenTheirScreensAndPortalPages() {
        String id = signedIn("1").getId();
        MainActivity activity = startMain();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Position 1 of the home list is the cargo card; the other tiles are matched by their
        // text.
        row(list, 1, null).performClick(); // the cargo card
        started(activity, CargoInsuranceActivity.class);
        row(list, -1, "人员保险").performClick();
        // The personnel tile opens the logistics list with mType 1.
        assertEquals(1, started(activity, LogisticsResponsibilityActivity.class).getIntExtra("mType", 0));
        row(list, -1, "零担保").performClick();
        assertPage(activity, "orderLd/do.jsp?method=car", id);
        row(list, -1, "仓储险 : 费率低至0.08%").performClick();
        assertPage(activity, "orderCc/do.jsp?method=index", id);
        row(list, -1, "车险 : 全国出单").performClick();
        assertPage(activity, "orderCc/do.jsp?method=indexCc", id);
    }

    @Test
    public void insuranceListRowOpensItsPortalPage() {
        String id = signedIn("1").getId();
        MainActivity main = startMain();
        row((RecyclerView) main.findViewById(R.id.recyclerView), 1, null).performClick();
        CargoInsuranceActivity cargo = start(CargoInsuranceActivity.class, started(main, CargoInsuranceActivity.class));
        assertEquals("货运保险", text(cargo, R.id.tvTitle));
        RecyclerView list = (RecyclerView) cargo.findViewById(R.id.recyclerView);
        assertEquals(7, list.getAdapter().getItemCount()); // top, five products, more
        row(list, -1, "年度货运险").performClick();
        assertPage(cargo, "insurance/do.jsp?method=yearInsurance", id);
    }

    @Test
    public void insuranceListsHoldTheirProductsEachWithItsPage() throws Exception {
        String id = signedIn("1").getId();
        // mType 1 gives the four-row personnel list; with no extra, the same screen shows the
        // seven-row logistics list.
        Activity activity = start(LogisticsResponsibilityActivity.class, new Intent().putExtra("mType", 1));
        assertEquals("人员保险", text(activity, R.id.tvTitle));
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        activity = start(LogisticsResponsibilityActivity.class, new Intent());
        assertEquals("物流责任险", text(activity, R.id.tvTitle));
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        Activity full = start(FullInsuranceActivity.class, new Intent());
        BannerView banner = (BannerView) full.findViewById(R.id.bannerView);
        // The banner becomes visible once its single item arrives.
        waitFor(() -> banner.getVisibility() == View.VISIBLE && banner.getAdapter().getCount() == 1);
        banner.performClick(); // its banner has an empty link
        assertNull(nextStarted(full));
        RecyclerView list = (RecyclerView) full.findViewById(R.id.recyclerView);
        String[] pages = {"insurance/do.jsp?method=yearInsurance", "insurance/do.jsp?method=carInsuramce",
                "orderLsg/do.jsp?method=index&type=2", "orderLsg/do.jsp?method=index&type=1", "orderLd/do.jsp?method=car",
                "orderYw/do.jsp?method=index", "orderGz/do.jsp?method=index", "orderWz/do.jsp?method=index",
                "orderDn/do.jsp?method=index", "orderDp/do.jsp?method=index", "orderLsg/do.jsp?method=index&type=3",
                "orderYgdcb/do.jsp?method=index"};
        // One row per page plus one more row; rows 0 to 11 open the pages in this order.
        assertEquals(pages.length + 1, list.getAdapter().getItemCount());
        for (int i = 0; i < pages.length; i++) {
            row(list, i, null).performClick();
            assertPage(full, pages[i], id);
        }
    }

    @Test
    public void tilesAndListRowsNeedASignInAndAProfile() {
        MainActivity main = startMain();
        RecyclerView home = (RecyclerView) main.findViewById(R.id.recyclerView);
        Activity cargo = start(CargoInsuranceActivity.class, new Intent());
        RecyclerView list = (RecyclerView) cargo.findViewById(R.id.recyclerView);
        // Signed out, tiles and list rows alike start sign-in.
        row(home, 1, null).performClick();
        started(main, SignInActivity.class);
        row(home, -1, "车险 : 全国出单").performClick();
        started(main, SignInActivity.class);
        row(list, -1, "单车货运险").performClick();
        started(cargo, SignInActivity.class);

        // With this account's user type, the zero-guarantee tile and the single-trip cargo row
        // redirect to the profile page, but the warehouse tile opens its own page.
        String id = signedIn("").getId();
        row(home, -1, "零担保").performClick();
        assertPage(main, "ucenter/do.jsp?method=perfect", id);
        row(home, -1, "仓储险 : 费率低至0.08%").performClick();
        assertPage(main, "orderCc/do.jsp?method=index", id);
        row(list, -1, "单车货运险").performClick();
        assertPage(cargo, "ucenter/do.jsp?method=perfect", id);
    }

    @Test
    public void portalRoutesOpenTheirPagesWithTheUsersId() {
        String[] pages = {"orderLd/do.jsp?method=car", "orderYw/do.jsp?method=index", "orderLd/do.jsp?method=page",
                "orderDc/do.jsp?method=page", "orderYw/do.jsp?method=page", "orderCc/do.jsp?method=indexCc",
                "ucenter/do.jsp?method=points", "ucenter/do.jsp?method=share", "ucenter/do.jsp?method=perfect",
                "orderYgdcb/do.jsp?method=page", "orderWz/do.jsp?method=page", "orderDcb/do.jsp?method=page",
                "orderDn/do.jsp?method=index", "orderWz/do.jsp?method=index"};
        String id = signedIn("1").getId();
        MainActivity activity = startMain();
        for (int i = 0; i < pages.length; i++) {
            ROUTES.get(i).accept(activity);
            assertPage(activity, pages[i], id);
        }
        // After the 14 web routes, the last route opens FullInsuranceActivity.
        ROUTES.get(pages.length).accept(activity);
        started(activity, FullInsuranceActivity.class);
    }

    @Test
    public void portalRoutesNeedASignInAndTheOrderPagesAProfile() {
        MainActivity activity = startMain();
        // Every route, the full-insurance one included, starts sign-in while signed out.
        for (Consumer<Activity> route : ROUTES) {
            route.accept(activity);
            started(activity, SignInActivity.class);
        }

        String id = signedIn("").getId();
        ROUTE.toNoGuarantee(activity);
        assertPage(activity, "ucenter/do.jsp?method=perfect", id);
        ROUTE.toShortInsurance(activity);
        assertPage(activity, "ucenter/do.jsp?method=perfect", id);
        ROUTE.toMyNoGuarantee(activity); // the "my" pages need no profile
        assertPage(activity, "orderLd/do.jsp?method=page", id);
    }

    private static Intent started(Activity activity, Class<?> screen) {
        Intent intent = nextStarted(activity);
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The activity opened this portal page for the user in NewWebActivity. */
    private static void assertPage(Activity activity, String page, String userId) {
        // Fails with "nothing started" if no intent was queued, and otherwise shows the URL on a
        // mismatch.
        String url = started(activity, NewWebActivity.class).getStringExtra(NewWebActivity.WEB_URL);
        assertTrue(url, url.endsWith("/jsp/mn/" + page + "&userId=" + userId));
    }

    /** The layMain of the row at a position, or of the row whose tvContent shows the title. */
    private static View row(RecyclerView list, int position, String title) {
        // Lays the list out 480 x 4000 so that every row gets a view holder. Rows left unbound
        // would make findViewHolderForAdapterPosition return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            TextView content = (TextView) item.findViewById(R.id.tvContent);
            // Passing -1 means no position matches, so the title decides; rows without a tvContent
            // are skipped.
            if (i == position || content != null && content.getText().toString().equals(title)) {
                return item.findViewById(R.id.layMain);
            }
        }
        // Neither the position nor the title matched any row.
        throw new AssertionError("no row " + title);
    }

    private static void waitForTicker(TextSwitcher switcher, String title) throws Exception {
        waitFor(() -> {
            // Robolectric's ViewAnimator shadow keeps the text in one child: look at both
            for (int i = 0; i < switcher.getChildCount(); i++) {
                // Matches if either child shows the title, so the check works whichever child
                // holds the text.
                if (title.equals(((TextView) switcher.getChildAt(i)).getText().toString())) {
                    return true;
                }
            }
            return false;
        });
    }
}
