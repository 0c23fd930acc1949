/*
 * Forwards the intent that launched this activity to WeChatModule and closes right away.
 */
package com.rallato.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        WeChatModule.handleIntent(getIntent());
        // Finishing here means no screen of this activity stays visible.
        finish();
    }
}
