/*
 * Sets up a device over the device's own WiFi network. connectDevice resets the counters and posts
 * task, which keeps reconnecting the phone to the device network; once on a MIVORIO_ network, task
 * requests device info through the shared SocketDataManager. Replies reach analyResponse through
 * the listener installed by socketDevice, which this class never calls itself, so it must run
 * before connectDevice. analyResponse drives a chain of steps: an optional rename, changeSecret,
 * an optional initConfig, the router WiFi in stepTo3, and then compleSuccess, which opens the
 * success screen. state_temp holds the current step, and cancelling or destroying the activity
 * goes through stopConnect.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.mivorio.house.service.bean.DeviceInfo;
import cn.mivorio.house.service.interfaces.SoceketToDataInterface;
import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.SocketDataManager;
import cn.mivorio.house.service.utils.WifiAdmin;
import cn.mivorio.house.service.views.DeviceProcessDialog;

import com.galvonex.views.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDeployActivity extends BaseActivity{
	public String deviceSSid;
	public String wifiSSid, wifiPsd, wifiMac;
	public String secret;
	public DeviceInfo deviceInfo;
	public SocketDataManager socketDat;
	protected int device_temp = 0;
	public WifiAdmin wifiAdmin;
	public String deviceName;
	private int statePosition = 0;
	/**
	 * Sent unchanged by stepTo1 as the changeSecret payload.
	 */
	protected String secretJson = "";
	protected JSONObject configJson;
	public String deviceState;
	
	/**
	 * Delay between reconnect attempts; it is doubled to 6000 ms after a device-info request.
	 */
	private final int deviceSpaceTime = 3000;
	private final int routerSpcaeTime = 5000;
	
	private final int getInfoSumMax = 20;
	private final int connectWifiSumMax = 20;
	private final int connectTestSumMax = 20;
	/**
	 * Counts task runs since connectDevice; once it reaches getInfoSumMax, polling ends with a
	 * warning.
	 */
	private int getInfoSum = 0;
	private int connectWifiSum = 0;
	private int connectTestSum = 0;
	
	public String deviceType = "", address = "";
	/**
	 * Indexes processTexts, so it must stay within 0–4; the dialog shows state_temp + 1 as the
	 * step, for example 3 gives step 4.
	 */
	private int state_temp = 0;
	private String[] processTexts = new String[]{"1.正在连接设备","2.设备已连接，正在写入secret",
			"3.正在写入设备配置","4.正在写入室内WiFi","5.配置完成"};
	private DeviceProcessDialog processDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wifiAdmin = new WifiAdmin(mContext);
		initDialog();
		socketDat = SocketDataManager.getInstance();
	}
	
	private void initDialog(){
		processDialog = new DeviceProcessDialog(mContext);
		processDialog.setOnCancelDialog(new DeviceProcessDialog.OnCancelDialog() {
			@Override
			public void dismissDialog() {
				// The socket is closed before stopConnect switches the phone back to the room
				// WiFi.
				socketDat.stopSocket();
				stopConnect();
			}
		});
	}
	
	/**
	 * isInterrupted stops the polling task and any rename, and the pending polling and completion
	 * runs are dropped. The phone is then sent back to the room WiFi.
	 */
	private void stopConnect(){
		statePosition = 0;
		isInterrupted = true;
		handler.removeCallbacksAndMessages(null);
		connectRoomWifi();
	}
	
	private void setDialogText(){
		int step = state_temp + 1;
		if(processDialog != null){
			if(processDialog.isShowing()){
				processDialog.setProcessText(processTexts[state_temp], step);
			}else{
				processDialog.show();
				processDialog.setProcessText(processTexts[state_temp], step);
			}
		}
	}
	
	protected void socketDevice(){
		socketDat.setSoceketToDataInterface(new SoceketToDataInterface() {
			
			@Override
			public void responseData(int temp, String response) {
				// Both callbacks feed the same parser, so replies to sends and unsolicited data
				// are handled alike.
				MyPublic.log("response1:" + response);
				analyResponse(response);
			}
			
			@Override
			public void responseSendData(int temp, String response) {
				MyPublic.log("response:" + response);
				analyResponse(response);
			}
		});
	}
	
	private void analyResponse(String response){
		// A null or unparsable response is ignored; the JSON error is only printed.
		if(response != null){
			JSONObject json = null;
			try {
				json = new JSONObject(response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(json != null){
				// optString returns "" when "type" is absent, so such a reply matches no branch.
				String type = json.optString("type");
				if("getInfo".equals(type)){
					statePosition = 1;
					// Kept for later steps: the changeSecret branch reads its device_type, and
					// stepTo2 reads support_init_config.
					deviceInfo = gson.fromJson(response, DeviceInfo.class);
					if(deviceType.equals(deviceInfo.getDevice_type())){
						// A matching device stops the polling, so no further getInfo requests are
						// sent.
						handler.removeCallbacks(task);
						// A reply that arrives after a cancel does not start writing to the
						// device.
						if(!isInterrupted){
							if("charge_device".equals(deviceType) || 
									"combo_charge_device".equals(deviceType) ||
									"power_device".equals(deviceType)){
								// Metering devices keep the chosen deviceName; if the device
								// reports another name it is renamed first, and the changeName
								// reply resumes at stepTo1.
								if(deviceName.equals(deviceInfo.getName())){
									stepTo1();
								}else{
									modifyDeviceName();
								}
							}else if("house_recharger".equals(deviceType)){
								if("充值机".equals(deviceInfo.getName())){
									stepTo1();
								}else{
									// A recharger is always given this fixed name; deviceName is
									// overwritten so that modifyDeviceName sends it.
									deviceName = "充值机";
									modifyDeviceName();
								}
							}
						}
					}else{
						processDialog.dismiss();
						if("house_recharger".equals(deviceInfo.getDevice_type())){
							showWarn("找到的设备为充值机，与当前的选择不相符，请切换重试。");
						}else if("charge_device".equals(deviceInfo.getDevice_type())){
							showWarn("找到的设备为单功能计费器，与当前的选择不相符，请切换重试。");
						}else if("combo_charge_device".equals(deviceInfo.getDevice_type())){
							showWarn("找到的设备为双功能计费器，与当前的选择不相符，请切换重试。");
						}else if("power_device".equals(deviceInfo.getDevice_type())){
							showWarn("找到的设备为电表，与当前的选择不相符，请切换重试。");
						}
					}
				}else if("changeSecret".equals(type)){
					// A recharger skips the config step and goes straight to the router WiFi.
					if("house_recharger".equals(deviceInfo.getDevice_type())){
						stepTo3();
					}else{
						stepTo2();
					}
				}else if("changeName".equals(type)){
					stepTo1();
				}else if("changeRouter".equals(type)){
					// nothing to do here, completion is scheduled in stepTo3
				}else if("initConfig".equals(type)){
					stepTo3();
				}
			}
		}
	}
	
	private void stepTo1(){
		state_temp = 1;
		setDialogText();
		socketDat.changeSecret(null, secretJson);
	}
	
	private void stepTo2(){
		// Compared as the string "true"; any other value, null included, skips to stepTo3.
		if("true".equals(deviceInfo.getSupport_init_config())){
			state_temp = 2;
			setDialogText();
			initConfig();
		}else{
			stepTo3();
		}
	}
	
	/**
	 * Success is scheduled 3000 ms after the router WiFi is sent, whether or not a changeRouter
	 * reply arrives. Cancelling the dialog or leaving the screen drops it (stopConnect).
	 */
	private void stepTo3(){
		state_temp = 3;
		setDialogText();
		socketDat.modifyRouterWifi(null, wifiSSid, wifiPsd, wifiMac);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				compleSuccess();
			}
		}, 3000);
	}
	
	private void compleSuccess(){
		// Shows the final step text, then waits 1000 ms before leaving so it stays visible.
		state_temp = 4;
		setDialogText();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Stored in static fields so the values remain readable after this activity
				// finishes.
				MyStaticData.device_name = deviceSSid;
				MyStaticData.wifi_password = wifiPsd;
				Intent intentS = new Intent();
				intentS.putExtra("device_name", deviceSSid);
				intentS.putExtra("address", address);
				intentS.putExtra("state", deviceState);
				intentS.putExtra("wifi_ssid", wifiSSid);
				intentS.putExtra("wifi_password", wifiPsd);
				// Device type is sent as an int: charge 0, recharger 1, combo 2, power 3; an
				// unknown type adds no extra.
				if("charge_device".equals(deviceType)){
					intentS.putExtra("device_type", 0);
				}else if("house_recharger".equals(deviceType)){
					intentS.putExtra("device_type", 1);
				}else if("combo_charge_device".equals(deviceType)){
					intentS.putExtra("device_type", 2);
				}else if("power_device".equals(deviceType)){
					intentS.putExtra("device_type", 3);
				}
				// finish triggers onDestroy, whose stopConnect also reconnects the phone to the
				// room WiFi after a successful setup.
				finish();
				startIntent(intentS, DeviceDeploySuccessActivity.class);
				wifiAdmin.removeSSID(deviceSSid);
			}
		}, 1000);
	}
	
	public void connectDevice(){
		statePosition = 0;
		state_temp = 0;
		// Clearing these flags lets a retry after a cancel or failure start again from the first
		// step.
		isInterrupted = false;
		isInterrWifiTest = false;
		dismissWarn();
		setDialogText();
		processDialog.show();
		getInfoSum = 0;
		connectWifiSum = 0;
		connectTestSum = 0;
		// The warning is chosen per type; an unknown type keeps the generic default.
		if("charge_device".equals(deviceType)){
			canotConnectDeviceWarn = "无法连接到单功能计费器，请确认计费器正确开启。";
		}else if("house_recharger".equals(deviceType)){
			canotConnectDeviceWarn = "无法连接到充值机，请确认充值机正确开启。";
		}else if("combo_charge_device".equals(deviceType)){
			canotConnectDeviceWarn = "无法连接到双功能计费器，请确认计费器正确开启。";
		}else if("power_device".equals(deviceType)){
			canotConnectDeviceWarn = "无法连接到电表，请确认电表正确开启。";
		}
		// The first run is queued on the handler rather than run inline.
		handler.post(task);
	}
	
	protected void submitData(){
		
	}
	
	protected void failResult(String result){
	}
	
	public void connectDeviceTo(){
		wifiAdmin.connectSSIDWiFi(deviceSSid, "yugongdev", WifiAdmin.TYPE_WPA);
	}
	
	private boolean isInterrupted = false;
	private boolean isInterrWifiTest = false;
	private Handler handler = new Handler();
	private void modifyDeviceName(){
		// No rename is sent once the flow has been interrupted.
		if(!isInterrupted){
			socketDat.modifyDeviceName(null, deviceName);
		}
	}
	
	private void initConfig() {
		// Without a config the flow aborts with a toast; stopConnect also returns the phone to the
		// room WiFi.
		if (configJson != null) {
			socketDat.sendData(null, configJson);
		} else {
			ToastView.setToasd(mContext, "无法写入配置，请重试");
			stopConnect();
			processDialog.dismiss();
		}
	}
	
	private String canotConnectDeviceWarn = "无法连接到计费器，请确认计费器正确开启。";
	private String canotConnectWifiWarn = "连接失败，无法获取到网络数据，请确认房间WiFi密码正确后重试";
	/**
	 * On a MIVORIO_ network, device info is requested and the task re-polls after 6000 ms. On
	 * any other network the task reconnects to the device and retries after 3000 ms. Both paths
	 * count toward the limit of 20, so the task gives up after 20 runs: at most about 20 × 6 s =
	 * 120 s.
	 */
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			if(!isInterrupted){
				if(isConnectYuGong(getConnectSSID())){
					socketDat.getDeviceInfo(null);
					handler.postDelayed(task, deviceSpaceTime * 2);
				}else{
					connectDeviceTo();
					handler.postDelayed(task, deviceSpaceTime);
				}
				// The next run is already posted at this point, so at the limit removeCallbacks
				// drops that pending run.
				getInfoSum++;
				if(getInfoSum >= getInfoSumMax){
					handler.removeCallbacks(task);
					processDialog.dismiss();
					showWarn(canotConnectDeviceWarn);
				}
			}
		}
	};
	
	public String getConnectSSID(){
		String wifiAdminSSID = wifiAdmin.getSSID();
		// strip the surrounding quotes of the reported SSID
		return !MyPublic.isEmpty(wifiAdminSSID) ? wifiAdminSSID.substring(1, wifiAdminSSID.length()-1) : null;
	}
	
	public boolean isConnectYuGong(String ssid){
		MyPublic.log("ssid:" + ssid);
		// Upper-casing first makes the prefix check case-insensitive, so "mivorio_a1" also
		// matches.
		return ssid != null ? ssid.toUpperCase().startsWith("MIVORIO_") : false;
	}
	
	private void connectRoomWifi(){
		// The current network is dropped before joining the room WiFi with WPA.
		wifiAdmin.disconnectNowWifi();
		wifiAdmin.connectSSIDWiFi(wifiSSid, wifiPsd, WifiAdmin.TYPE_WPA);
	}
	
	/**
	 * Empty hook: warnings appear only if it is overridden.
	 */
	protected void showWarn(String warnStr){
		
	}
	
	protected void dismissWarn(){
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling and drops any pending completion runnable before closing the socket.
		stopConnect();
		socketDat.stopSocket();
		if(processDialog != null && processDialog.isShowing()){
			processDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, hides the keyboard when the touch lands outside the focused
		// EditText.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			// For example, an EditText at (20,100) of size 200×50 keeps the keyboard for touches
			// with x between 20 and 220 and y between 100 and 150, exclusive.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v .getWidth();
			return !(event.getX() > left && event.getX() < right
				&& event.getY() > top && event.getY() < bottom);
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// With no window token there is nothing to hide from, so the call is skipped.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
}
