/*
 * Changes a device's WiFi password over a socket connection. onCreate reads the current password
 * and SSID from the intent, prefills the input, and registers a callback on the shared
 * SocketDataManager. Submitting validates the entry, shows a wait dialog and sends the request; a
 * reply of type "changeWifi" closes the dialog and finishes with result code 10576 carrying the
 * new password. Leaving the screen stops the socket.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.interfaces.SoceketToDataInterface;
import cn.mivorio.house.service.utils.KeyBoardUtils;
import cn.mivorio.house.service.utils.SocketDataManager;
import cn.mivorio.house.service.views.LinkWaitDialog;

import com.galvonex.views.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已作废
 * 修改WIFI密码
 */
@Deprecated
public class OperateWifiModifyActivity extends BaseActivity{
	
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;

	private Intent intent;
	private String device_ssid;
	private String device_psd;
	/**
	 * Set just before the request is sent and read by the socket callback when it returns the
	 * result.
	 */
	private String password;//成功后的WIFI密码
	
	private EditText operate_wifim_psd;
	private TextView operate_wifim_button;
	private LinkWaitDialog waitDialog;
	private SocketDataManager socketDat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_wifi_modify);
		intent = getIntent();
		// The "device_wifi" extra carries the current password, used to prefill the input.
		device_psd = intent.getStringExtra("device_wifi");
		device_ssid = intent.getStringExtra("device_ssid");
		
		initTitle();
		initView();
		// Shared instance; socketDevice registers this screen's callback on it.
		socketDat = SocketDataManager.getInstance();
		waitDialog = new LinkWaitDialog(this) {
			
			@Override
			public void keyDismiss() {
			}
		};
		socketDevice();
	}
	
	private void initTitle(){
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
		cell_title_name.setText("修改设备WiFi密码");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKeyBoard();
				finishActivity();
			}
		});
		
	}
		
	private void initView(){
		operate_wifim_psd = (EditText) findViewById(R.id.operate_wifim_psd);
		operate_wifim_button = (TextView) findViewById(R.id.operate_wifim_button);
		operate_wifim_psd.setText(device_psd);
		operate_wifim_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				modifyDeviceWifi();
			}
		});
	}
	
	/**
	 * 连接服务器的接口
	 */
	private void socketDevice(){
		socketDat.setSoceketToDataInterface(new SoceketToDataInterface() {
			
			@Override
			public void responseSendData(int temp, String response) {
				// A reply that is not valid JSON leaves json null and is ignored, as is any reply
				// whose type is not "changeWifi".
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				if(json!=null){
					String type = json.optString("type");
					//修改WIFI密码回调
					if("changeWifi".equals(type)){
						if(waitDialog.isShowing()){
							waitDialog.dismiss();
						}
						ToastView.setToasd(mContext, "修改成功");
						closeKeyBoard();
						Intent intentR = new Intent();
						// Returns the password from the latest submit so the caller can show it.
						intentR.putExtra("device_wifi", password);
						setResult(10576, intentR);
						closeKeyBoard();
						finishActivity();
					}
				}
			}
			
			@Override
			public void responseData(int temp, String response) {
				
			}
		});
	}
	
	//关闭键盘
	private void closeKeyBoard(){
		KeyBoardUtils.closeKeybord(operate_wifim_psd, mContext);
	}

	/**
	 * 修改设备WIFI
	 */
	private void modifyDeviceWifi(){
		// The trimmed text must be non-empty and at least 8 characters; for example "abc1234" has
		// 7 and only shows a toast.
		password = operate_wifim_psd.getText().toString().trim();
		
		if("".equals(password)){
			ToastView.setToasd(mContext, "请填写密码");
		}else if(password.length()<8){
			ToastView.setToasd(mContext, "设置密码不能小于8位");
		}else{
			waitDialog.show();
			socketDat.modifyDeviceWifi(null, device_ssid, password);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also stops the socket this screen used for the request.
		waitDialog.dismiss();
		socketDat.stopSocket();
	}
}
