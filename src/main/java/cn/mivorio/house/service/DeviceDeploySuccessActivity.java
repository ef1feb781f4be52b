/*
 * Shows the result of a finished device configuration from intent extras: device type, name,
 * address, state, and the router SSID and password. After the layout is set up it checks the
 * phone's current network. When that network's name starts with the device prefix, it rejoins the
 * router with the passed credentials as WPA. A device type of 1 hides the rate and info rows and
 * relabels the text for the recharger. The bottom button closes this screen and removes
 * DevicePromptActivity through BaseApplication, while the reset button only closes this screen.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.WifiAdmin;

/**
 * 配置完成界面
 */

public class DeviceDeploySuccessActivity extends BaseActivity{

	private ImageView cell_title_back; // 页头 返回
	private ImageView cell_title_commit;
	private TextView cell_title_name; // 页头 标题
	private TextView cell_title_sure;
	
	private TextView device_deploy_success_bottom; // 底部返回按钮
	private TextView device_deploy_success_reset;
	private TextView device_deploy_success_name;
	private TextView device_deploy_success_addr;
	private TextView device_deploy_success_state;
	private TextView device_deploy_success_wifi;
	private TextView device_deploy_success_text;
	private TextView device_deploy_success_infor;
	
	private View device_success_rate;
	
	private Intent intent;

	private int deviceType;
	private String deviceName;
	private String address;
	private String state;
	
	private String wifiSSid;
	private String wifiPsd;
	
	private WifiAdmin wifiAdmin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_deploy_success);
		intent = getIntent();
		// A missing type extra gives 0, which keeps the full layout; only 1 switches to the
		// recharger layout in initView.
		deviceType = intent.getIntExtra("device_type", 0);
		deviceName = intent.getStringExtra("device_name");
		address = intent.getStringExtra("address");
		state = intent.getStringExtra("state");
		wifiSSid = intent.getStringExtra("wifi_ssid");
		wifiPsd = intent.getStringExtra("wifi_password");
		// wifiAdmin must exist before initView, because its posted check reads the current SSID
		// through it.
		wifiAdmin = new WifiAdmin(mContext);
		initTitle();
		initView();
	}
	
	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		cell_title_name.setText("配置成功");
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
		device_deploy_success_bottom = findViewById(R.id.device_deploy_success_bottom);
		device_deploy_success_reset = findViewById(R.id.device_deploy_success_reset);
		device_deploy_success_name = findViewById(R.id.device_deploy_success_name);		
		device_deploy_success_addr = findViewById(R.id.device_deploy_success_addr);
		device_deploy_success_state = findViewById(R.id.device_deploy_success_state);
		device_deploy_success_wifi = findViewById(R.id.device_deploy_success_wifi);
		device_deploy_success_text = findViewById(R.id.device_deploy_success_text);
		device_deploy_success_infor = findViewById(R.id.device_deploy_success_infor);
		device_success_rate = findViewById(R.id.device_success_rate);
		
		device_deploy_success_name.setText(deviceName);
		device_deploy_success_addr.setText(address);
		device_deploy_success_state.setText(state);
		device_deploy_success_wifi.setText(wifiSSid);
		
		device_deploy_success_bottom.setOnClickListener(onclick);
		device_deploy_success_reset.setOnClickListener(onclick);
		
		//当前连接的wifi是雨工设备，链接客户手机wifi
		device_deploy_success_bottom.post(new Runnable() {
			@Override
			public void run() {
				if(isConnectYuGong(getConnectSSID())){
					connectRoomWifi();
				}
			}
		});
		
		if(deviceType == 1) {
			device_success_rate.setVisibility(View.GONE);
			device_deploy_success_text.setText("充值机：");
			device_deploy_success_infor.setVisibility(View.GONE);
		}
	}
	
	// 底部点击
	private View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.device_deploy_success_bottom:
				finishActivity();
				// Besides closing this screen, this also removes the activity registered as
				// DevicePromptActivity through BaseApplication; the reset button leaves it in
				// place.
				BaseApplication.removeActivity("DevicePromptActivity");
				break;
			case R.id.device_deploy_success_reset:
				finishActivity();
				break;
			default:
				break;
			}
		}
	};
	
	// 链接客户wifi
	private void connectRoomWifi(){
		// Uses the SSID and password passed in the intent and always requests WPA security.
		wifiAdmin.connectSSIDWiFi(wifiSSid, wifiPsd, WifiAdmin.TYPE_WPA);
	}
	
	// 获取当前连接的wifi名字
	public String getConnectSSID() {
		// Drops the first and last characters, so a reported value of Lab wrapped in quote marks
		// becomes Lab. The value needs at least two characters, and an empty or missing one
		// returns null.
		String wifiAdminSSID = wifiAdmin.getSSID();
		if (!MyPublic.isEmpty(wifiAdminSSID)) {
			return wifiAdminSSID.substring(1, wifiAdminSSID.length()-1);
		}
		return null;
	}
	
	public boolean isConnectYuGong(String wifiSSID) {
		if (wifiSSID != null) {
			// Prefix match is case-insensitive, so mivorio_ also counts; null is never a device
			// network.
			return wifiSSID.toUpperCase().startsWith("MIVORIO_");
		} else {
			return false;
		}
	}
}
