/*
 * Robolectric tests of MainActivity's tab bar: its four tabs, the fragment each one shows, tab
 * switches requested through EventBus ClickEvents, and the back key needing two presses on the
 * home tab before the activity finishes. The shown fragment is taken as the first visible one in
 * the fragment manager, so these checks rely on hidden tabs' fragments not being visible.
 */
package com.up72.grainsinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.up72.grainsinsurance.activity.MainActivity;
import com.up72.grainsinsurance.event.ClickEvent;
import com.up72.grainsinsurance.fragment.CenterFragment;
import com.up72.grainsinsurance.fragment.DepartFragment;
import com.up72.grainsinsurance.fragment.HomeFragment;
import com.up72.grainsinsurance.fragment.LogisticsFragment;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void startsWithFourTabsAndATapShowsThatTabsFragment() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GrainsApplication);
        MainActivity activity = startMain();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertTrue(currentFragment(activity) instanceof HomeFragment);

        // Tab 3 must show CenterFragment and tab 1 LogisticsFragment, and selection must move off
        // tab 0.
        tabs.getChildAt(3).performClick();
        idle();
        assertTrue(tabs.getChildAt(3).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertTrue(currentFragment(activity) instanceof CenterFragment);
        assertTrue(currentFragment(activity).isVisible());

        tabs.getChildAt(1).performClick();
        idle();
        assertTrue(currentFragment(activity) instanceof LogisticsFragment);
    }

    @Test
    public void clickEventsSwitchTabsAndBackOnHomeNeedsTwoPresses() {
        MainActivity activity = startMain();
        // The third argument picks the tab: toCenterPage with 2 lands on DepartFragment, so the
        // type alone does not decide the fragment.
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toCenterPage, null, 2));
        idle();
        assertTrue(currentFragment(activity) instanceof DepartFragment);
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.toIndexPage, null, 0));
        idle();
        assertTrue(currentFragment(activity) instanceof HomeFragment);

        // The first back press only toasts and keeps the activity; the second one finishes it.
        pressBack(activity);
        assertEquals("再点一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first visible fragment in the manager's list, or null when none is visible.
     */
    private static android.support.v4.app.Fragment currentFragment(MainActivity activity) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
