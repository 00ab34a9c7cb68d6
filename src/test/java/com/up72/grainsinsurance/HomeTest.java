package com.up72.grainsinsurance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextSwitcher;
import android.widget.TextView;

import com.up72.grainsinsurance.activity.MainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void newsTickerShowsTheServersTitles() throws Exception {
        MainActivity activity = startMain();
        TextSwitcher switcher = (TextSwitcher) activity.findViewById(R.id.textSwitcher);
        waitForTicker(switcher, "平台正式上线");
        waitForTicker(switcher, "秋粮收购保险服务启动");
    }

    private static void waitForTicker(final TextSwitcher switcher, final String title) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric's ViewAnimator shadow keeps the text in one child: look at both
                for (int i = 0; i < switcher.getChildCount(); i++) {
                    if (title.equals(((TextView) switcher.getChildAt(i)).getText().toString())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
