package cn.mivorio.house.service.utils;

import android.app.Activity;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;

/**
 * The object storage client that pictures are uploaded through. Its endpoint and access key are
 * settings (Java system properties).
 */
public class UploadFilesUtils {
    public static String endpoint = System.getProperty("mivorio.oss_endpoint", "https://storage.example");
    public OSS oss;

    public UploadFilesUtils(Activity context) {
        oss = new OSSClient(context.getApplicationContext(), endpoint, new OSSPlainTextAKSKCredentialProvider(
                System.getProperty("mivorio.oss_access_key_id", ""), System.getProperty("mivorio.oss_access_key_secret", "")));
    }
}
