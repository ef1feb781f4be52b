/*
 * Shows the confirmation screen after a device has been added. onCreate reads the device name,
 * type, address and state from the launching intent. initTitle then wires the header, and initView
 * fills in the details. The type string chooses the label shown and whether the state row appears:
 * "house_recharger" hides that row and never displays the state extra.
 */
package cn.mivorio.house.service;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class DeviceAddSuccessActivity extends BaseActivity{
	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name, cell_title_sure;
	
	private TextView device_add_success_text, device_add_success_name,
	device_add_success_addr, device_add_success_state, device_add_success_bottom;
	private View device_success_state_layout;
	/**
	 * Each value is read once from the intent extras in onCreate; a missing extra is null, and
	 * setText(null) leaves that view blank.
	 */
	private String deviceName, deviceType, address, deviceState;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_add_success);
		deviceName = getIntent().getStringExtra("device_name");
		deviceType = getIntent().getStringExtra("device_type");
		address = getIntent().getStringExtra("address");
		deviceState = getIntent().getStringExtra("device_state");
		// Both must run after setContentView, because findViewById only finds views in the
		// inflated layout.
		initTitle();
		initView();
	}
	
	private void initTitle(){
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView)findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView)findViewById(R.id.cell_title_sure);
		cell_title_name.setText("添加成功");
		
		cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so this slide animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
	}
	
	private void initView(){
		device_add_success_text = (TextView)findViewById(R.id.device_add_success_text);
		device_add_success_name = (TextView)findViewById(R.id.device_add_success_name);
		device_add_success_addr = (TextView)findViewById(R.id.device_add_success_addr);
		device_success_state_layout = findViewById(R.id.device_success_state_layout);
		device_add_success_state = (TextView)findViewById(R.id.device_add_success_state);
		device_add_success_bottom = (TextView)findViewById(R.id.device_add_success_bottom);
		// A null or unknown type matches no branch, so the layout's default label stays and the
		// state row stays visible but unfilled.
		if("charge_device".equals(deviceType)){
			device_add_success_text.setText("单功能计费器");
			device_add_success_state.setText(deviceState);
		}else if("combo_charge_device".equals(deviceType)){
			device_add_success_text.setText("双功能计费器");
			device_add_success_state.setText(deviceState);
		}else if("power_device".equals(deviceType)){
			device_add_success_text.setText("电表");
			device_add_success_state.setText(deviceState);
		}else if("house_recharger".equals(deviceType)){
			device_add_success_text.setText("充值机");
			device_success_state_layout.setVisibility(View.GONE);
		}
		device_add_success_name.setText(deviceName);
		device_add_success_addr.setText(address);
		device_add_success_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
	}
}
