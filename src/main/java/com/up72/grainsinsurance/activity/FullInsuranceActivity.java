/*
 * All-insurance list. InsuranceListActivity builds the rows from the cargo, personnel and
 * logistics entries with no top image, and this class adds a banner loaded by BannerEngine. The
 * banner reply stores the BannerModel list and feeds its image URLs to the BannerView. A click on
 * the banner opens the link of the current slide in the web view page.
 */
package com.up72.grainsinsurance.activity;

import android.os.Bundle;
import android.view.View;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.model.BannerModel;
import com.up72.grainsinsurance.model.ItemModel;
import com.up72.grainsinsurance.net.BannerEngine;
import com.up72.grainsinsurance.util.StringUtils;
import com.up72.library.widget.BannerView;

import java.util.List;

/**
 * 全部保险：轮播图和所有保险条目
 */
public class FullInsuranceActivity extends InsuranceListActivity {

    private BannerView bannerView;
    /**
     * Null until the banner reply arrives, so clicks before then do nothing.
     */
    private List<BannerModel> bannerModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already set activity_insurance_list as the content view, so the
        // banner view can be found here.
        bannerView = (BannerView) findViewById(R.id.bannerView);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = bannerView.getCurrentPosition();
                // The size check skips a position beyond the loaded list.
                if (bannerModels != null && position < bannerModels.size()) {
                    String url = bannerModels.get(position).getLinkUrl();
                    // A slide with an empty link does nothing on click.
                    if (!StringUtils.isEmpty(url)) {
                        RouteManager.getInstance().toWebViewActivity(FullInsuranceActivity.this, url);
                    }
                }
            }
        });
        // Sent without a loading dialog; the page is usable while the banner loads.
        new BannerEngine(getRequestTag(), BannerEngine.FULL_INSURANCE).sendRequest();
    }

    @Override
    protected String getListTitle() {
        return "全部保险";
    }

    @Override
    protected void addItems(List<ItemModel> itemModels) {
        // No LOGISTICS_TOP image here, unlike the single-category screens.
        CargoInsuranceActivity.addCargo(itemModels);
        LogisticsResponsibilityActivity.addPersonnel(itemModels);
        LogisticsResponsibilityActivity.addLogistics(itemModels);
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Only a non-null success reply for this tag is handled; on failure the banner is never
        // made visible.
        if (event.tag.equals(getRequestTag()) && event.type == DataEvent.Type.GET_BANNER_SUCCESS && event.data != null) {
            bannerModels = (List<BannerModel>) event.data;
            // Index i in urls matches index i in bannerModels, which lets getCurrentPosition index
            // the model list directly on click.
            String[] urls = new String[bannerModels.size()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = bannerModels.get(i).getImgUrl();
            }
            bannerView.setData(urls);
            bannerView.setVisibility(View.VISIBLE);
        }
    }
}
