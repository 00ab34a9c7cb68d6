/*
 * Runs the Launch test through JUnitCore from a plain main method, lets the real MainActivity run
 * on Robolectric's main looper for about three seconds, then prints a text outline of the visible
 * view tree and of any dialog still showing.
 */
package com.up72.grainsinsurance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.up72.grainsinsurance.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app (GrainsApplication and MainActivity) with Robolectric as its host, lets it talk to
 * the server named by -Dgrains.server for a few seconds, and prints what its first screen shows.
 */
public class StartApp {

    /**
     * JUnitCore.run is given no listener here, so failure traces are printed by hand; the exit
     * code is 0 only when every test passed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric's main thread and Glide's pool are not daemons.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void start() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Each round moves the main looper on by 40 ms and also sleeps 40 ms of real time, so
            // both posted UI work and network threads make progress; 75 rounds give about 3 s.
            for (int i = 0; i < 75; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
                Thread.sleep(40);
            }
            System.out.println("== " + activity.getClass().getSimpleName() + " (server " + System.getProperty("grains.server") + ")");
            print(activity.getWindow().getDecorView(), "");
            // Only the latest dialog is checked, and only if it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog");
                print(dialog.getWindow().getDecorView(), "");
            }
        }

        /**
         * Depth-first walk printing one line for each TextView with text, and one for each
         * selected view, BannerView or RecyclerView with its count of shown children. A hidden
         * view is skipped with its whole subtree, except a child of a TextSwitcher.
         */
        private static void print(View view, String indent) {
            // Robolectric's ViewAnimator shadow hides the TextSwitcher's child that holds the text
            if (view.getVisibility() != View.VISIBLE && !(view.getParent() instanceof TextSwitcher)) {
                return;
            }
            String name = view.getClass().getSimpleName();
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println(indent + name + ": " + ((TextView) view).getText());
            } else if (view.isSelected() || name.equals("BannerView") || name.equals("RecyclerView")) {
                System.out.println(indent + name + (view.isSelected() ? " (selected)" : "")
                        + (view instanceof ViewGroup ? ", " + ((ViewGroup) view).getChildCount() + " shown" : ""));
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    // Each level of depth adds two spaces of indent.
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
