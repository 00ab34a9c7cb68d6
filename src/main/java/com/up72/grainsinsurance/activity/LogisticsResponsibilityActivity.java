/*
 * One screen for two categories. An int extra "mType" equal to 1 gives the personnel title and
 * list; any other value, or no extra, gives the logistics ones. The static add methods are also
 * used by FullInsuranceActivity.
 */
package com.up72.grainsinsurance.activity;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.model.ItemModel;

import java.util.List;

/**
 * mType 1：人员保险；其余：物流责任险
 */
public class LogisticsResponsibilityActivity extends InsuranceListActivity {

    private boolean isPersonnel() {
        // Read from the intent on each call, so the title and the items always follow the same
        // mode.
        return getIntent().getIntExtra("mType", 0) == 1;
    }

    @Override
    protected String getListTitle() {
        return isPersonnel() ? "人员保险" : "物流责任险";
    }

    @Override
    protected void addItems(List<ItemModel> itemModels) {
        itemModels.add(new ItemModel(ItemModel.LOGISTICS_TOP, R.drawable.bg_logistics));
        if (isPersonnel()) {
            addPersonnel(itemModels);
        } else {
            addLogistics(itemModels);
        }
    }

    /**
     * Personnel entries, two rows.
     */
    static void addPersonnel(List<ItemModel> itemModels) {
        addInsurance(itemModels, R.drawable.ic_personnel2, "人员意外险");
        addInsurance(itemModels, R.drawable.ic_personnel3, "雇主责任险");
    }

    static void addLogistics(List<ItemModel> itemModels) {
        addInsurance(itemModels, R.drawable.ic_logistics2, "物流责任险");
        addInsurance(itemModels, R.drawable.ic_logistics3, "电车责任险");
        addInsurance(itemModels, R.drawable.ic_logistics4, "承运人责任险");
        addInsurance(itemModels, R.drawable.ic_logistics5, "临时运输险");
        addInsurance(itemModels, R.drawable.ic_logistics6, "阳光单车保");
    }
}
