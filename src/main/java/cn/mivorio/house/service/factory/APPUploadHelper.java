/*
 * Checks the server for a newer app version and, when one is found, shows an upgrade dialog whose
 * confirm button passes the download link to DownloadService. getVersion sends the installed
 * version name, parses the "data" field into a VersionInfo, and uses MyPublic.compareVersion and
 * the forceUpgrade flag to choose between a cancellable dialog and a forced one. Both dialogs need
 * the storage-write permission before they start the service. downloadApk is a separate path that
 * fetches the package with OkHttpUtils into the app's external files directory.
 */
package cn.mivorio.house.service.factory;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.bean.VersionInfo;
import cn.mivorio.house.service.services.DownloadService;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.utils.PermissionsUtil;
import cn.mivorio.house.service.views.MyPromptDialog;
import cn.mivorio.house.service.views.MySingleUnclickDialog;

import com.google.gson.Gson;
import com.galvonex.utils.NetWork;
import com.galvonex.views.ToastView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 说明：app升级帮助类
 */

public class APPUploadHelper {
    ///获取版本号
    public static void getVersion(final Activity context, final boolean isshowToast) {
        final Gson gson = new Gson();
        String url = MyUrl.get_version_url;
        Map<String, String> params = new HashMap<>();
        // The server receives the installed version name under the "version" key.
        params.put("version", MyStaticData.version_name);

        new MyHttpConn(context, false).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // If "data" is absent, optString yields an empty string and Gson returns null for
                // empty input, so the no-update branch runs.
                String data = json.optString("data");
                VersionInfo info = gson.fromJson(data, VersionInfo.class);
                if (info != null) {
                    // Identical version strings skip compareVersion entirely. Different strings
                    // still need compareVersion to return true before an upgrade is offered, so a
                    // server version that compareVersion does not rank higher ends at the "latest
                    // version" toast.
                    if (!MyStaticData.version_name.equals(info.getVersion())) {
                        if (MyPublic.compareVersion(context, info.getVersion())) {//版本对比真  更新版本
                            // Only the exact string "1" forces the upgrade. Any other value,
                            // including null, gives the cancellable dialog.
                            if ("1".equals(info.getForceUpgrade())) {//强制更新
                                forceUploadDialog(context, info);
                            } else {
                                uploadDialog(context, info);
                            }
                        } else {
                            // All three no-update branches show the toast only when isshowToast is
                            // true, so a silent check produces no message.
                            if (isshowToast) {
                                ToastView.setToasd(context, "已经是最新版本");
                            }
                        }
                    } else {
                        if (isshowToast) {
                            ToastView.setToasd(context, "已经是最新版本");
                        }
                    }
                } else {
                    if (isshowToast) {
                        ToastView.setToasd(context, "已经是最新版本");
                    }
                }
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }

    //版本更新提示框
    private static void uploadDialog(final Activity context, final VersionInfo info) {
        // The release notes arrive as HTML and are reduced to plain text before they are shown.
        MyPromptDialog dialog = new MyPromptDialog(context, "发现新版本", Html.fromHtml(info.getContent()).toString()) {
            @Override
            public void onClickSure() {
                //更新版本
                if (PermissionsUtil.requestMyPermission(context, "ooclock_read_sd", Manifest.permission.WRITE_EXTERNAL_STORAGE, "读写手机存储")) {
                    // The prefix test accepts both http and https links. Anything else shows an
                    // error toast and starts no download.
                    if (info.getUrl().startsWith("http")) {
                        sendToService(context, info.getUrl());
                    } else {
                        ToastView.setToasd(context, "参数有误，等待调试");
                    }
                } else {
                    MyStaticData.isVersionFrist = true;
                }
            }
        };
        dialog.setButtonContent("取消", "立即更新");
        dialog.setContentColor(context.getResources().getColor(R.color.main_color));
        dialog.setClearJianju(true);
        dialog.show();
    }

    //强制版本更新提示框
    private static void forceUploadDialog(final Activity context, final VersionInfo info) {
        MySingleUnclickDialog dialog = new MySingleUnclickDialog(context, "发布新版本，强制更新", Html.fromHtml(info.getContent()).toString()) {
            @Override
            public void onSureClick() {
                if (PermissionsUtil.requestMyPermission(context, "ooclock_read_sd", Manifest.permission.WRITE_EXTERNAL_STORAGE, "读写手机存储")) {
                    // This runs only after permission is granted and before the URL is checked, so
                    // the button is disabled even when the URL is then rejected.
                    setButtonNoClick();
                    if (info.getUrl().startsWith("http")) {
                        sendToService(context, info.getUrl());
                    } else {
                        ToastView.setToasd(context, "参数有误，等待调试");
                    }
                }
            }
        };
        dialog.setContentColor(context.getResources().getColor(R.color.main_color));
        dialog.setClearJianju(true);
        dialog.show();
    }


    //在后台更新版本
    private static void sendToService(Activity context, String url) {
        Intent intent = new Intent();
        // The link travels to DownloadService in the "download_url" extra.
        intent.putExtra("download_url", url);
        intent.setClass(context, DownloadService.class);
        context.startService(intent);
    }

    //下载安卓包
    private static void downloadApk(final Activity context, String url) {
        // The files go into the "xitong" subdirectory of the app's external files directory under
        // the fixed name yugong_service.apk.
        String destFileDir = context.getExternalFilesDir("xitong").getPath();
        // Without a connection no request is made, and only a "no network" toast appears.
        if (NetWork.isNetworkConnected(context)) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            OkHttpUtils.get()
                    .headers(headers)//可以添加公共请求头
                    .url(url)
                    .build()
                    .execute(new FileCallBack(destFileDir, "yugong_service.apk") {
                        @Override
                        public void onError(Call call, Exception e, int i) {

                        }

                        @Override

                        public void onResponse(File response, int id) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse("file://" + response.getAbsolutePath()), "application/vnd.android.package-archive");
                            // Closes the host activity with the same slide animation that
                            // BaseHelper.finish uses.
                            context.finish();
                            context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
        } else {
            ToastView.setToasd(context, "没有网络");
        }
    }
}
