/*
 * Base for the insurance list screens. onCreate sets the shared layout, takes the title from
 * getListTitle, and fills a RecyclerView with whatever addItems adds, followed by one
 * LOGISTICS_MORE row. Subclasses choose the title and rows; addInsurance wraps an icon and a title
 * as a LOGISTICS_CONTENT row.
 */
package com.up72.grainsinsurance.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.adapter.InsuranceListAdapter;
import com.up72.grainsinsurance.model.InsuranceModel;
import com.up72.grainsinsurance.model.ItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 保险列表：顶部图片、保险条目和“更多”，点击条目打开对应的投保页面
 */
public abstract class InsuranceListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_list);
        // getListTitle and addItems run before a subclass's own onCreate code, so they can rely
        // only on the intent and constants.
        initTitle(R.drawable.ic_back, getListTitle());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        InsuranceListAdapter adapter = new InsuranceListAdapter(this);
        recyclerView.setAdapter(adapter);
        List<ItemModel> itemModels = new ArrayList<>();
        addItems(itemModels);
        // The "more" row always comes last, after the subclass's items.
        itemModels.add(new ItemModel(ItemModel.LOGISTICS_MORE, null));
        adapter.replaceAll(itemModels);
    }

    protected abstract String getListTitle();

    /**
     * 加入顶部图片和保险条目
     */
    protected abstract void addItems(List<ItemModel> itemModels);

    protected static void addInsurance(List<ItemModel> itemModels, int resId, String title) {
        itemModels.add(new ItemModel(ItemModel.LOGISTICS_CONTENT, new InsuranceModel(resId, title)));
    }
}
