/*
 * Runs the recharger configuration screen: it takes the device network name from the launching
 * intent, shows the phone's current WiFi, lets the user pick a 2.4 GHz network from a scan, and
 * collects the router password and an install address. Confirming either asks first, when the
 * device name matches MyStaticData.device_name, or goes straight to socketDevice and submit.
 * submit copies the inputs into fields inherited from DeviceDeployActivity, validates them and
 * calls examineDevice. examineDevice looks the device up on the server and calls savRecharge,
 * after an overwrite prompt if a record exists. savRecharge posts the record with a fresh secret
 * and calls connectDevice only when the server returns that same secret.
 */
package cn.mivorio.house.service;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.OperateInfo;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.utils.DataUtil;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyImageLoader;
import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.utils.SocketDataManager;
import cn.mivorio.house.service.views.ListDialog;
import cn.mivorio.house.service.views.MyListDialog;
import cn.mivorio.house.service.views.MyPromptDialog;

import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *   充值机配置界面
 */

public class DeviceDeployCActivity extends DeviceDeployActivity {
	
	private ImageView cell_title_back; // 页头 返回
	private ImageView cell_title_commit;
	private TextView cell_title_name; // 页头 标题
	private TextView cell_title_sure;
	
	private TextView device_deployc_bottom; // 底部确定按钮
	private TextView device_deployc_warn_text;
	private TextView device_deployc_device_name;
	private TextView device_deployc_wifi_name;
	private EditText device_deployc_wifi_psd; // wifi 密码
	private EditText device_deployc_addr; // 设备地址
	private ImageView device_deployc_device_icon; // 设备 imageview
	private ImageView device_deployc_wifi_clear; // wifi 密码清除按钮
	private TextView device_deployc_device_warn;
	private View device_deployc_wifi;
	private View device_deployc_warn;

	private Intent intent;
	
	/**
	 * Selected router: name holds the SSID and type the BSSID, later sent as routerSsid and
	 * routerMac. It starts as the network the phone is joined to and is replaced by a pick from
	 * wifiDialog.
	 */
	private TextInfo wifiPosition = new TextInfo();
	
	private MyPromptDialog examineDialog;
	private MyPromptDialog examineDeviceDialog;
	
	private ListDialog wifiDialog;
	private ListDialog serviceDialog;
	
