/*
 * Reuses the AboutUsActivity page flow with the user-agreement title and an AgreementEngine
 * request tagged with this activity's request tag.
 */
package com.up72.grainsinsurance.activity;

import com.up72.grainsinsurance.net.AgreementEngine;
import com.up72.grainsinsurance.net.BaseEngine;

/**
 * 用户协议：与关于我们相同的网页展示
 */
public class AgreementActivity extends AboutUsActivity {

    @Override
    protected String getTitleText() {
        return "用户协议";
    }

    @Override
    protected BaseEngine createEngine() {
        return new AgreementEngine(getRequestTag());
    }
}
