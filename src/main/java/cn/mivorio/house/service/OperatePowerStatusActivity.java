/*
 * A screen for the stop-power setting of one device, taken from the "operate_info" extra. It shows
 * the current power state and the stop state. A list dialog offers the two stop codes. Picking a
 * different code opens a confirmation prompt. Confirming posts the code to the server. A success
 * updates the stored state and its label. Back, by button or key, returns the last accepted code
 * with result code 1088.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.OperateInfo;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.views.ListDialog;
import cn.mivorio.house.service.views.MyPromptDialog;

import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OperatePowerStatusActivity extends BaseActivity{

	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;
	
	private TextView operate_power_status_device;
	private TextView operate_power_status_stop;
	private TextView operate_power_status_stop_button;
	
	private OperateInfo operateInfo;
	private ListDialog listDialog;
	private MyPromptDialog myPromptDialog;
	private List<TextInfo> textInfos;
	/**
	 * Current stop code: 0 for power on, 1 for power off. It stays 0 when the stored value is
	 * neither "0" nor "1".
	 */
	private int statusTemp= 0;
	/** The state picked in the list, waiting for the prompt's confirmation and the server. */
	private int pickTemp = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operate_power_status);
		operateInfo = (OperateInfo) getIntent().getSerializableExtra("operate_info");
		textInfos = new ArrayList<>();
		
		initTitle();
		initView();
		
	}

	private void initTitle() {
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
		
		cell_title_name.setText("修改设备用电状态");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishResult();
			}
		});
	}

	
	private void initView(){
		operate_power_status_device = (TextView) findViewById(R.id.operate_power_status_device);
		operate_power_status_stop = (TextView) findViewById(R.id.operate_power_status_stop);
		operate_power_status_stop_button = (TextView) findViewById(R.id.operate_power_status_stop_button);
		
		//用电状态 0：通电；1：断电
		if("0".equals(operateInfo.getPowerStatus())){
			operate_power_status_device.setText("已通电");
		}else if("1".equals(operateInfo.getPowerStatus())){
			operate_power_status_device.setText("已断电");
		}
		
		//停电状态 0：通电；1：断电
		if("0".equals(operateInfo.getStopPower())){
			operate_power_status_stop.setText("通电");
			statusTemp = 0;
		}else if("1".equals(operateInfo.getStopPower())){
			operate_power_status_stop.setText("断电");
			statusTemp = 1;
		}
		
		operate_power_status_stop_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs only on click, so it can use listDialog even though listDialog
				// is created a few lines below.
				listDialog.show();
			}
		});
		
		// Fills the list before the dialog is built from it.
		addTextInfos();
		
		listDialog = new ListDialog(mContext,textInfos) {
			@Override
			public void onClickListItem(int position) {
				
				// Picking the code already in force does nothing. For example, with statusTemp 1,
				// picking position 0 sets the "通电" prompt and stores pickTemp 0.
				if(statusTemp != position){
					if(position == 0){
						myPromptDialog.setContent("您确定要切换用电状态为通电吗？");
					}else if(position == 1){
						myPromptDialog.setContent("您确定要切换用电状态为断电吗？");
					}
					myPromptDialog.show();
					
					// pickTemp holds the pick until the prompt is confirmed. modifyStopStatus
					// sends whatever value it holds at that time.
					pickTemp = position;
				}
			}
		};
		// Created after listDialog, but it is only used inside its click callback, so the order is
		// fine.
		myPromptDialog = new MyPromptDialog(mContext,"温馨提示","") {
			@Override
			public void onClickSure() {
				modifyStopStatus();
			}
		};
	}
	/**
	 * 填充数据
	 */
	private void addTextInfos(){
		// The list is cleared first, so a repeated call does not duplicate entries. List positions
		// 0 and 1 match stop codes 0 and 1, so a position can be sent as the code.
		textInfos.clear();
		textInfos.add(new TextInfo("0", "通电"));
		textInfos.add(new TextInfo("1", "断电"));
	}
	
	/**
	 * 修改停电状态
	 */
	private void modifyStopStatus(){
		String url = MyUrl.operate_power_stop__url;
		Map<String, String> params = new HashMap<>();
		params.put("id", operateInfo.getId());
		params.put("ownerId", MyStaticData.staff_owner_id);
		// The code is sent as a string, for example "1" for power off.
		params.put("stopPower", pickTemp+"");
		new MyHttpConn(mContext,true).postData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				ToastView.setToasd(mContext, "修改成功");
				// statusTemp and the label change only on success. Errors are ignored.
				statusTemp = pickTemp;
				if(statusTemp == 0){
					operate_power_status_stop.setText("通电");
				}else if(statusTemp == 1){
					operate_power_status_stop.setText("断电");
				}
			}
			@Override
			public void error(String msg, int code) {
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishResult();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void finishResult(){
		Intent intentBack = new Intent();
		// The int stop code that the server last accepted is returned with result code 1088.
		intentBack.putExtra("stop_power", statusTemp);
		setResult(1088, intentBack);
		
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed before the activity is torn down.
		MyPublic.dialogDismiss(listDialog);
		MyPublic.dialogDismiss(myPromptDialog);
		super.onDestroy();
	}
	
	
}
