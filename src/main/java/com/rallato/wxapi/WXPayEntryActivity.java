/*
 * Passes the launching intent to WeChatModule, then ends itself at once.
 */
package com.rallato.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXPayEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WeChatModule.handleIntent(getIntent());
        // Without this call the empty activity would stay open.
        finish();
    }
}
