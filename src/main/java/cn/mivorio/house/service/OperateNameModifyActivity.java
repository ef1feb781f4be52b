/*
 * A screen for renaming a device, driven by the DeviceInfo passed in the launching intent. The
 * name can be typed or built from grid picks: an area and then a category for "charge_device", or
 * one fixed name for "house_recharger". A row links to the wifi screen, and a wifi password it
 * returns replaces the shown one. Confirming sends the name through the SocketDataManager
 * singleton and shows a wait dialog. The screen closes only when a "changeName" response arrives,
 * returning the trimmed name and password with result code 10360.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.adapter.TextButtonAdapter;
import cn.mivorio.house.service.bean.DeviceInfo;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.interfaces.SoceketToDataInterface;
import cn.mivorio.house.service.utils.KeyBoardUtils;
import cn.mivorio.house.service.utils.SocketDataManager;
import cn.mivorio.house.service.views.LinkWaitDialog;

import com.galvonex.views.NoScrollGirdView;
import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc：修改设备名称
 */
@Deprecated
public class OperateNameModifyActivity extends BaseActivity{

	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;
	
	private View operate_name_modify_wifi;
	private TextView operate_namem_wifi;
	private TextView operate_namem_button;
	private EditText operate_name_modify_edit;
	private ImageView operate_name_modify_clear;
	private NoScrollGirdView operate_name_modify_gird1;
	private NoScrollGirdView operate_name_modify_gird2;

	private TextButtonAdapter adapter1;
	private TextButtonAdapter adapter2;
	private TextButtonAdapter adapter3;
	private TextView operate_name_modify_text1;
	private TextView operate_name_modify_text2;

	/**
	 * Read from the "device_info" extra in onCreate and used without a null check, so the
	 * launching intent must supply it.
	 */
	private DeviceInfo info;
	private Intent intent;
	private String operateName = "设备";
	/**
	 * Sent back on every exit, saved or not, so the caller always receives the latest password.
	 */
	private String wifiPsd;//获取接收到的密码
	/**
	 * Set just before grid 2 writes into the edit box, so the text watcher keeps the two
	 * selections. The watcher then resets it.
	 */
	private boolean isClickTwo;
	/**
	 * Stays 0 for device types other than the two handled in initAdapter. In that case neither
	 * grid gets an adapter.
	 */
	private int deviceType = 0;//0 charge_device 1 house_recharger
	
	private List<TextInfo> infoList1;//区域
	private List<TextInfo> infoList2;//分类
	private List<TextInfo> infoList3;//充值机
	/**
	 * -1 means nothing picked. Otherwise it indexes infoList1, or infoList3 when deviceType is 1.
	 */
	private int choice1;//区域
	/**
	 * -1 means nothing picked, otherwise an index into infoList2.
	 */
	private int choice2;//分类
	
