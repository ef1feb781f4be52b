/*
 * Started with a "download_url" extra, the service fetches that address with OkHttpUtils into the
 * app's external "xitong" folder as yugong_service.apk, then opens the package installer on the
 * file through the app's FileProvider. MyStaticData.isDowning is raised before the request and
 * lowered in both callbacks, so other code can tell that a download is running. Either callback
 * stops the service once it has run.
 */
package cn.mivorio.house.service.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import cn.mivorio.house.service.utils.MyStaticData;

import com.galvonex.views.ToastView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;

/**
 * Downloads the new app package given as "download_url" and hands it to the installer.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("download_url");
        MyStaticData.isDowning = true;
        OkHttpUtils.get().url(url).build()
                .execute(new FileCallBack(getExternalFilesDir("xitong").getPath(), "yugong_service.apk") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MyStaticData.isDowning = false;
                        ToastView.setToasd(DownloadService.this, "下载失败，请重试");
                        stopSelf();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        MyStaticData.isDowning = false;
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(FileProvider.getUriForFile(DownloadService.this,
                                getPackageName() + ".fileprovider", response),
                                "application/vnd.android.package-archive");
                        // NEW_TASK is needed because a Service has no activity task to start from;
                        // the read grant lets the installer open the content Uri of the file.
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(install);
                        stopSelf();
                    }
                });
        // Not sticky: if the process is killed, the system does not restart the service with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
