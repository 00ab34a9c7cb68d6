package com.up72.library.picture;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.up72.library.widget.BannerView;

import java.util.ArrayList;

/**
 * Full-screen viewer started by BrowsePicture: one page per source, opened at the given index.
 * A tap on a picture closes it; without sources it closes at once.
 */
public class BrowsePictureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> sources = getIntent().getStringArrayListExtra(BrowsePicture.Extra.SOURCES);
        if (sources == null || sources.isEmpty()) {
            finish();
            return;
        }
        BannerView pager = new BannerView(this);
        // The pager saves and restores its page by id, so it needs one.
        pager.setId(View.generateViewId());
        pager.setBackgroundColor(Color.BLACK);
        pager.setData(sources.toArray(new String[sources.size()]));
        pager.setCurrentItem(getIntent().getIntExtra(BrowsePicture.Extra.INDEX, 0));
        pager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        setContentView(pager);
    }
}
