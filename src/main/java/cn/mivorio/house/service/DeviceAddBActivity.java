/*
 * Adds a scanned billing device, whose number and type come from the launching Intent, to a house
 * or room that the user picks. The location arrives through the address helper's callback or
 * through the house picker's result. Rate rules load from the server on the first tap of a rule
 * row, and they fill one list dialog shared by both rows. The bottom button runs examineDevice,
 * then toSaveCharge. For power_device, examinePower may first delete another meter through
 * detelePower. saveCharge posts the configuration with a fresh secret and then either asks for a
 * meter reading (bindDevice) or opens the success screen.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.HouseInfo;
import cn.mivorio.house.service.bean.OperateInfo;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.factory.AddressChoiceCellHelper;
import cn.mivorio.house.service.utils.DataUtil;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyImageLoader;
import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.views.ListDialog;
import cn.mivorio.house.service.views.MyEditUnclickDialog;
import cn.mivorio.house.service.views.MyPromptDialog;

import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceAddBActivity extends BaseActivity{
	
	private ImageView cell_title_back,cell_title_commit;
	private TextView  cell_title_name,cell_title_sure;
	
	private TextView device_addb_bottom,device_addb_device_type,device_addb_device_warn,
	                 device_addb_device_name,device_addb_house_add,device_addb_state_text1,
	                 device_addb_state_text2;
	private ImageView device_addb_device_icon;
	
	/**
	 * Rows that open the rule picker; the second row is visible only for combo_charge_device.
	 */
	private View device_addb_state1,device_addb_state2;
	
	/**
	 * One ListDialog serves both rule rows; state_temp tells onClickListItem which selection slot
	 * and label to update.
	 */
	private ListDialog stateDialog;
	/**
	 * examineDeviceDialog confirms overwriting a record the server already holds; deleteDialog
	 * confirms removing another meter bound to the same house.
	 */
	private MyPromptDialog examineDeviceDialog,deleteDialog;
	/**
	 * Collects the meter reading that bindDevice sends.
	 */
	private MyEditUnclickDialog editUnclickDialog;
	
	/**
	 * deviceState is built in saveCharge from the chosen rule names and passed to the success
	 * screen.
	 */
	private String deviceNo,deviceType,deviceState="";
	
	/**
	 * Filled by getRateData according to each entry's prototype: stateList for charge_device,
	 * stateWaterList and statePowList for the two combo slots, and stateTPowerList for
	 * power_device.
	 */
	private List<TextInfo> stateList,stateWaterList,statePowList,stateTPowerList;
	/**
	 * Current rule selections; fillData gives them defaults, so saveCharge has values even if the
	 * picker is never opened.
	 */
	private TextInfo statePosition,stateTPosition,statePosition0,statePosition1;
	/**
	 * Which rule row was tapped last: 0 for the first row, 1 for the second.
	 */
	private int state_temp=0;
	
	/**
	 * The location fields are set by the address helper callback or by onActivityResult; secret is
	 * regenerated on every saveCharge, and secretJson holds the server's echo of it.
	 */
	private String houseId,villageId,houseName,villageName,roomName,roomId,secret,secretJson;
	
	//被绑定的设备Id
	private String deviceBindId="";
	
	private AddressChoiceCellHelper choiceCellHelper;
	
	/**
	 * Built in saveCharge as "village house" plus " room" when a room is set, then handed to the
	 * success screen.
	 */
	private String address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTitle and initView look up views.
		setContentView(R.layout.activity_device_add_b);
		deviceType = getIntent().getStringExtra("device_type");
		deviceNo = getIntent().getStringExtra("device_id");
		// The lists exist before any tap can reach getRateData or the dialog callback, both of
		// which use them.
		stateList = new ArrayList<>();
		stateWaterList = new ArrayList<>();
		statePowList = new ArrayList<>();
		stateTPowerList = new ArrayList<>();
		// initTitle and initView bind views that fillData then fills, so this order matters.
		initTitle();
		initView();
		fillData();
	}
	
	private void initTitle(){
		cell_title_back = (ImageView)findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView)findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView)findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView)findViewById(R.id.cell_title_sure);
		cell_title_name.setText("扫码添加计费器");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}
	
	private void initView(){
		device_addb_bottom = (TextView)findViewById(R.id.device_addb_bottom);
		device_addb_device_icon = (ImageView)findViewById(R.id.device_addb_device_icon);
		device_addb_device_name = (TextView)findViewById(R.id.device_addb_device_name);
		device_addb_device_warn = (TextView)findViewById(R.id.device_addb_device_warn);
		device_addb_device_type = (TextView)findViewById(R.id.device_addb_device_type);
		device_addb_house_add = (TextView)findViewById(R.id.device_addb_house_add);
		device_addb_state1 = findViewById(R.id.device_addb_state1);
		device_addb_state2 = findViewById(R.id.device_addb_state2);
		device_addb_state_text1 = (TextView)findViewById(R.id.device_addb_state_text1);
		device_addb_state_text2 = (TextView)findViewById(R.id.device_addb_state_text2);
		
		// One shared listener dispatches on the view id.
		device_addb_house_add.setOnClickListener(onclick);
		device_addb_state1.setOnClickListener(onclick);
		device_addb_state2.setOnClickListener(onclick);
		device_addb_bottom.setOnClickListener(onclick);
		device_addb_bottom.setText("添加设备");
		
		// onClickAddr does nothing; the selected location reaches this activity only through the
		// setObtainAllAddress callback below.
		choiceCellHelper = new AddressChoiceCellHelper(mContext, findViewById(R.id.device_addb_address)) {
			@Override
			public void onClickAddr(String houseId, String roomId) {
			}
		};
		choiceCellHelper.setListAdd(true);
		choiceCellHelper.setObtainAllAddress(new AddressChoiceCellHelper.ObtainAllAddress() {
			@Override
			public void obtainAllAddressListener(String villageName, String villageId, String houseName, String houseId,
					String roomName, String roomId) {
				// These six fields are what examineDevice checks and what saveCharge, examinePower
				// and bindDevice send.
				DeviceAddBActivity.this.villageName = villageName;
				DeviceAddBActivity.this.villageId = villageId;
				DeviceAddBActivity.this.houseName = houseName;
				DeviceAddBActivity.this.houseId = houseId;
				DeviceAddBActivity.this.roomName= roomName;
				DeviceAddBActivity.this.roomId= roomId;
			}
		});
	}
	
	private void fillData(){
		//加载设备对应的icon
		MyImageLoader.loader(device_addb_device_icon, MyPublic.getDeivceIcon(deviceNo));
		device_addb_device_name.setText(deviceNo);
        // The warning is shown only when the scanned number equals MyStaticData.device_name.
        if(deviceNo.equals(MyStaticData.device_name)){
        	device_addb_device_warn.setVisibility(View.VISIBLE);
        }else{
        	device_addb_device_warn.setVisibility(View.GONE);
        }
		// position indexes whichever list setRateList last loaded, so the branches here must
		// choose the same list as setRateList does for the same deviceType and state_temp.
		stateDialog = new ListDialog(mContext) {
			@Override
			public void onClickListItem(int position) {
				if(state_temp==0){
					if("charge_device".equals(deviceType)){
						statePosition = stateList.get(position);
						 device_addb_state_text1.setText(DeviceAddBActivity.this.statePosition.name);
					}else if("combo_charge_device".equals(deviceType)){
						statePosition0 = stateWaterList.get(position);	
						device_addb_state_text1.setText(statePosition0.name);
					}else if("power_device".equals(deviceType)){
						stateTPosition = stateTPowerList.get(position);	
						device_addb_state_text1.setText(stateTPosition.name);
					}
				}else if(state_temp==1){
					 // Only combo_charge_device shows the second row, so this slot is filled only
					 // for that type.
					 DeviceAddBActivity.this.statePosition1 = statePowList.get(position);	
					 device_addb_state_text2.setText(DeviceAddBActivity.this.statePosition1.name);
				}
			}
		};
		
		// Defaults: charge_device starts at id "0"; both combo slots start at "-1", the same id as
		// the "not enabled" entry that getRateData puts first.
		statePosition = new TextInfo();
		statePosition.id = "0";
		statePosition.name = "房间电";
		statePosition0 = new TextInfo();
		statePosition0.id = "-1";
		statePosition0.name = "不启用";
		statePosition1 = new TextInfo();
		statePosition1.id = "-1";
		statePosition1.name = "不启用";
		
		stateTPosition = new TextInfo();
		stateTPosition.id = "50";
		stateTPosition.name = "分表";
		// type is set as well because examinePower sends stateTPosition.type; entries picked from
		// getRateData carry their prototype as type.
		stateTPosition.type = "50";
		
		// Sets the type label and row visibility for each known device type; any other type leaves
		// the layout defaults.
		if("charge_device".equals(deviceType)){
			device_addb_device_type.setText("当前计费器类型为：单功能计费器");
			device_addb_state_text1.setText(DeviceAddBActivity.this.statePosition.name);
			device_addb_state2.setVisibility(View.GONE);
		}else if("combo_charge_device".equals(deviceType)){
			device_addb_device_type.setText("当前计费器类型为：双功能计费器");
			 device_addb_state_text1.setText(statePosition0.name);
			 device_addb_state_text2.setText(statePosition1.name);
			 device_addb_state2.setVisibility(View.VISIBLE);
		}else if("power_device".equals(deviceType)){
			device_addb_device_type.setText("当前计费器类型为：电表");
			device_addb_state_text1.setText(stateTPosition.name);
			device_addb_state2.setVisibility(View.GONE);
		}
		
		examineDeviceDialog = new MyPromptDialog(mContext, "温馨提示", "") {
			@Override
			public void onClickSure() {
				// Confirming skips the record check and goes straight to saving.
				toSaveCharge();
			}
		};
		deleteDialog = new MyPromptDialog(mContext, "温馨提示", "") {
			@Override
			public void onClickSure() {
				// detelePower calls saveCharge only after the delete succeeds.
				detelePower();
			}
		};
		deleteDialog.setButtonContent("取消", "删除并继续");
		editUnclickDialog = new MyEditUnclickDialog(mContext, "为了保证电费计量的准确性，请输入电表屏幕上显示的度数", "请输入电表度数") {
			@Override
			public void onClickSure(String content) {
				 bindDevice(content);
			}
		};
	}

	/**
	 * Loads the list that matches deviceType and, for combo, the row in state_temp, then shows the
	 * dialog.
	 */
	private void setRateList() {
		//判断设置弹框的类型
		if("charge_device".equals(deviceType)){
			this.stateDialog.setList(stateList);		
			this.stateDialog.show();
		}else if("combo_charge_device".equals(deviceType)){
			if(state_temp==0){
				this.stateDialog.setList(stateWaterList);	
				this.stateDialog.show();
			}else if(state_temp==1){
				this.stateDialog.setList(statePowList);
				this.stateDialog.show();
			}
		}else if("power_device".equals(deviceType)){
			this.stateDialog.setList(stateTPowerList);		
			this.stateDialog.show();
		}
	}
	
	/**
	 * With isReset true, the picker opens once the data arrives; both rule rows pass true.
	 */
	private void getRateData(final boolean isReset) {
		String url = MyUrl.operate_rate_list;
		Map<String, String> params = new HashMap<String, String>();
		params.put("ownerId", MyStaticData.staff_owner_id);
		new MyHttpConn(this, false).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				JSONArray data = json.optJSONArray("data");
				// All lists are cleared first, so reloading does not duplicate entries; the "-1"
				// entry is re-added at index 0 of the two combo lists so that position 0 means the
				// slot is off.
				stateList.clear();
				statePowList.clear();
				stateWaterList.clear();
				stateTPowerList.clear();
				statePowList.add(new TextInfo("-1","不启用"));
				stateWaterList.add(new TextInfo("-1","不启用"));
				
				if(data!=null){
					int lent = data.length();
					if(lent>0){
						// Only a non-empty answer marks the data as loaded; after an empty one,
						// the next tap fetches again.
						isGetState = true;
					}
					for(int i=0;i<lent;i++){
						JSONObject jsonObj = data.optJSONObject(i);
						String prototype = jsonObj.optString("prototype");
						TextInfo info = new TextInfo();
						info.id = jsonObj.optString("configType");
						info.name = jsonObj.optString("configName");
						info.type = jsonObj.optString("prototype");
						// One entry can go into several lists. Prototype "2" or "3" goes to
						// stateList, statePowList and stateWaterList; "1" or "4" goes to stateList
						// and statePowList; "0" goes only to stateList; "5" only to statePowList;
						// "50" or "51" only to stateTPowerList; any other value is dropped.
						if("0".equals(prototype)||"1".equals(prototype)||"4".equals(prototype)||"2".equals(prototype)||"3".equals(prototype)){
							stateList.add(info);
						}
						if("1".equals(prototype)||"4".equals(prototype)||"2".equals(prototype)||"3".equals(prototype)||"5".equals(prototype)){
							statePowList.add(info);
						}
						if("2".equals(prototype)||"3".equals(prototype)){
							stateWaterList.add(info);
						}
						//分表
						if("50".equals(prototype)||"51".equals(prototype)){
							stateTPowerList.add(info);
						}
					}
					
				}
				if(isReset){
					setRateList();
				}
			}
			// Failures are ignored; isGetState stays false, so the next tap retries.
			@Override
			public void error(String msg, int code) {
			}
		});
	}
	
