/*
 * Shows one device's details, fetched from the server on every resume and on each pull-down, for
 * the device id and kind passed in the launching intent. An operater_type of 0 picks the
 * charge-detail endpoint and the device views; any other value picks the recharge endpoint and
 * hides the rate and power rows. Each response is parsed into info, which fillData renders and the
 * click handlers and delete request later read. The title menu opens a confirmation that posts a
 * delete, and leaving through the back icon or a key press can return the remote name as a result.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.OperateInfo;
import cn.mivorio.house.service.factory.TitleHideFactory;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.views.MyPromptDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OperaterDetailActivity extends BaseActivity {
	/**
	 * Passed to MyHttpConn on each load; it is true only until the first successful response, and
	 * later loads pass false.
	 */
	private boolean isRefresh = true;
	private MyPromptDialog myPromptDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operater_detail);
		intent = getIntent();
		deviceId = intent.getStringExtra("device_id");
		// A missing extra gives 0, so the screen falls back to the charge-device layout and
		// endpoints.
		operater_type = intent.getIntExtra("operater_type", 0);
		deviceType = intent.getStringExtra("device_type");

		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, so this is also the first load; it reloads whatever a child
		// screen changed when the user comes back.
		getData();
	}

	/**
	 * config_name holds the remote name from the last charge-device load and is what backData
	 * returns; deviceId and deviceType come only from the intent.
	 */
	private String config_name, config_name1, config_name2, rateId1, rateId2,
			rateId3, deviceId, deviceType;
	private int operater_type;
	/**
	 * True only when the loaded remote config flag is "1"; forwarded to the rate screen.
	 */
	private boolean config_on;
	private TitleHideFactory titleHideFactory;
	private View operater_detail_layout;
	private TextView operate_detail_name, operate_detail_status,
			operate_detail_wifi, operate_detail_addr, operate_detail_state,
			operate_detail_lasttime, operate_detail_switch,
			operate_detail_rate_name, operate_detail_version,
			operate_detail_power_status;
	private View operate_detail_sale, operate_detail_job, operate_detail_rate,
			operater_detail_ll, operate_detail_warning,
			operate_detail_rate_view, operate_detail_power_view;
	private Intent intent;
	private OperateInfo info;
	private PullToRefreshScrollView operater_detail_scroll;
	private ImageView cell_title_back, cell_title_commit;
	private TextView cell_title_name, cell_title_sure;

	private void initTitle() {
		cell_title_back = findViewById(R.id.cell_title_back);
		cell_title_commit = findViewById(R.id.cell_title_commit);
		cell_title_name = findViewById(R.id.cell_title_name);
		cell_title_sure = findViewById(R.id.cell_title_sure);
		// Chosen from the intent's deviceType before any data loads: type 0 with "2" gets the
		// meter title, type 0 otherwise the billing-device title, and any non-zero type the
		// recharge-machine title.
		if (operater_type == 0) {
			if ("2".equals(deviceType)) {
				cell_title_name.setText("电表详情");
			} else {
				cell_title_name.setText("计费器详情");
			}
		} else {
			cell_title_name.setText("充值机详情");
		}
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the result first, since a result set after finish would not reach the
				// caller.
				backData();
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		cell_title_commit.setVisibility(View.VISIBLE);
		cell_title_commit.setImageResource(R.mipmap.more_icon);
		cell_title_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// titleHideFactory is assigned in initView, which runs after initTitle, so it is
				// set before any click can arrive.
				titleHideFactory.show();
			}
		});
	}

	private void initView() {
		operater_detail_layout = findViewById(R.id.operater_detail_layout);
		operate_detail_name = findViewById(R.id.operate_detail_name);
		operate_detail_status = findViewById(R.id.operate_detail_status);
		operate_detail_wifi = findViewById(R.id.operate_detail_wifi);
		operate_detail_addr = findViewById(R.id.operate_detail_addr);
		operate_detail_state = findViewById(R.id.operate_detail_state);
		operate_detail_lasttime = findViewById(R.id.operate_detail_lasttime);
		operate_detail_switch = findViewById(R.id.operate_detail_switch);
		operate_detail_rate_name = findViewById(R.id.operate_detail_rate_name);
		operate_detail_version = findViewById(R.id.operate_detail_version);
		operate_detail_sale = findViewById(R.id.operate_detail_sale);
		operate_detail_job = findViewById(R.id.operate_detail_job);
		operater_detail_ll = findViewById(R.id.operater_detail_ll);
		operate_detail_warning = findViewById(R.id.operate_detail_warning);
		operate_detail_rate = findViewById(R.id.operate_detail_rate);
		operate_detail_rate_view = findViewById(R.id.operate_detail_rate_view);
		operater_detail_scroll = findViewById(R.id.operater_detail_scroll);
		operate_detail_power_view = findViewById(R.id.operate_detail_power_view);
		operate_detail_power_status = findViewById(R.id.operate_power_switch);
		// Four rows share one listener that dispatches on the view id.
		operate_detail_sale.setOnClickListener(onclick);
		operate_detail_job.setOnClickListener(onclick);
		operate_detail_rate.setOnClickListener(onclick);
		operate_detail_power_view.setOnClickListener(onclick);
		operater_detail_scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		// Only pull-down is enabled, which is why onPullUpToRefresh is empty.
		operater_detail_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		titleHideFactory = new TitleHideFactory(mContext, findViewById(R.id.operate_detail_bar)) {

			@Override
			public void onClickItem(int poi) {
				// Every menu item, whatever its position, opens the delete confirmation, once the
				// device has loaded: the delete request needs its number.
				if (info != null) {
					myPromptDialog.show();
				}
			}
		};
		titleHideFactory.addList3();
		// Created after the factory but only shown from a menu click, so it exists by then.
		myPromptDialog = new MyPromptDialog(mContext, "温馨提示", "您确定要删除该设备吗？") {
			@Override
			public void onClickSure() {
				deleteDevice();
			}
		};

	}

	private void getData() {
		String url;
		if (operater_type == 0) {
			url = MyUrl.charge_detail_url;
		} else {
			url = MyUrl.rechange_detail_url;
		}
		Map<String, String> params = new HashMap<>();
		// The detail endpoint looks the device up by the id from the intent, scoped to the staff
		// owner id.
		params.put("id", deviceId);
		params.put("ownerId", MyStaticData.staff_owner_id);
		new MyHttpConn(mContext, isRefresh).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				// Called in both success and error so the pull indicator stops either way.
				operater_detail_scroll.onRefreshComplete();
				isRefresh = false;
				String data = json.optString("data");
				// Replaces the previous info on each load, so the click handlers always use the
				// latest response. A device no longer on the server comes without data, and
				// nothing is shown.
				info = gson.fromJson(data, OperateInfo.class);
				if (info != null) {
					fillData();
				}
			}

			@Override
			public void error(String msg, int code) {
				operater_detail_scroll.onRefreshComplete();
			}
		});
	}

	private void fillData() {
		// The detail layout stays hidden until the first response that carries data.
		operater_detail_layout.setVisibility(View.VISIBLE);
		operate_detail_name.setText(info.getDeviceName());
		// Joins three versions with slashes, e.g. hardware 1.0, software 2.1, wifi 3.0 give
		// "1.0/2.1/3.0".
		operate_detail_version
				.setText(info.getHardwareVersion() + "/" + info.getSoftwareVersion() + "/" + info.getWifiVersion());
		if (operater_type == 0) {
			// Here the type comes from the response: "0" single-function, "1" dual-function, "2"
			// meter, anything else unknown; only "2" shows the power row.
			if ("0".equals(info.getDeviceType())) {
				operate_detail_status.setText("单功能计费器");
				operate_detail_power_view.setVisibility(View.GONE);
			} else if ("1".equals(info.getDeviceType())) {
				operate_detail_status.setText("双功能计费器");
				operate_detail_power_view.setVisibility(View.GONE);
			} else if ("2".equals(info.getDeviceType())) {
				operate_detail_status.setText("电表");
				operate_detail_power_view.setVisibility(View.VISIBLE);
				operate_detail_power_status.setText(info.powerStatus());
			} else {
				operate_detail_status.setText("未知设备");
				operate_detail_power_view.setVisibility(View.GONE);
			}
			operater_detail_ll.setVisibility(View.VISIBLE);
			operate_detail_rate_view.setVisibility(View.VISIBLE);
			config_name = info.getRemoteName();
			// Any value but "1", null included, counts as closed; "1" shows the opened label with
			// the remote name in brackets.
			if ("1".equals(info.getRemoteConfigOn())) {
				config_on = true;
				operate_detail_switch.setText("已开启（" + config_name + "）");
			} else {
				operate_detail_switch.setText("已关闭");
				config_on = false;
			}
		} else {
			operate_detail_status.setText("充值机");
			operater_detail_ll.setVisibility(View.GONE);
			operate_detail_rate_view.setVisibility(View.GONE);
			operate_detail_power_view.setVisibility(View.GONE);
		}

		operate_detail_wifi.setText(info.getNo());
		operate_detail_lasttime.setText(info.getRequestTime());
		// Falls back in order: a non-blank address; else, if the house name is non-blank, city,
		// county, village and house joined by two spaces, plus the room when it is not null (e.g.
		// A, B, C, D, E give "A  B  C  D  E"); else a placeholder.
		if (info.getAddress() != null && !"".equals(info.getAddress())) {
			operate_detail_addr.setText(info.getAddress());
		} else if (info.getHouseName() != null && !"".equals(info.getHouseName())) {
			String addr = info.getCityName() + "  " + info.getCountyName() + "  " + info.getVillageName() + "  "
					+ info.getHouseName();
			if (info.getRoomName() != null) {
				addr = addr + "  " + info.getRoomName();
			}
			operate_detail_addr.setText(addr);
		} else {
			operate_detail_addr.setText("-- --");
		}

		// Only "0" counts as offline and shows the warning row; any other flag, null included,
		// reads as online.
		if ("0".equals(info.getFlag())) {
			operate_detail_state.setText("设备离线");
			operate_detail_state.setTextColor(getResources().getColor(R.color.main_color));
			operate_detail_warning.setVisibility(View.VISIBLE);
		} else {
			operate_detail_state.setText("设备在线");
			operate_detail_state.setTextColor(getResources().getColor(R.color.main_text6));
			operate_detail_warning.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets a result only when config_name is non-empty; it is filled only for charge devices, so a
	 * recharge-machine detail leaves the result as it was.
	 */
	private void backData() {
		if (!MyPublic.isEmpty(config_name)) {
			Intent intentBack = new Intent();
			intentBack.putExtra("device_name", config_name);
			if (!MyPublic.isEmpty(rateId1)) {
				intentBack.putExtra("rate_id1", rateId1);
				intentBack.putExtra("rate_id2", rateId2);
				intentBack.putExtra("rate_id3", rateId3);
			}
			// Result code 10082 carries the device name back to the caller.
			setResult(10082, intentBack);
		}
	}

	private View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.operate_detail_power_view:
				Intent intentP = new Intent();
				// Hands over the whole loaded info rather than an id; request code 1088.
				intentP.putExtra("operate_info", info);
				startIntentForResult(intentP, OperatePowerStatusActivity.class, 1088);
				break;
			case R.id.operate_detail_sale:
				Intent intent = new Intent();
				// A meter ("2") opens the power bill with its name; every other type opens the
				// plain bill list.
				if ("2".equals(info.getDeviceType())) {
					intent.setClass(OperaterDetailActivity.this, OperateBillPowerActivity.class);
					intent.putExtra("device_name", info.getDeviceName());
				} else {
					intent.setClass(OperaterDetailActivity.this, OperateBillActivity.class);
				}
				// The bill and wake-up screens get the record id, while the rate screen below gets
				// the device number.
				intent.putExtra("operate_id", info.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

				break;
			case R.id.operate_detail_job:
				Intent intent0 = new Intent();
				intent0.setClass(OperaterDetailActivity.this, OperateAwakenActivity.class);
				intent0.putExtra("operate_id", info.getId());
				startActivity(intent0);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.operate_detail_rate:
				Intent intentT = new Intent();
				intentT.putExtra("operate_id", info.getNo());
				intentT.putExtra("config_on", config_on);
				intentT.putExtra("config_name", config_name);
				intentT.putExtra("config_type", info.getDeviceType());
				// Each of the three rate config types is sent as "-1" when empty.
				if (MyPublic.isEmpty(info.getRemoteConfigType())) {
					intentT.putExtra("rate_id1", "-1");
				} else {
					intentT.putExtra("rate_id1", info.getRemoteConfigType());
				}
				if (MyPublic.isEmpty(info.getRemoteConfigType1())) {
					intentT.putExtra("rate_id2", "-1");
				} else {
					intentT.putExtra("rate_id2", info.getRemoteConfigType1());
				}
				if (MyPublic.isEmpty(info.getRemoteConfigType2())) {
					intentT.putExtra("rate_id3", "-1");
				} else {
					intentT.putExtra("rate_id3", info.getRemoteConfigType2());
				}
				// Request code 10068.
				startIntentForResult(intentT, OperateRateSetActivity.class, 10068);
				break;

			default:
				break;
			}
		}
	};

	private void deleteDevice() {
		String url = "";
		if (operater_type == 0) {
			url = MyUrl.operate_charge_detele_url;
		} else if (operater_type == 1) {
			url = MyUrl.operate_recharge_detele_url;
		}
		Map<String, String> params = new HashMap<>();
		// Deletion is keyed by device number and owner id, not by the id used for loading.
		params.put("no", info.getNo());
		params.put("ownerId", MyStaticData.staff_owner_id);
		new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				// Raises the static refresh flag on DeviceListActivity, then returns result code
				// 10876 before closing through finishActivity.
				DeviceListActivity.isToRefresh = true;
				setResult(10876);
				finishActivity();
			}

			@Override
			public void error(String msg, int code) {
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request code is handled here; changes made on child screens show up through the
		// reload in onResume.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs for every key, not only back, before the default handling, which finishes the
		// screen on back.
		backData();
		return super.onKeyDown(keyCode, event);
	}
}
