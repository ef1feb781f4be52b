package cn.mivorio.house.service.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;

public class MyPublic {

    public static boolean isEmpty(String text) {
        return text == null || "".equals(text);
    }

    public static void log(String text) {
        Log.i("mivorio", String.valueOf(text));
    }

    /**
     * True when serverVersion is newer than the installed version, comparing the dotted numbers in
     * turn; a part that is not a number counts as 0.
     */
    public static boolean compareVersion(Activity context, String serverVersion) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        String[] server = serverVersion.split("\\.");
        String[] local = installed.split("\\.");
        for (int i = 0; i < Math.max(server.length, local.length); i++) {
            int s = i < server.length ? stringToInt(server[i]) : 0;
            int l = i < local.length ? stringToInt(local[i]) : 0;
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }

    public static int stringToInt(String text) {
        return com.galvonex.utils.MyPublic.stringToInt(text);
    }

    /**
     * Hands a file address to the phone's browser, which downloads it.
     */
    public static void openUrlToDownload(String url, Activity context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void dialogDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Copies every field of source into target, an object of the same class; a null source
     * changes nothing.
     */
    public static void converSameAllJavaBean(Object target, Object source) {
        if (source == null) {
            return;
        }
        for (Class<?> type = source.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, field.get(source));
                } catch (IllegalAccessException e) {
                    log(e.toString());
                }
            }
        }
    }

    /**
     * The picture of a device: assets device_icon/NN.png, NN being the last two characters of its
     * number.
     */
    public static String getDeivceIcon(String deviceNo) {
        return "assets://device_icon/" + deviceNo.substring(deviceNo.length() - 2) + ".png";
    }

    /**
     * A meter reading typed in kWh, as the server takes it: in Wh (x1000), e.g. "12.5" gives
     * "12500"; text that is not a number gives "0".
     */
    public static String power1000Switch(String kwh) {
        try {
            return new BigDecimal(kwh.trim()).multiply(new BigDecimal(1000)).stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return "0";
        }
    }
}
