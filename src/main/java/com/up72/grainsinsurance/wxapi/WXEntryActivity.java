/*
 * Declares an activity that takes all its behaviour from the Umeng WeChat callback activity and
 * adds nothing.
 */
package com.up72.grainsinsurance.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
