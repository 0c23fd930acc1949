/*
 * Runs one app-update download through the system DownloadManager and hands the finished APK to
 * the package installer. download_no_store is the entry point. When no download id is held it
 * calls start, which enqueues the file, registers the completion receiver, starts polling and
 * saves the id to SpUtils. When an id is held, it acts on that download's current status instead.
 * All state is static, so one download is tracked per process; the receiver installs on success,
 * while a repeat call after success first checks package and version.
 */
package com.rallato.Module.AppUpdateModule;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class ApkUpdateUtils {
    private static DownloadManager downloadManager;
    /**
     * -1 means no download has been started in this process; start replaces it with the enqueued
     * id and the failed branch resets it.
     */
    private static long downLoadId = -1;
    private static final String KEY_DOWNLOAD_ID = "downloadId";
    private static Context myContext;
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Poll interval in milliseconds, used both for the first post and for each re-post.
     */
    private static int step = 1000;
    private static QueryRunnable runnable = new QueryRunnable();

    /**
     * Re-posts itself every step milliseconds, so polling runs until stopQuery removes it from the
     * handler.
     */
    private static class QueryRunnable implements Runnable {
        @Override
        public void run() {
            queryState(downLoadId);
            handler.postDelayed(runnable, step);
        }
    }

    public static void download_no_store(Context context, String url, String fileName) {
        myContext = context;
        downloadManager = (DownloadManager) myContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only an id set by start in this process counts here; the id saved to SpUtils is not read
        // back.
        if (downLoadId != -1) {
            FileDownloadManager mgr = FileDownloadManager.getInstance(context);
            int status = mgr.getDownloadStatus(downLoadId);//下载状态
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                // Polling stops before the finished file is examined.
                stopQuery();
                Uri uri = mgr.getDownloadUri(downLoadId);
                if (uri != null) {
                    //文件是否已经被安装
                    PackageInfo info = getApkInfo(myContext, uri.getPath());
                    // Installs only when the APK has this app's package name and a higher
                    // versionCode; otherwise the file is reported as already installed.
                    if (compare(info, context)) {
                        Toast.makeText(myContext, "开始安装", Toast.LENGTH_SHORT).show();
                        startInstall(myContext, uri);//直接安装更新
                    } else
                        Toast.makeText(myContext, "文件已安装", Toast.LENGTH_SHORT).show();
                }
            } else if (status == DownloadManager.STATUS_PENDING) {
                Toast.makeText(myContext, "准备下载...", Toast.LENGTH_SHORT).show();
            } else if (status == DownloadManager.STATUS_RUNNING) {
                Toast.makeText(myContext, "文件下载中...", Toast.LENGTH_SHORT).show();
            } else if (status == DownloadManager.STATUS_PAUSED) {
                Toast.makeText(myContext, "下载暂停", Toast.LENGTH_SHORT).show();
            } else if (status == DownloadManager.STATUS_FAILED) {
                // A failed download is removed, the receiver is unregistered because start
                // registers it again, and the same url and fileName are enqueued afresh.
                Toast.makeText(myContext, "下载失败,重新开始下载", Toast.LENGTH_SHORT).show();
                mgr.getDm().remove(downLoadId);//先移除ID为downLoadId对应的下载项，这样才能继续下载
                myContext.getApplicationContext().unregisterReceiver(receiver);//重新下载时会再注册
                downLoadId = -1;
                start(myContext, url, fileName);
            } else {
                // Any status not matched above is shown as its raw code.
                Toast.makeText(myContext, "下载状态码：" + status, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(myContext, "开始下载", Toast.LENGTH_SHORT).show();
            start(myContext, url, fileName);
        }
    }

    private static void start(Context context, String url, String fileName) {
        FileDownloadManager mgr = FileDownloadManager.getInstance(context);
        long id = mgr.startDownload(url, fileName, "下载完成后点击打开");
        // The id returned by the enqueue becomes the tracked id used by polling, the receiver and
        // the status checks.
        downLoadId = id;
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context, which is the context the failed branch later
        // unregisters from.
        myContext.getApplicationContext().registerReceiver(receiver, filter);
        startQuery(downLoadId);
        SpUtils.getInstance(context).putLong(KEY_DOWNLOAD_ID,id);// 把下载id保存到sp中
    }

    //文件下载完成后广播，通过id取出下载样式及路径，打开文件
    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        // Uses myContext rather than the context passed in, so start must have run first.
        public void onReceive(Context context, Intent intent) {
            //判断接收到的广播是下载完成的广播
            DownloadManager dm = (DownloadManager) myContext.getSystemService(Context.DOWNLOAD_SERVICE);
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                //获取下载任务的ID
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();   //筛选下载任务，传入任务ID，可变参数
                query.setFilterById(downloadId);
                Cursor c = dm.query(query);
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));//得到下载状态
                    // Only STATUS_SUCCESSFUL triggers installation; every other status is ignored.
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL://下载完成
                            Uri uri = FileDownloadManager.getInstance(myContext).getDownloadUri(downloadId);
                            startInstall(myContext, uri);
                            break;
                    }
                }
                // Closed whether or not a row was found.
                c.close();
            }
        }
    };

    //跳转安装，注意添加权限
    public static void startInstall(Context context, Uri uri) {
        Intent promptInstall = new Intent(Intent.ACTION_VIEW);
        promptInstall.addCategory(Intent.CATEGORY_DEFAULT);
        promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets startActivity be called from a non-Activity context such as the
        // application context.
        promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(promptInstall);
    }

    //根据文件路径获取包信息
    private static PackageInfo getApkInfo(Context context, String urlpath) {
        PackageManager pm = context.getPackageManager();
        // Parses the archive file without installing it; the result is null when the file cannot
        // be parsed.
        PackageInfo info = pm.getPackageArchiveInfo(urlpath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            return info;
        }
        return null;
    }

    //比较文件包名，决定是否安装
    private static boolean compare(PackageInfo info, Context context) {
        // A null info, meaning an unreadable file, makes the caller report the file as already
        // installed.
        if (info == null)
            return false;
        String packageName = context.getPackageName();
        if (info.packageName.equals(packageName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                // Example: an APK with versionCode 12 against installed 11 returns true; equal
                // codes return false.
                if (info.versionCode > packageInfo.versionCode) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 查询下载状态
     */
    private static void queryState(long downLoadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downLoadId);
        // Relies on the downloadManager field set in download_no_store.
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            int status;
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            } else {
                cursor.close();
                return;
            }
            cursor.close();
        }
    }

    //开启轮询（定时查询下载状态）
    private static void startQuery(long downLoadId) {
        // An id of 0 starts no polling.
        if (downLoadId != 0)
            handler.postDelayed(runnable, step);
    }

    private static void stopQuery() {
        handler.removeCallbacks(runnable);
    }


}