	private List<TextInfo> slistInfos = MyListDialog.addTextInfos();
	private List<TextInfo> wifiList;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_deployc);
		intent = getIntent();
		deviceSSid = intent.getStringExtra("device_ssid");
		deviceName = deviceSSid;
		deviceType = "house_recharger";
		wifiList = new ArrayList<TextInfo>();
		initTitle();
		initView();
		initDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refills the password box from the shared static value on every resume when that value is
		// non-empty, replacing whatever was typed; the clear button is shown to match.
		if (MyStaticData.wifi_password != null && !"".equals(MyStaticData.wifi_password)) {
			device_deployc_wifi_psd.setText(MyStaticData.wifi_password);
			device_deployc_wifi_clear.setVisibility(View.VISIBLE);
		}
	}

	// Title 初始化
	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_name.setText("配置充值机");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}
	
	private void initView() {
		device_deployc_bottom = findViewById(R.id.device_deployc_bottom);

		device_deployc_warn_text = findViewById(R.id.device_deployc_warn_text);
		device_deployc_device_name = findViewById(R.id.device_deployc_device_name);
		device_deployc_wifi_name = findViewById(R.id.device_deployc_wifi_name);
		device_deployc_warn = findViewById(R.id.device_deployc_warn);
		device_deployc_wifi = findViewById(R.id.device_deployc_wifi);
		device_deployc_addr = findViewById(R.id.device_deployc_addr);
		device_deployc_wifi_psd = findViewById(R.id.device_deployc_wifi_psd);
		device_deployc_device_icon = findViewById(R.id.device_deployc_device_icon);
		device_deployc_device_warn = findViewById(R.id.device_deployc_device_warn);
		device_deployc_wifi_clear = findViewById(R.id.device_deployc_wifi_clear);

		device_deployc_bottom.setText("确定");
		device_deployc_device_name.setText(deviceSSid);
		// The initial selection comes from the current connection, so submitting without opening
		// the list sends that network's SSID and the BSSID reported by wifiAdmin.
		wifiPosition.name = getConnectSSID();
		wifiPosition.type = wifiAdmin.getBSSID() ;
		device_deployc_wifi_name.setText(wifiPosition.name);
		
		device_deployc_bottom.setOnClickListener(onclick);
		device_deployc_wifi.setOnClickListener(onclick);
		device_deployc_wifi_clear.setOnClickListener(onclick);
		
		wifiDialog = new ListDialog(mContext) {
			@Override
			public void onClickListItem(int position) {
				// position indexes wifiList, the filtered list passed to setList, not the raw scan
				// results.
				wifiPosition = wifiList.get(position);
				device_deployc_wifi_name.setText(wifiPosition.name);
			}
		};
		
		if(deviceSSid != null){
			int nameLent = deviceSSid.length();
			// The last two characters of the SSID name the icon asset: an SSID ending in 07 loads
			// device_icon/07.png, and names shorter than two characters get no icon.
			if(nameLent >= 2)
				MyImageLoader.loader(device_deployc_device_icon, "assets://device_icon/" + deviceSSid.substring(nameLent - 2, nameLent) + ".png");
			// The warning shows only when this device's SSID equals the device name stored in
			// MyStaticData; the same test decides whether confirming goes through examineDialog.
			if (deviceSSid.equals(MyStaticData.device_name)) {
				device_deployc_device_warn.setVisibility(View.VISIBLE);
			} else {
				device_deployc_device_warn.setVisibility(View.GONE);
			}
		}
		
		device_deployc_wifi_psd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only non-blank text shows the clear button, so a password made only of spaces
				// keeps it hidden.
				if (device_deployc_wifi_psd.getText().toString().trim().length() > 0) {
					device_deployc_wifi_clear.setVisibility(View.VISIBLE);
				} else {
					device_deployc_wifi_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private void initDialog(){
		// Continuing runs the same socketDevice then submit sequence used for an unmatched device;
		// the cancel button closes this screen through finishActivity.
		examineDialog = new MyPromptDialog(mContext, "温馨提示", getResources().getString(R.string.examine_device_text)) {

			@Override
			public void onClickSure() {
				socketDevice();
				submit();
			}
		};
		
		examineDialog.setButtonContent("返回上一页", "继续配置");
		
		examineDialog.setCancleClick(new MyPromptDialog.CancleClick() {
			
			@Override
			public void onClickCancel() {
				finishActivity();
			}
		});
		
		// The content is left empty here and filled by examineDevice with the saved record before
		// each show; confirming overwrites that record through savRecharge.
		examineDeviceDialog = new MyPromptDialog(mContext, "温馨提示", "") {

			@Override
			public void onClickSure() {
				savRecharge();
			}
		};
		
		examineDeviceDialog.setButtonContent("取消", "继续配置");
	}
	
	// 点击事件
	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.device_deployc_bottom:
				// Looper.prepare lets the toast be created off the main thread, and the looper
				// quits once the toast is done. Message 1 has no action in the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 本地端口被占用时提示用户
						Looper.prepare();
						if(SocketDataManager.isLocalPortUsing(SocketDataManager.port)){
							ToastView.setToasd(mContext, "端口被占用，请清除其他程序后重试");
						} else {
							handler.sendEmptyMessage(1);
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Looper.myLooper().quit();
							}
						}, 4000);
						Looper.loop();
					}
				}).start();
				// The port check above runs on its own thread and does not hold up this branch, so
				// the configuration steps start even when the port is busy.
				if(deviceSSid.equals(MyStaticData.device_name)){
					examineDialog.show();
				}else{
					socketDevice();
					submit();
				}
				break;
			case R.id. device_deployc_wifi_clear :
				device_deployc_wifi_psd.setText("");
				break;
			case R.id. device_deployc_wifi :
				// The list is rebuilt from a fresh scan each time, before the dialog opens.
				addWifiList();
				wifiDialog.show();
				break;
			default:
				break;
			}
		}
	};
	
	// 校验输入后检查服务器上的设备信息
	private void submit() {
		// Overwrites the inherited deviceName, which onCreate set to the SSID, with the fixed
		// recharger label.
		deviceName = "充值机";
		wifiSSid = wifiPosition.name;
		wifiMac = wifiPosition.type;
		wifiPsd = device_deployc_wifi_psd.getText().toString().trim();
		address = device_deployc_addr.getText().toString().trim();

		// The address is checked before the password, so with both empty only the address prompt
		// appears; examineDevice runs only when both are non-empty after trimming.
		if (address != null && !"".equals(address)) {
			if (wifiPsd != null && !"".equals(wifiPsd)) {
				examineDevice();
			} else {
				ToastView.setToasd(mContext, "请输入WiFi密码");
			}
		} else {
			ToastView.setToasd(mContext, "请输入地址");
		}
	}
	
	// 扫描附近的 wifi 列表
	private void addWifiList() {
		wifiList.clear();
		wifiAdmin.startScan();
		List<ScanResult> wifiScanList = wifiAdmin.getWifiList();
		int lent = wifiScanList.size();
		for (int i = 0; i < lent; i++) {
			ScanResult scanResult = wifiScanList.get(i);
			// Scan frequencies are in MHz: 2.4 GHz channels sit around 2412 to 2484 and 5 GHz ones
			// above 5000, so the 4000 cutoff keeps only the former.
			if (!isConnectYuGong(scanResult.SSID) && scanResult.frequency < 4000) { // 过滤雨工设备，只保留 2.4G 频段的 wifi
				// The stored index i is the position in the raw scan list, so the numbers skip any
				// networks that were filtered out.
				wifiList.add(new TextInfo(i, scanResult.SSID, scanResult.BSSID));
			}
		}
		wifiDialog.setList(wifiList);
	}
	
	/**
	 * The null check lets onDestroy pass in dialogs that were never created.
	 */
	private void dismissDialog(Dialog d){
		if(d != null && d.isShowing()){
			d.dismiss();
		}
	}
	
	@Override
	protected void submitData() {
		super.submitData();
	}

	@Override
	protected void showWarn(String warnStr) {
		super.showWarn(warnStr);
		device_deployc_warn.setVisibility(View.VISIBLE);
		device_deployc_warn_text.setText(warnStr);
	}

	@Override
	protected void dismissWarn() {
		super.dismissWarn();
		device_deployc_warn.setVisibility(View.GONE);
	}
	
	// http 保存设备
	private void savRecharge() {
		// A new random secret is stored in the inherited field on each save, so the response can
		// be matched against it.
		secret = DataUtil.getRandCodeStr();
		String url = MyUrl.key_rechange_save_remote_url + "?ownerId=" +MyStaticData.staff_owner_id;
		HashMap<String,String> params = new HashMap<>();
		// The device number is the SSID from its twelfth character on, so the SSID must be at
		// least 11 characters long; a 15-character SSID, for example, sends its last 4.
		params.put("no", deviceSSid.substring(11));
		params.put("name", "充值机");
		params.put("secret", secret);
		params.put("routerSsid", wifiSSid);
		params.put("routerWifiPassword", wifiPsd);
		params.put("routerMac", wifiMac);
		params.put("deviceType", "house_recharger");
		params.put("address", address);
		new MyHttpConn(mContext, true).postData(url, params, new MyHttpConn.OnResponseListener() {

			@Override
			public void success(JSONObject json) {
				JSONObject data = json.optJSONObject("data");
				secretJson = data.optString("secret");
				// connectDevice runs only when the server echoes back exactly the secret generated
				// above; an empty or different value ends the flow with a toast.
				if (!MyPublic.isEmpty(secretJson) && secret.equals(secretJson)) {
					connectDevice();
				} else {
					ToastView.setToasd(mContext, "请求到的密钥错误，请重试");
				}
			}

			@Override
			public void error(String msg, int status) { }
		});
	}

	/**
	 * Looks up this device number for the current owner. When there is no data, or it parses to
	 * null, the flow goes straight to savRecharge; otherwise the user must confirm the overwrite
	 * first.
	 */
	private void examineDevice(){
		String url =  MyUrl.rechange_detail_url;
		Map<String, String> params = new HashMap<>();
		params.put("no", deviceSSid.substring(11));
		params.put("ownerId", MyStaticData.staff_owner_id);
		new MyHttpConn(mContext, true).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				String data = json.optString("data");
				if (!MyPublic.isEmpty(data)) {
					OperateInfo info = gson.fromJson(data, OperateInfo.class);
					if(info != null){
						String address = "";
						// A stored address wins; otherwise the village, house and, when present,
						// room names are joined, so village A, house 3栋 and room 101 give A3栋101.
						if(!MyPublic.isEmpty(info.getAddress())){
							address = info.getAddress();
						}else{
							address = info.getVillageName()+info.getHouseName();
							if(!MyPublic.isEmpty(info.getRoomName())){
								address += info.getRoomName();
							}
						}
						
						String content = "服务器上已保存有该设备的信息："
									+ "\n设备类型 充值机"
									+ "\n安装位置 "+address
									+ "\n选择继续配置将覆盖掉这些信息，要继续配置吗？";
						examineDeviceDialog.setContent(content);
						examineDeviceDialog.show();
					}else{
						savRecharge();
					}
				}else{
					savRecharge();
				}
			}

			@Override
			public void error(String msg, int status) { }
		});
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses each dialog still showing so that none outlives the activity's window.
		super.onDestroy();
		dismissDialog(wifiDialog);
		dismissDialog(serviceDialog);
		dismissDialog(examineDeviceDialog);
		dismissDialog(examineDialog);
	}
}
