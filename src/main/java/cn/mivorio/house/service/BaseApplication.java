/*
 * Sets up process-wide state when the app starts: an OkHttp client with 10-second connect and read
 * timeouts, saved login values copied from preferences into MyStaticData, a WifiManager, the image
 * loader and the analytics scenario type. It also keeps a static registry of activities by name,
 * held through weak references, so that screens can finish one named screen or all but one.
 * getWifiName depends on initWifiManager having run in onCreate.
 */
package cn.mivorio.house.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import cn.mivorio.house.service.utils.MyStaticData;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class BaseApplication extends Application {

	private SharedPreferences preferences;
	
	// wifi管理
	private static WifiManager wifiManager;
	/**
	 * Overwritten on every getWifiName call, so it holds only the last connection info read.
	 */
	private static WifiInfo wifiInfo;
	
	// activity管理
	private static Map<String, WeakReference<Activity>> activityMap = new HashMap<String, WeakReference<Activity>>();


	@Override
	public void onCreate() {
		super.onCreate();
		initHttp();
		getUserData();
		initWifiManager();
		initImageLoader();
		initUM();
	}
	

	/**
	 * 网络请求初始化
	 */
	private void initHttp() {
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10000L, TimeUnit.MILLISECONDS).readTimeout(10000, TimeUnit.MILLISECONDS).build();
		OkHttpUtils.initClient(okHttpClient);
	}
	
	/**
	 * 初始化用户信息
	 */
	private void getUserData() {
		preferences = getSharedPreferences("oolock_service_data", Context.MODE_PRIVATE);
		// Empty strings and true are the defaults when nothing has been saved yet.
		MyStaticData.access_token = preferences.getString("access_token", "");
		MyStaticData.mobile = preferences.getString("mobile", "");
		MyStaticData.isFrist = preferences.getBoolean("isFrist", true);
		// device_id is taken from the stored "oolock_mid" value.
		MyStaticData.device_id = preferences.getString("oolock_mid", "");
	}
	
	@SuppressWarnings("unused")
	private void getPhoneInfo(){
		TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		MyStaticData.device_id = mTm.getDeviceId();
	}
	
	private void initWifiManager() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	}

	public static String getWifiName() {
		// Precondition: wifiManager is only assigned in initWifiManager, which onCreate calls.
		wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}

	public static void addActivity(String activityName, Activity activity) {
		activityMap.put(activityName, new WeakReference<Activity>(activity));
	}

	public static void removeActivity(String activityName) {
		if (activityMap.containsKey(activityName)) {
			// The weak reference may already be cleared, so the activity is finished only if it is
			// still reachable; the entry is removed either way.
			Activity act = activityMap.get(activityName).get();
			if (act != null) {
				act.finish();
			}
			activityMap.remove(activityName);
		}
	}
	
	
	/**
	 * Finishes and unregisters every activity except the named one. If that name was never
	 * registered, all entries are finished and removed.
	 */
	public static void removeOrthersActivit(String activityName){	
		Set<String> sets = activityMap.keySet();
		for(Iterator<String>it = sets.iterator();it.hasNext();){
			String tmp = it.next();
			if(!activityName.equals(tmp)){
				// 通过迭代器移除，避免遍历时修改集合
				Activity act = activityMap.get(tmp).get();
				if (act != null) {
					act.finish();
				}
				it.remove();
			}
		}
	}
	
	private void initImageLoader(){
		// Disk cache sits in "cache_image" under the external cache dir, with no size limit.
		File cacheDir =  new File(getExternalCacheDir(), "cache_image");
		// Memory cache capped at 4*1024*1024 = 4,194,304 bytes. Five loader threads run two steps
		// below normal priority, and the newest queued requests go first (LIFO). The downloader
		// uses a 5 s connect timeout and a 30 s read timeout.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(5).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(4*1024*1024))
				.memoryCacheSize(4*1024*1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(this, 5000, 30000)).writeDebugLogs().build();
		ImageLoader.getInstance().init(configuration);
	}

	private void initUM(){
		MobclickAgent.setScenarioType(this,MobclickAgent.EScenarioType.E_UM_NORMAL);
	}
}
