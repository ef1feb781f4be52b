package cn.mivorio.house.service.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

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
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Hands a file address to the phone's browser, which downloads it.
     */
    public static void openUrlToDownload(String url, Activity context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
