/*
 * Runtime permission helpers for an Activity: they check grants through ActivityCompat, fire the
 * platform request with request code 1, and use the private SharedPreferences file
 * oolock_service_data to remember whether a request has been made before. The first denial for a
 * given preference key triggers the system request dialog; later denials show a MyPromptDialog
 * pointing to system settings instead. requestMid also caches the phone's device identifier in the
 * same file and publishes it through MyStaticData.device_id. Request results arrive later in the
 * calling Activity's onRequestPermissionsResult, so the boolean request methods return false right
 * after asking.
 */
package cn.mivorio.house.service.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.views.MyPromptDialog;

import java.util.ArrayList;

/**
 * 系统权限校检
 */
public class PermissionsUtil {

    /**
     * Passed with every request made here, so the Activity's result callback sees code 1 for all
     * of them.
     */
    private  static final int REQUEST_STATUS_CODE = 1;//申请第一组权限 -权限beild
    private  static final int REQUEST_PERMISSION_SETTING = 2; // 申请第一组权限 -设置界面
        /**
         * Set requested by checkAndRequestPermissions; ACCESS_WIFI_STATE and RECORD_AUDIO occur
         * twice, and a denied one is added to the request once per occurrence.
         */
        @SuppressLint("InlinedApi")
        private static String[] PERMISSIONS_GROUP = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.RECORD_AUDIO,//申请录音权限
            Manifest.permission.WRITE_CONTACTS,//写入联系人，但不可读取
            Manifest.permission.SEND_SMS,   //申请发送短信权限
            Manifest.permission.CALL_PHONE, //申请拨打电话权限
            Manifest.permission.READ_PHONE_STATE, //申请读取手机信息权限
            Manifest.permission.RECORD_AUDIO
            };

        /**
         * 一级权限管理
         */
        public static void checkAndRequestPermissions(Activity activity){
            // Collects denied entries in array order, repeats included; when all are granted
            // nothing further happens.
            ArrayList<String> denidArray = new ArrayList<>();
            for (String permission : PERMISSIONS_GROUP) {
                if (ActivityCompat.checkSelfPermission(activity,permission) == PackageManager.PERMISSION_DENIED){
                    denidArray.add(permission);
                }
            }

            String[] denidPermissions = denidArray.toArray(new String[denidArray.size()]);
            if (denidPermissions.length > 0) {
                // 只检查第一个被拒绝的权限
                for (String permission : denidArray) {
                    // Only the first denied permission is examined; because of short-circuiting,
                    // isAppFirstRun runs only when no rationale is due, and that call sets the
                    // stored first_run flag to false.
                    if (!showRationaleUI(activity, permission) && !isAppFirstRun(activity)) {
                    }
                    break;
                }
                // All denied permissions go out in one request, whatever the check above returned.
                requestPermissions(activity,denidPermissions);
            }
        }

        public static boolean showRationaleUI(Activity activity ,String permission) {
            // True after the user has denied the permission without choosing not to be asked
            // again; false before the first request and after a permanent denial.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)) {
                // 显示申请权限的rationale,需要弹出对话框
                return true;
            }else {
                return false;
            }
        }

        public static void requestPermissions(Activity activity,String[] permissions){
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_STATUS_CODE);
        }

        public static boolean isAppFirstRun(Activity activity) {
            SharedPreferences sp = activity.getSharedPreferences("oolock_service_data", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            // Reads first_run (default true) and writes false in both branches with a synchronous
            // commit, so only the first call after install or data clearing returns true; e.g.
            // three calls return true, false, false.
            if (sp.getBoolean("first_run", true)) {
                editor.putBoolean("first_run", false);
                editor.commit();
                return true;
            } else {
                editor.putBoolean("first_run", false);
                editor.commit();
                return false;
            }
        }

        /**
         * 检查运行时权限
         */
        @TargetApi(Build.VERSION_CODES.M)
        public static boolean checkIsPermission(Activity activity,String permission) {
            // Below API 23 permissions are granted at install time, so this returns true without
            // checking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
                //判断是否具有权限
                int permissionResult = ActivityCompat.checkSelfPermission(activity, permission);
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else  {
                    return false;
                }
            }
            return true;
        }

    //申请某个权限
    public static boolean requestPermission(Activity activity, String permission){
        // When missing, the request is fired and false is returned at once; the grant arrives
        // asynchronously.
        if (!checkIsPermission(activity,permission)){
            requestPermissions(activity,new String[]{permission});
            return false;
        }
        return true;
    }
    //获取imei信息
    public static boolean requestMid(Activity activity){
        SharedPreferences sp = activity.getSharedPreferences("oolock_service_data", Context.MODE_PRIVATE);
        String mid = sp.getString("oolock_mid", "");
        boolean isMidFrist = sp.getBoolean("oolock_mid_frist", true);
        // A non-empty cached oolock_mid ends the lookup: it is copied to MyStaticData.device_id
        // and no permission is checked.
        if (mid != null && !"".equals(mid)) {
            MyStaticData.device_id = mid;
            return true;
        }else {
            return getMid(activity,sp,isMidFrist);
        }
    }

    /**
     * 申请获取 imei信息的权限
     */
    public static boolean getMid(Activity activity, SharedPreferences sp, boolean isMidFrist) {
        //保存imei信息到本地，仅需要获取一次
        Editor editor = sp.edit();
        boolean havePermission = checkIsPermission(activity, Manifest.permission.READ_PHONE_STATE);
        if (havePermission){
            //如果是授权得到这里
            TelephonyManager mTm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            MyStaticData.device_id = mTm.getDeviceId();//获取手机imei标识
            // Stored under oolock_mid so later requestMid calls read the cache instead of the
            // telephony service.
            editor.putString("oolock_mid", MyStaticData.device_id);
            editor.commit();
            return true;
        }else {
            // oolock_mid_frist (default true) allows one system request; once it is cleared, each
            // further denial shows the settings prompt.
            if (isMidFrist){
                requestPermissions(activity,new String[]{Manifest.permission.READ_PHONE_STATE});
                editor.putBoolean("oolock_mid_frist", false);
                editor.commit();
            }else {
                showDailog(activity,"手机电话和信息");
            }
            return false;
        }
    }


    //我职能显示的dialog
    private static void showDailog(final Activity context,String content){
        // The permission description is inserted twice, once in the sentence and once at the end
        // of the settings path.
        MyPromptDialog dialog = new MyPromptDialog(context,"温馨提示","项目运行需要开通"+content+"权限，请在打开\n    "
                +"设置 -- 权限管理 -- 应用权限管理 -- 寓修工 -- "+content) {
            @Override
            public void onClickSure() {
                Intent intent;
                // Opens the top-level system settings screen, not this app's details page, so the
                // user navigates to the permission from there.
                intent= new Intent(Settings.ACTION_SETTINGS);
                context.startActivity(intent);
            }
        };
        dialog.setContentColor(context.getResources().getColor(R.color.main_color));
        dialog.show();
    }


    /**
     * 申请   获取权限
     * 每一个申请点都有权限授权的标示，SharedPreferences
     */
    public static boolean requestMyPermission(Activity activity,String key,String permission,String permissionStr){
        SharedPreferences sp = activity.getSharedPreferences("oolock_service_data", Context.MODE_PRIVATE);
        // Same one-request-then-prompt flow as getMid, keyed by the caller's key so each feature
        // tracks its own first request; e.g. with an unused key and no grant the first call
        // requests and stores false, the second shows the dialog, and both return false.
        boolean isFrist = sp.getBoolean(key, true);
        Editor editor = sp.edit();
        if (!checkIsPermission(activity,permission)){
            if (isFrist) {
                requestPermissions(activity, new String[]{permission});
                editor.putBoolean(key, false);
                editor.commit();
            }else{
                showDailog(activity,permissionStr);
            }
            return false;
        }
        return true;
    }
}
