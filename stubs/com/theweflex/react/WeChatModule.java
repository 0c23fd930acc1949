// Stand-in for the WeChat module (sign-in and payment through WeChat), which is not rebuilt here:
// it takes the result that WeChat hands the callback screens, and signs no one in and pays
// nothing.
package com.theweflex.react;

import android.content.Intent;
import android.util.Log;

public class WeChatModule {
    public static void handleIntent(Intent intent) {
        Log.i("WeChatModule", "not handled, no WeChat here: " + intent);
    }
}
