/*
 * Wraps the system DownloadManager in one process-wide instance. startDownload enqueues an APK
 * into the public Downloads directory and returns its id. Callers pass that id back to
 * getDownloadStatus and getDownloadUri, which each query that single row and close the cursor
 * before returning.
 */
package com.rallato.Module.AppUpdateModule;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

/**
 * 封装系统 DownloadManager：下载到 Downloads 目录，查询状态与文件位置
 */
public class FileDownloadManager {
    /**
     * Created lazily under the class lock in getInstance and then shared by every caller.
     */
    private static FileDownloadManager instance;
    private DownloadManager dm;

    private FileDownloadManager(Context context) {
        dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static synchronized FileDownloadManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity.
            instance = new FileDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    public long startDownload(String url, String fileName, String description) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setDescription(description);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is tagged as an Android package whatever the URL ends in.
        request.setMimeType("application/vnd.android.package-archive");
        // The id DownloadManager assigns is the only handle the later status and URI queries take.
        return dm.enqueue(request);
    }

    /**
     * 下载状态，没有该下载时为 -1
     */
    public int getDownloadStatus(long downloadId) {
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            if (c != null && c.moveToFirst()) {
                // Only the first row is read, since a filter by id matches at most one download.
                return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            return -1;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * 下载完成的文件的本地 Uri（file://），没有时为 null
     */
    public Uri getDownloadUri(long downloadId) {
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            if (c != null && c.moveToFirst()) {
                String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // A row whose local URI column is null also yields null, not only a missing row.
                if (localUri != null) {
                    return Uri.parse(localUri);
                }
            }
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Exposes the underlying service for operations not wrapped here.
     */
    public DownloadManager getDm() {
        return dm;
    }
}
