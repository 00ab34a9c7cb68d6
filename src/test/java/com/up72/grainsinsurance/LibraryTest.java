/*
 * Robolectric tests of the app's picture picker, picture viewer, banner, settings list and request
 * cancelling, each built on a bare Activity and driven through shadows instead of real input. The
 * picture test follows one request from Picture.of(...).start() through PictureSelectActivity and
 * the shadow content resolver to the saved file. The browse test sends three source forms through
 * the same viewerPage helper. In the EventBus test a shared tags list is written by request
 * threads and read by the test thread, so both sides lock it; helpers such as idle, waitFor and
 * nextStarted are inherited from AppTest.
 */
package com.up72.grainsinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up72.grainsinsurance.adapter.SettingAdapter;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.net.AboutUsEngine;
import com.up72.library.UP72System;
import com.up72.library.picture.BrowsePicture;
import com.up72.library.picture.BrowsePictureActivity;
import com.up72.library.picture.Picture;
import com.up72.library.picture.PictureSelectActivity;
import com.up72.library.widget.BannerView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LibraryTest extends AppTest {

    @Test
    public void pictureReturnsASquareJpegOrCancels() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Picture.of(activity).crop().start();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(16154, forResult.requestCode);

        // A 40x20 PNG is registered under a content Uri so the picker can read it back through the
        // shadow content resolver.
        Uri image = Uri.parse("content://media/picked/1");
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // The picker is built from the very intent Picture started, so it receives whatever
        // options crop() put into it.
        PictureSelectActivity picker = Robolectric.buildActivity(PictureSelectActivity.class, forResult.intent).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answering the GET_CONTENT request with the Uri is what makes the picker read the image,
        // crop it and return a file path.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The cropped file is a square of the shorter side: 40x20 in gives 20x20 out.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(picker).getResultIntent().getStringExtra("IMAGE_PATH"));
        assertEquals(20, saved.getWidth());
        assertEquals(20, saved.getHeight());

        // A fresh picker for the cancel case: a RESULT_CANCELED answer with null data must make it
        // finish with RESULT_CANCELED instead of reading an image.
        picker = Robolectric.buildActivity(PictureSelectActivity.class, forResult.intent).setup().get();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void browsePictureOpensTheViewerAtItsIndexForEachSourceForm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // withSource takes a list with a start index, an array with a start index, or one path
        // that implies index 0; each form must open the viewer on that page.
        BrowsePicture.of(activity).withSource(new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png")), 2).start();
        assertEquals(2, viewerPage(activity, 3));
        BrowsePicture.of(activity).withSource(new String[]{"a.png", "b.png"}, 1).start();
        assertEquals(1, viewerPage(activity, 2));
        BrowsePicture.of(activity).withSource("a.png").start();
        assertEquals(0, viewerPage(activity, 1));
    }

    /**
     * Pops the next started intent, checks that it targets BrowsePictureActivity, builds that
     * activity from it, checks the pager's page count and returns its current page. The pager is
     * taken as the first child of the content view.
     */
    private static int viewerPage(Activity activity, int count) {
        Intent intent = nextStarted(activity);
        assertEquals(BrowsePictureActivity.class.getName(), intent.getComponent().getClassName());
        BrowsePictureActivity viewer = Robolectric.buildActivity(BrowsePictureActivity.class, intent).setup().get();
        BannerView pager = (BannerView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(count, pager.getAdapter().getCount());
        return pager.getCurrentPosition();
    }

    @Test
    public void bannerShowsAPagePerUrlAndPassesTapsOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final BannerView banner = new BannerView(activity);
        activity.setContentView(banner);
        final List<Integer> clicked = new ArrayList<>();
        // The listener sits on the banner itself, so a tap on a child page must be passed up to
        // it.
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(banner.getCurrentPosition());
            }
        });
        banner.setData(new String[]{"one.png", "two.png"});
        banner.setCurrentItem(1);
        idle();
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(1, banner.getCurrentPosition());
        // The recorded value comes from getCurrentPosition, so it is 1 even though the clicked
        // view is child 0.
        banner.getChildAt(0).performClick();
        assertEquals(Arrays.asList(1), clicked);
    }

    @Test
    public void settingAdapterListsTitlesBetweenDividersAndToastsThePosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new SettingAdapter());
        activity.setContentView(recyclerView);
        idle();
        // SettingAdapter yields seven rows, mixing titled rows and dividers; child 3 has no
        // tvItemTitle, so it is a divider.
        assertEquals(7, recyclerView.getChildCount());
        assertEquals("意见反馈", ((TextView) recyclerView.getChildAt(2).findViewById(R.id.tvItemTitle)).getText().toString());
        assertNull(recyclerView.getChildAt(3).findViewById(R.id.tvItemTitle));
        // The click toast shows the adapter position, so row 4 toasts "4".
        recyclerView.getChildAt(4).performClick();
        assertEquals("4", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Two AboutUsEngine requests with different tags block in execute until the latch opens.
     * Cancelling one tag while both are blocked must stop its DataEvent, while the other tag's
     * event still arrives.
     */
    @Test
    public void cancelledTagPostsNothingWhileOtherTagsArrive() throws Exception {
        final List<String> tags = new ArrayList<>();
        EventBus.getDefault().register(new TagListener(tags));
        final CountDownLatch answer = new CountDownLatch(1);
        for (String tag : new String[]{"closed-screen", "open-screen"}) {
            new AboutUsEngine(tag) {
                @Override
                protected String execute(String url, Method method) throws IOException {
                    try {
                        // Holding both requests at the latch makes the cancel below happen before
                        // either request can finish.
                        answer.await();
                    } catch (InterruptedException e) {
                        // execute may only throw IOException, so an interrupt is wrapped in one.
                        throw new IOException(e);
                    }
                    return super.execute(url, method);
                }
            }.sendRequest();
        }
        UP72System.getInstance().cancelRequestByTag("closed-screen");
        answer.countDown();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (tags) {
                    return tags.contains("open-screen");
                }
            }
        });
        // After the open tag arrives, a short pause gives a late closed-screen event time to show
        // up before the list is checked for exactly one tag.
        Thread.sleep(200);
        synchronized (tags) {
            assertEquals(Arrays.asList("open-screen"), tags);
        }
    }

    /**
     * EventBus 2 finds onEvent by its name and its DataEvent parameter.
     */
    public static class TagListener {
        private final List<String> tags;

        TagListener(List<String> tags) {
            this.tags = tags;
        }

        /**
         * Locked because events are posted from request threads while the test thread reads the
         * same list.
         */
        public void onEvent(DataEvent event) {
            synchronized (tags) {
                tags.add(event.tag);
            }
        }
    }
}
