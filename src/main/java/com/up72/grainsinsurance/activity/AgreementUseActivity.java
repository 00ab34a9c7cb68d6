/*
 * Reuses the AboutUsActivity page with an empty starting title; the title shown comes from element
 * 0 of the GetAgreementUseEngine reply.
 */
package com.up72.grainsinsurance.activity;

import com.up72.grainsinsurance.net.BaseEngine;
import com.up72.grainsinsurance.net.GetAgreementUseEngine;

/**
 * 使用协议：标题在标题栏，内容在网页中
 */
public class AgreementUseActivity extends AboutUsActivity {

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected BaseEngine createEngine() {
        return new GetAgreementUseEngine(getRequestTag());
    }
}
