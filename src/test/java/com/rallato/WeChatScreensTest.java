/*
 * Opens each of the two entry activities with an intent and checks that it finishes itself during
 * create and logs the intent's action under the WeChatModule tag. Each screen's action is built
 * from its own class name, so a matching log line can only come from the screen that received that
 * intent.
 */
package com.rallato;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.rallato.wxapi.WXEntryActivity;
import com.rallato.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeChatScreensTest {
    @Test
    public void eachScreenHandsWeChatsIntentOnAndCloses() {
        for (Class<? extends Activity> screen : Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class)) {
            Intent result = new Intent("com.tencent.mm.result." + screen.getSimpleName());
            // Only create() is run, so the activity must already be finishing at that point.
            Activity activity = Robolectric.buildActivity(screen, result).create().get();
            assertTrue(activity.isFinishing());
            assertTrue(ShadowLog.getLogsForTag("WeChatModule").stream()
                    .anyMatch(log -> log.msg.contains(result.getAction())));
        }
    }
}
