/*
 * Follows one APK update through ApkUpdateUtils.download_no_store, using Robolectric's
 * DownloadManager shadow. The first call enqueues a request and stores its id in the download_sp
 * preferences. A second call while that download runs only shows a toast, and a call after it
 * failed replaces it with a new request. A download-complete broadcast for the new id then starts
 * an install activity on the downloaded file. The steps share ApkUpdateUtils' static state and the
 * shadow's requests, so their order matters.
 */
package com.rallato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.rallato.Module.AppUpdateModule.ApkUpdateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
    private static final String URL = "https://example.com/app/rallato-2.apk";

    // ApkUpdateUtils keeps its download in static fields, so its whole life is one test.
    @Test
    public void downloadIsEnqueuedReportedRestartedAfterFailureAndInstalledWhenDone() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);

        ApkUpdateUtils.download_no_store(app, URL, "rallato-2.apk");
        // The id is read back from where the code under test stored it; -1 marks that nothing was
        // stored.
        long first = app.getSharedPreferences("download_sp", Context.MODE_PRIVATE).getLong("downloadId", -1);
        DownloadManager.Request request = shadowDownloads.getRequest(first);
        assertEquals(Uri.parse(URL), shadowOf(request).getUri());
        assertEquals("rallato-2.apk", shadowOf(request).getTitle());

        // The status is set on the shadow request, which is what the status query reads.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        ApkUpdateUtils.download_no_store(app, URL, "rallato-2.apk");
        // While the download runs, the repeated call shows the in-progress toast instead of
        // enqueuing again.
        assertEquals("文件下载中...", ShadowToast.getTextOfLatestToast());

        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        ApkUpdateUtils.download_no_store(app, URL, "rallato-2.apk");
        long second = app.getSharedPreferences("download_sp", Context.MODE_PRIVATE).getLong("downloadId", -1);
        // The failed request is removed from the manager, not left beside the new one.
        assertEquals(null, shadowDownloads.getRequest(first));
        assertEquals(Uri.parse(URL), shadowOf(shadowDownloads.getRequest(second)).getUri());

        shadowOf(shadowDownloads.getRequest(second)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the new id, which is the one now stored in the preferences.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, second));
        // Receivers run on the main looper, so the looper is idled before the test looks for the
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer opens the file at the request's destination, compared as a Uri.
        assertEquals(shadowOf(shadowDownloads.getRequest(second)).getDestination(), installer.getData());
    }
}
