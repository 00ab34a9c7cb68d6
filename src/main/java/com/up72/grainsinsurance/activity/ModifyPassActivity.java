/*
 * Only calls through to BaseActivity.onCreate and sets no layout of its own.
 */
package com.up72.grainsinsurance.activity;

import android.os.Bundle;

public class ModifyPassActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
