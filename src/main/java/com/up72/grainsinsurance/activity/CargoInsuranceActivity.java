/*
 * Cargo insurance list: a top image followed by five cargo products, with the shared "more" row
 * appended by InsuranceListActivity.
 */
package com.up72.grainsinsurance.activity;

import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.model.ItemModel;

import java.util.List;

/**
 * 货运保险
 */
public class CargoInsuranceActivity extends InsuranceListActivity {

    @Override
    protected String getListTitle() {
        return "货运保险";
    }

    @Override
    protected void addItems(List<ItemModel> itemModels) {
        itemModels.add(new ItemModel(ItemModel.LOGISTICS_TOP, R.drawable.bg_logistics));
        addCargo(itemModels);
    }

    /**
     * Package-visible and static so FullInsuranceActivity can add the same five entries without
     * the top image.
     */
    static void addCargo(List<ItemModel> itemModels) {
        addInsurance(itemModels, R.drawable.ic_cargo1, "年度货运险");
        addInsurance(itemModels, R.drawable.ic_cargo2, "单车货运险");
        addInsurance(itemModels, R.drawable.ic_cargo3, "整车运输险");
        addInsurance(itemModels, R.drawable.ic_cargo4, "零散运输险");
        addInsurance(itemModels, R.drawable.ic_cargo5, "零担保");
    }
}