	private SocketDataManager socketDat;
	private String content;
	private LinkWaitDialog waitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_name_modify);
		intent = getIntent();
		info = (DeviceInfo) intent.getSerializableExtra("device_info");
		
		// Read before any view exists, because initView2 shows it.
		wifiPsd = info.getWifi_password();
		
		isClickTwo = false;
		socketDat = SocketDataManager.getInstance();
		waitDialog = new LinkWaitDialog(this) {
			@Override
			public void keyDismiss() {
			}
		};
		
		// Both selections start empty, so setting the initial name in initView2 clears nothing.
		choice1 = -1;
		choice2 = -1;
		initTitle();
		initView();
		// Must run before initAdapter, which writes to operate_name_modify_text1 found here.
		initView2();
		initAdapter();
		// Registered last, after the views that the response handler reads exist.
		socketDevice();
	}

	private void initTitle() {
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("修改"+operateName+"信息");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSelf(false);
			}
		});
	}

	
	private void initView(){
		operate_name_modify_wifi = findViewById(R.id.operate_name_modify_wifi);
		operate_namem_button = (TextView) findViewById(R.id.operate_namem_button);
		
		operate_name_modify_wifi.setOnClickListener(onclick);
		operate_namem_button.setOnClickListener(onclick);
	}
	
	private void initView2(){
		operate_name_modify_text1 = (TextView) findViewById(R.id.operate_name_modify_text1);
		operate_name_modify_text2 = (TextView) findViewById(R.id.operate_name_modify_text2);
		operate_namem_wifi = (TextView) findViewById(R.id.operate_namem_wifi);
		operate_name_modify_edit = (EditText) findViewById(R.id.operate_name_modify_edit);
		operate_name_modify_clear = (ImageView) findViewById(R.id.operate_name_modify_clear);
		
		//输入为空时隐藏清除按钮
		operate_name_modify_edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {
							// The clear button is visible only while the trimmed text is
							// non-empty.
							if("".equals(operate_name_modify_edit.getText().toString().trim())){
								operate_name_modify_clear.setVisibility(View.GONE);
							}else{
								operate_name_modify_clear.setVisibility(View.VISIBLE);
							}
							// Any text change not caused by grid 2, whether typing, clearing or a
							// grid 1 pick, drops both highlights. Text and highlights stay
							// consistent this way.
							if(!isClickTwo){//点击二级不需要刷新排他效果
								if(choice1>-1){
									clear1();
								}
								if(choice2>-1){
									clear2();
								}
							}
							isClickTwo = false;
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
		});
		
		operate_name_modify_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operate_name_modify_edit.setText("");
			}
		});
		
		
		// Set after the watcher is attached, so the clear button's visibility already matches the
		// stored name.
		operate_name_modify_edit.setText(info.getName());
		operate_namem_wifi.setText(wifiPsd);
	}
	

	private void finishSelf(boolean isSave){
		Intent intent = new Intent();
		if(isSave){
			// The name is added only for a confirmed save, while the password goes back in both
			// cases.
			intent.putExtra("operate_name", operate_name_modify_edit.getText().toString().trim());
		}
		intent.putExtra("operate_password", wifiPsd);
		setResult(10360, intent);
		finishActivity();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishSelf(false);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10659:
			if(resultCode == 10576 && data!=null ){
				//获取wifi密码返回
				wifiPsd = data.getStringExtra("device_wifi");
				operate_namem_wifi.setText(wifiPsd);
				
				// Registers this screen's listener again, so "changeName" responses reach it after
				// returning from the wifi screen.
				socketDat = SocketDataManager.getInstance();
				socketDevice();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 适配器
	 */
	private void initAdapter(){
		operate_name_modify_gird1 = (NoScrollGirdView) findViewById(R.id.operate_name_modify_gird1);
		operate_name_modify_gird2 = (NoScrollGirdView) findViewById(R.id.operate_name_modify_gird2);
		
		infoList1 = new ArrayList<TextInfo>();
		infoList2 = new ArrayList<TextInfo>();
		infoList3 = new ArrayList<TextInfo>();
		infoList1.add(new TextInfo("0","客厅",0));
		infoList1.add(new TextInfo("1","厨房",0));
		infoList1.add(new TextInfo("2","卫生间",0));
		infoList1.add(new TextInfo("3","卧室",0));
		
		infoList2.add(new TextInfo("0","电",0));
		infoList2.add(new TextInfo("1","冷水",0));
		infoList2.add(new TextInfo("2","热水",0));
		infoList2.add(new TextInfo("3","洗衣机",0));
		infoList2.add(new TextInfo("4","燃气",0));
		
		
		infoList3.add(new TextInfo("0","充值机",0));
		
		adapter1 = new TextButtonAdapter(this, infoList1);
		adapter2 = new TextButtonAdapter(this, infoList2);
		adapter3 = new TextButtonAdapter(this, infoList3);
		
		operate_name_modify_gird1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				closeKeyBoard();
				TextInfo info = null;
				if(deviceType == 0){//选择区域
					info = infoList1.get(position);
				}else{//房间充值机选择
					info = infoList3.get(position);
				}
				// Runs before choice1 is set. The text change fires the watcher, which clears the
				// previous picks, and the new choice is not wiped.
				operate_name_modify_edit.setText(info.name);
				
				//先清再选择
				clear1();
				choice1 = position;//选择值
				
				clear2();
				info.isChoiced = 1;
				(deviceType == 0 ? adapter1 : adapter3).notifyDataSetChanged();
				
			}
		});
		
		operate_name_modify_gird2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				closeKeyBoard();
				// A category needs an area first, because its label is prefixed with the chosen
				// area.
				if(choice1 < 0){
					ToastView.setToasd(mContext, "请先选择区域");
				}else{
					isClickTwo = true;
					clear2();
					
					TextInfo info2 = infoList2.get(position);
					// For example, choice1 = 1 and position 2 give "厨房  热水", joined by two spaces.
					operate_name_modify_edit.setText(infoList1.get(choice1).name+"  "+info2.name);
					
					choice2 = position;//选择值
					info2.isChoiced = 1;
					adapter2.notifyDataSetChanged();
					
				}
			}
		});
		
		//判断设备类型
		if("charge_device".equals(info.getDevice_type())){
			operate_name_modify_gird1.setAdapter(adapter1);
			operate_name_modify_gird2.setAdapter(adapter2);
			operate_name_modify_text1.setText("选择所在区域");
			deviceType = 0;
		}else if("house_recharger".equals(info.getDevice_type())){
			operate_name_modify_gird1.setAdapter(adapter3);
			// Recharger devices have no category step, so grid 2 and its caption are hidden.
			operate_name_modify_text2.setVisibility(View.GONE);
			operate_name_modify_gird2.setVisibility(View.GONE);
			operate_name_modify_text1.setText("选择设备名称");
			deviceType = 1;
		}
		
	}
	
	
	private void clear1(){
		// Grid 1 shows infoList1 or infoList3 depending on deviceType. The highlight is removed
		// from whichever list is shown.
		List<TextInfo> list1 = deviceType == 0 ? infoList1 : infoList3;
		// The bounds check turns a call with no selection (-1) into a no-op.
		if(choice1 >= 0 && choice1 < list1.size()){
			list1.get(choice1).isChoiced = 0;
			if(adapter1 != null){
				(deviceType == 0 ? adapter1 : adapter3).notifyDataSetChanged();
			}
			choice1 = -1;
		}
	}
	
	private void clear2(){
		if(choice2 >= 0 && choice2 < infoList2.size()){
			infoList2.get(choice2).isChoiced = 0;
			if(adapter2 != null){
				adapter2.notifyDataSetChanged();
			}
			choice2 = -1;
		}
	}
	
	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intentG = null;
			switch (v.getId()) {
			case R.id.operate_name_modify_wifi:
				intentG = new Intent();
				intentG.putExtra("device_wifi", wifiPsd);
				intentG.putExtra("device_ssid", info.getWifi_ssid());
				startIntentForResult(intentG, OperateWifiModifyActivity.class, 10659);
				break;
			case R.id.operate_namem_button://确定发送设备
				closeKeyBoard();
				modifyDeviceName();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * 监听设备响应
	 */
	private void socketDevice(){
		socketDat.setSoceketToDataInterface(new SoceketToDataInterface() {
			
			@Override
			public void responseSendData(int temp,String response) {
				JSONObject json = null;
				try {
					json = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(json != null){
					String type = json.optString("type");
					if("changeName".equals(type)){//改名指令响应
						// The wait dialog opened in modifyDeviceName stays up until this response
						// arrives.
						if(waitDialog.isShowing()){
							waitDialog.dismiss();
						}
						// Responses that fail to parse, or that have another type, are ignored and
						// leave the screen open.
						finishSelf(true);
					}	
				}
			}
			@Override
			public void responseData(int temp, String response) {
			}
		});
	}
	
	
	private void closeKeyBoard(){
		KeyBoardUtils.closeKeybord(operate_name_modify_edit, mContext);
	}
	
	/**
	 * 修改设备名称
	 */
	private void modifyDeviceName(){
		content = operate_name_modify_edit.getText().toString().trim();
		// A blank or all-space name is rejected with a toast, and nothing is sent.
		if("".equals(content)){
			ToastView.setToasd(mContext, "请输入"+operateName+"名称");
		}else{
			waitDialog.show();
			socketDat.modifyDeviceName(null, content);
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		waitDialog.dismiss();
		// The socket is stopped when the screen is destroyed. After that, this screen receives no
		// further responses.
		socketDat.stopSocket();
	}
}
