/*
 * Tabs must be added in the same order as the fragments list, because a tab's index in tabs is the
 * index of the fragment it shows. setCurrentTab hides the current fragment and shows or adds the
 * new one in one transaction, then marks only the new tab as selected.
 */
package com.up72.grainsinsurance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tabs: tab i shows fragment i in the frame. A fragment is added the first time its tab is
 * chosen, then shown and hidden.
 */
public class TabFragmentAdapter {

    private FragmentActivity activity;
    private List<Fragment> fragments;
    private ViewGroup tabLayout;
    private int frameLayoutId;
    private List<View> tabs = new ArrayList<>();
    /**
     * -1 means no tab has been chosen yet, so nothing is hidden on the first switch.
     */
    private int currentTab = -1;

    public TabFragmentAdapter(FragmentActivity activity, List<Fragment> fragments, int tabLayoutId, int frameLayoutId) {
        this.activity = activity;
        this.fragments = fragments;
        this.tabLayout = (ViewGroup) activity.findViewById(tabLayoutId);
        this.frameLayoutId = frameLayoutId;
    }

    public void addTab(View tab) {
        addTab(tab, false);
    }

    public void addTab(View tab, boolean selected) {
        // The position is captured when the tab is added and reused by its click listener; no
        // method removes tabs, so it stays valid.
        final int position = tabs.size();
        tabs.add(tab);
        // Zero width with weight 1 gives each tab an equal share of the row; the LayoutParams
        // expect the tab layout to be a LinearLayout.
        tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(position);
            }
        });
        if (selected) {
            setCurrentTab(position);
        }
    }

    public void setCurrentTab(int position) {
        // Choosing the tab already shown does nothing.
        if (position == currentTab) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            // Hidden rather than removed, so the fragment keeps its views and state.
            transaction.hide(fragments.get(currentTab));
        }
        Fragment fragment = fragments.get(position);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(frameLayoutId, fragment);
        }
        // Committed at once, even after state is saved, so isAdded is already true on the next
        // switch.
        transaction.commitNowAllowingStateLoss();
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
        }
        currentTab = position;
    }

    public Fragment getCurrentFragment() {
        // Before any tab is chosen this returns fragment 0, which may not be added yet.
        return fragments.get(Math.max(currentTab, 0));
    }
}