private boolean isGetState= false;
	
	/**
	 * A new random secret is made on each call and must come back unchanged in the response.
	 */
	private void saveCharge() {
		   secret = DataUtil.getRandCodeStr();
		   String url = null;
		   if("combo_charge_device".equals(deviceType)){
			   url = MyUrl.key_charge_save_remote3_url;
		   }else if("charge_device".equals(deviceType)){
			   url = MyUrl.key_charge_save_remote_url;
		   }else if("power_device".equals(deviceType)){
			   url =MyUrl.key_power_save_remote_url;
		   }
		   // The token, the mid and the owner id travel in the query string, while the device data
		   // goes in the form body.
		   url = url + "?access_token=" + MyStaticData.access_token + "&mid=" + MyStaticData.device_id
					+ "&ownerId=" + MyStaticData.staff_owner_id;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("no", deviceNo);
			params.put("secret", secret);
			params.put("routerSsid", "");
			params.put("routerWifiPassword", "");
			params.put("routerMac", "");
			params.put("deviceType", deviceType);
			
			params.put("villageId", villageId);
			params.put("villageName", villageName);
			params.put("houseId", houseId);
			// The two bracketed tenancy suffixes are removed from the house name before sending.
			params.put("houseName", houseName.replace("（分租）", "").replace("（整租）", ""));
			address = villageName+" "+ houseName;
			// roomId and roomName are sent, and the room added to address, only when a room was
			// chosen.
			if(!MyPublic.isEmpty(roomId)){
				params.put("roomId", roomId);
				params.put("roomName", roomName);
				address = address+" "+ roomName;
			}
			
			params.put("remoteConfigOn", "1");
			
			// Combo devices send three slots, with the third always "-1"; deviceState then reads
			// like "A | B", where A and B are the two rule names.
			if("combo_charge_device".equals(deviceType)){
				params.put("remoteConfigType", statePosition0.id);
				params.put("name", statePosition0.name);
				params.put("remoteConfigType1", statePosition1.id);
				params.put("name1", statePosition1.name);
				params.put("remoteConfigType2", "-1");
				params.put("name2", "不启用");
				deviceState = statePosition0.name+" | "+statePosition1.name;
			}else if("charge_device".equals(deviceType)){
				params.put("remoteConfigType", statePosition.id);
				params.put("config_name",statePosition.name);
				deviceState = statePosition.name;
			}else if("power_device".equals(deviceType)){
				params.put("remoteConfigType", stateTPosition.id);
				params.put("config_name",stateTPosition.name);
				deviceState = stateTPosition.name;
			}
			params.put("needTransferSecret", "1");
			
			new MyHttpConn(mContext, true).postData(url, params, new MyHttpConn.OnResponseListener() {
				@Override
				public void success(JSONObject json) {
					JSONObject data = json.optJSONObject("data");
					secretJson = data.optString("secret");
					// If the echoed secret is empty or differs, a toast is shown and nothing else
					// happens, so the user can press the button again.
					if(MyPublic.isEmpty(secretJson)||!secret.equals(secretJson)){
						ToastView.setToasd(mContext, "请求到的密钥错误，请重试");
						return;
					}
					 String  searchInfo = data.optString("searchInfo");
					 // "exist" means the server already knows this device; its id becomes
					 // deviceBindId and the reading dialog opens, which leads to bindDevice and
					 // then to toSuccess.
					 if(!MyPublic.isEmpty(searchInfo)&&"exist".equals(searchInfo)){
						 deviceBindId = data.optString("id");
						 editUnclickDialog.show();
						 editUnclickDialog.openKeybord();
					 }else{
						 toSuccess();
					 }
				}
				@Override
				public void error(String msg, int code) {
				}
			});
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			//底部按钮
			case R.id.device_addb_bottom:
				examineDevice();
				break;
			//常用位置事件
			case R.id.device_addb_house_add:
				  Intent intentM = new Intent();
				  intentM.putExtra("entry_temp", 0);
			      // The request code 10089 must match the case in onActivityResult.
			      startIntentForResult(intentM, MainHouseAddActivity.class, 10089);
				break;
			//计费规则
			case R.id.device_addb_state1:
				// state_temp is set before loading because both setRateList and the dialog
				// callback read it, including when the data arrives later.
				state_temp = 0;
				if(isGetState){
					setRateList();
				}else{
					getRateData(true);
				}
				break;
			case R.id.device_addb_state2:
				state_temp = 1;
				if(isGetState){
					setRateList();
				}else{
					getRateData(true);
				}
				break;
		    default:
		    	break;
			}
		}
	};
	/**
	 * 检测设备
	 */
	private void examineDevice() {
		// Both villageId and houseId are required before any request; a room is optional.
		if(MyPublic.isEmpty(villageId)){
			ToastView.setToasd(mContext, "请选择安装位置");
			return;
		}
		if (MyPublic.isEmpty(houseId)) {
			ToastView.setToasd(mContext, "请选择安装位置");
			return;
		}
		String url = MyUrl.charge_detail_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("no", deviceNo);
		params.put("ownerId", MyStaticData.staff_owner_id);
		new MyHttpConn(mContext, true).getData(url, params, new MyHttpConn.OnResponseListener() {
					@Override
					public void success(JSONObject json) {
						String data = json.optString("data");
						// With no stored record, or a record that cannot be parsed, saving goes
						// ahead without asking.
						if (!MyPublic.isEmpty(data)) {
							OperateInfo info = gson.fromJson(data, OperateInfo.class);
							if (info != null) {
								String address = "";
								// The fallback joins the names with no separator, for example the
								// village name, then the house name, then the room name.
								if (!MyPublic.isEmpty(info.getAddress())) {
									address = info.getAddress();
								} else {
									address = info.getVillageName() + info.getHouseName();
									if (!MyPublic.isEmpty(info.getRoomName())) {
										address += info.getRoomName();
									}
								}
								String content = "服务器上已保存有该设备的信息：\n计费类型 " + info.getDeviceName() 
										+ "\n安装位置 " + address + "\n选择继续配置将覆盖掉这些信息，要继续配置吗？";
								// Confirming in this dialog calls toSaveCharge.
								examineDeviceDialog.setContent(content);
								examineDeviceDialog.show();
							}else{
								toSaveCharge();
							}
						} else {
							toSaveCharge();
						}
					}
					@Override
					public void error(String msg, int code) {
					}
				});
	}
	
	private void toSaveCharge(){
		// Meters go through the house's bound-meter check first; the other types save directly.
		if("power_device".equals(deviceType)){
			examinePower();
		}else{
			saveCharge();
		}
	}
	/**
	 * Set by examinePower and read by detelePower and by the delete prompt.
	 */
	String deleteDeviceId="";
	
	private void examinePower(){
		// 检测是否绑定
		String url = MyUrl.ammeter_search_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("ownerId", MyStaticData.staff_owner_id);
		params.put("houseId", houseId);
		if(!MyPublic.isEmpty(roomId)){
			params.put("roomId", roomId);
		}
		// The search is filtered by the selected meter rule's type, which defaults to "50".
		params.put("type", stateTPosition.type);
		new MyHttpConn(mContext, true).getData(url, params, new MyHttpConn.OnResponseListener() {
					@Override
					public void success(JSONObject json) {
						JSONArray data = json.optJSONArray("data");
						// A missing or empty list means no meter is bound here, so saving goes
						// ahead.
						if(data!=null){
							int lent = data.length();
							if(lent==0){
								saveCharge();
							}else{
								boolean isUnEqual = false;
								// deleteDeviceId ends up holding the deviceId of the last entry that
								// differs from the scanned deviceNo, and that is the one named in the
								// dialog and removed by detelePower. isUnEqual turns true if any entry
								// differs. If every entry equals deviceNo, the meter is already bound
								// here, so saving goes ahead without deleting anything.
								for(int i=0;i<lent;i++){
									JSONObject jsonData = data.optJSONObject(i);
									if(!deviceNo.equals(jsonData.optString("deviceId"))){
										deleteDeviceId = jsonData.optString("deviceId");
										isUnEqual = true;
									}
								}
								if(isUnEqual){
									deleteDialog.setContent("该房屋已经绑定电表"+deleteDeviceId+"，是否要删除该电表，并继续添加新的电表");
									deleteDialog.show();
								}else{
									saveCharge();
								}
							}
						}else{
							saveCharge();
						}
					}
					@Override
					public void error(String msg, int code) {
					}
		});
	}
	
	/**
	 * Binds the existing device record from saveCharge (deviceBindId) to the chosen house or room,
	 * with the reading converted by MyPublic.power1000Switch.
	 */
	private void bindDevice(String content){
		String url = MyUrl.ammeter_bind_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("ownerId", MyStaticData.staff_owner_id);
		params.put("houseId", houseId);
		if(!MyPublic.isEmpty(roomId)){
			params.put("roomId", roomId);
		}
		params.put("powerDevice", deviceBindId);
		params.put("initialAmount", MyPublic.power1000Switch(content));
		
		new MyHttpConn(mContext, true).postData(url, params, new MyHttpConn.OnResponseListener() {
					@Override
					public void success(JSONObject json) {
						// Only a successful bind shows the toast and leaves for the success
						// screen; failures keep the dialog flow here.
						ToastView.setToasd(mContext, "绑定成功");
						toSuccess();
					}
					@Override
					public void error(String msg, int code) {
					}
		});
	}
	
	/**
	 * Deletes the meter named by deleteDeviceId; saveCharge runs only on success, and a failure
	 * stops the flow.
	 */
	private void detelePower(){
		String url = MyUrl.ammeter_delete_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("ownerId", MyStaticData.staff_owner_id);
		params.put("no", deleteDeviceId);
		
		new MyHttpConn(mContext, true).postData(url, params, new MyHttpConn.OnResponseListener() {
					@Override
					public void success(JSONObject json) {
						saveCharge();
					}
					@Override
					public void error(String msg, int code) {
					}
		});
		
	}
	
	/**
	 * finish runs before the success screen starts, so Back does not return to this form; address
	 * and deviceState are the values set by the latest saveCharge.
	 */
	private void toSuccess(){
		Intent intentS = new Intent();
		intentS.putExtra("device_name", deviceNo);
		intentS.putExtra("device_type", deviceType);
		intentS.putExtra("address", address);
		intentS.putExtra("device_state", deviceState);
		finish();
		startIntent(intentS, DeviceAddSuccessActivity.class);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
				//选择的常用位置
			case 10089:
				// A house is accepted only when the result code is also 10089, the data is present
				// and house_info has a non-empty id; the helper then receives the house type
				// through selectRoom.
				if (resultCode == 10089 && data != null) {
					HouseInfo houseInfo = (HouseInfo) data.getSerializableExtra("house_info");
					if (houseInfo != null && houseInfo.getId() != null && !"".equals(houseInfo.getId())) {
						houseId = houseInfo.getId();
						houseName = houseInfo.getName();
						villageName = houseInfo.getVillageName();
						villageId = houseInfo.getVillageId();
						choiceCellHelper.selectRoom(villageId, villageName, houseId, houseName, houseInfo.getType());
					}
				}
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Every dialog created in fillData, plus the helper's own dialog, is dismissed as the
		// activity is destroyed.
		super.onDestroy();
		MyPublic.dialogDismiss(this.stateDialog);
		MyPublic.dialogDismiss(this.examineDeviceDialog);
		MyPublic.dialogDismiss(this.deleteDialog);
		MyPublic.dialogDismiss(this.editUnclickDialog);
		choiceCellHelper.dismissDialog();
	}


}
