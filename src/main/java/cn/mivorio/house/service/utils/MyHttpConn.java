/*
 * Wraps OkHttpUtils GET and POST calls for the app's screens and reports each outcome through an
 * OnResponseListener. Each request first checks connectivity, then shows an optional progress
 * dialog. The three parameterised calls also add the session token and device id from
 * MyStaticData. Except in postDataS, replies go through analyzeData. It reads the JSON "code"
 * field to pick success, an error, or a redirect to login through loginAgain. Transport failures
 * go to analyzeError for a toast before the listener hears of them.
 */
package cn.mivorio.house.service.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.mivorio.house.service.BaseApplication;
import cn.mivorio.house.service.LoginActivity;
import cn.mivorio.house.service.R;

import com.galvonex.utils.NetWork;
import com.galvonex.views.MyProgreeDialog;
import com.galvonex.views.ToastView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHttpConn {

    private int timeout = 10;
    private Context context;
    /**
     * Request headers shared by every call on this instance; isShowDialog fills in the Accept
     * entry, and both constructors call it, so it is always present.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    /**
     * Null unless the instance was built with the dialog enabled; showDialog and dismissDialog
     * both check for this.
     */
    private MyProgreeDialog myDialog;

    /**
     * Error codes sent by this class: -101 when there is no network, -1 when the request or the
     * JSON parsing fails, and otherwise the server's own "code" value.
     */
    public interface OnResponseListener {
        void error(String status, int code);

        void success(JSONObject jobj);
    }

    public MyHttpConn(Context context) {
        this.context = context;
        isShowDialog(true);
    }

    public MyHttpConn(Context context, boolean show) {

        this.context = context;
        isShowDialog(show);
    }

    /**
     * Despite its name this also sets the Accept header; calling it again with false keeps any
     * dialog that already exists.
     */
    public void isShowDialog(boolean show) {
        headers.put("Accept","application/json");
        if (show)
            myDialog = new MyProgreeDialog(context);
    }

    /**
     * Sends the URL unchanged, without the access_token and mid parameters that the other request
     * methods add.
     */
    public synchronized void getData(final String url, final OnResponseListener onResponseListener) {
        if (NetWork.isNetworkConnected(context)) {
            showDialog();
            OkHttpUtils.get().headers(headers).url(url)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissDialog();
                            analyzeError(e);
                            onResponseListener.error("请求失败", -1);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            analyzeData(url, response, onResponseListener);
                        }
                    });
        } else {
            // With no network the dialog is never shown, so there is nothing to dismiss before the
            // listener is told.
            onResponseListener.error("请求失败", -101);
            ToastView.setToasd(context, "没有网络");
        }
    }

    /**
     * Mutates the caller's map by adding access_token and mid, so a map reused across calls keeps
     * those entries; a null map throws before any request is made.
     */
    public synchronized void getData(final String url, Map<String, String> inputparams,
                                     final OnResponseListener onResponseListener) {
        if (NetWork.isNetworkConnected(context)) {
            showDialog();
            // The token is sent only when it is non-null and neither empty nor the literal text
            // "null", which guards against a stored string form of a missing value.
            if (MyStaticData.access_token != null && !"".equals(MyStaticData.access_token) && !"null".equals(MyStaticData.access_token)) {
                inputparams.put("access_token", MyStaticData.access_token);
            }
            // mid is always added, even when device_id is still empty.
            inputparams.put("mid", MyStaticData.device_id);

            OkHttpUtils.get().headers(headers).url(url).params(inputparams)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissDialog();
                            analyzeError(e);
                            onResponseListener.error("请求失败", -1);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            analyzeData(url, response, onResponseListener);
                        }
                    });
        } else {
            onResponseListener.error("请求失败", -101);
            ToastView.setToasd(context, "没有网络");
        }
    }

    public synchronized void postData(final String url, Map<String, String> inputparams,
                                      final OnResponseListener onResponseListener) {
        if (NetWork.isNetworkConnected(context)) {
            showDialog();
            if (MyStaticData.access_token != null && !"".equals(MyStaticData.access_token) && !"null".equals(MyStaticData.access_token)) {
                inputparams.put("access_token", MyStaticData.access_token);
            }
            inputparams.put("mid", MyStaticData.device_id);
            OkHttpUtils.post().headers(headers).url(url).params(inputparams)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissDialog();
                            analyzeError(e);
                            onResponseListener.error("请求失败", -1);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            analyzeData(url, response, onResponseListener);
                        }
                    });
        } else {
            onResponseListener.error("请求失败", -101);
            ToastView.setToasd(context, "没有网络");
        }
    }

    /**
     * Same request as postData, but the reply skips analyzeData: any parseable JSON goes to
     * success whatever its "code" is, with no logging, toast or relogin.
     */
    public synchronized void postDataS(final String url, Map<String, String> inputparams,
                                       final OnResponseListener onResponseListener) {
        if (NetWork.isNetworkConnected(context)) {
            showDialog();
            if (MyStaticData.access_token != null && !"".equals(MyStaticData.access_token) && !"null".equals(MyStaticData.access_token)) {
                inputparams.put("access_token", MyStaticData.access_token);
            }
            inputparams.put("mid", MyStaticData.device_id);
            OkHttpUtils.post().headers(headers).url(url).params(inputparams)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissDialog();
                            analyzeError(e);
                            onResponseListener.error("请求失败", -1);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            dismissDialog();
                            try {
                                // A non-JSON body makes the constructor throw, and the catch turns
                                // it into error("请求失败", -1).
                                onResponseListener.success(new JSONObject(response));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onResponseListener.error("请求失败", -1);
                            }
                        }
                    });
        } else {
            onResponseListener.error("请求失败", -101);
            ToastView.setToasd(context, "没有网络");
        }
    }

    /**
     * The dialog is dismissed here rather than in onResponse, so every caller that routes through
     * this method closes it exactly once.
     */
    private void analyzeData(String url, String response, OnResponseListener onResponseListener) {
        MyPublic.log("url:" + url);
        MyPublic.log(response);
        dismissDialog();
        // Only a body framed by braces is parsed; anything else, such as an HTML error page, shows
        // a toast and never calls the listener, so the caller gets neither success nor error.
        if (response.startsWith("{") && response.endsWith("}")) {
            JSONObject jo = null;
            try {
                jo = new JSONObject(response);
                // optInt returns 0 when "code" is missing or not numeric, so such a reply falls
                // into the code == 0 failure branch.
                int code = jo.optInt("code");
                if (code == 1) {
                    onResponseListener.success(jo);
                } else if (code == -1) {
                    // An expired token calls neither listener method, so the caller's pending
                    // state is never resolved and the screen is left for LoginActivity.
                    loginAgain();
                } else if (code == 0) {
                    ToastView.setToasd(context, "请求失败");
                    onResponseListener.error("请求失败", code);
                } else {
                    // For example {"code":3,"message":"x"} shows the toast "x" and calls
                    // error("x", 3).
                    String message = jo.optString("message");
                    ToastView.setToasd(context, message);
                    onResponseListener.error(message, code);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onResponseListener.error("请求失败", -1);
            }
        } else {
            ToastView.setToasd(context, "无法连接网络，请稍后重试");
        }
    }

    /**
     * Can only run once per process until something else sets MyStaticData.istoLogin back to true,
     * so several requests failing with code -1 together open the login screen once.
     */
    public void loginAgain() {
        if (MyStaticData.istoLogin) {
            MyStaticData.istoLogin = false;
            MyPublic.log("isTakeLogin");
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ((Activity) context).finish();
            // The context must be an Activity; the casts around this call throw ClassCastException
            // for any other Context, such as an application context.
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * The isShowing check keeps a second overlapping request from calling show on a dialog that is
     * already visible.
     */
    public void showDialog() {
        if (null != myDialog && !myDialog.isShowing()) {
            myDialog.show();
        }
    }

    /**
     * Overlapping requests share one dialog, so the first reply to arrive closes it while the
     * others are still pending.
     */
    public void dismissDialog() {
        if (null != myDialog && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    public void analyzeError(Exception e) {
        // Android reports the SSID in quotes, hence the leading quote. When the device is on a
        // network with this prefix, that message takes priority over the timeout check.
        if (BaseApplication.getWifiName().startsWith("\"MivoRio_")) {
            ToastView.setToasd(context,
                    "无法连接网络，当前连接WiFi为" + BaseApplication.getWifiName() + ",请调试后重试");
        } else if (e instanceof SocketTimeoutException) {
            ToastView.setToasd(context, "请求服务器超时");
        } else {
            MyPublic.log(e.toString());
            ToastView.setToasd(context, "请求错误，请重试");
        }
    }
}
