/*
 * Lists the houses under the village id from the "village_id" extra. It uses the same socket
 * request, response and paging flow as the county screen. Each reply row is parsed twice: infoList
 * gets copies whose names carry a whole-rent or shared-rent suffix for display, while infoListTwo
 * keeps the plain names and is what a click reads. Both lists therefore grow and clear together so
 * that positions stay aligned. The chosen house goes into static fields of OperateAddActivity. A
 * whole-rent house also sets a fixed room and closes the selection chain, while a shared-rent
 * house opens OPTRoomActivity.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.adapter.TextAdapter;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.factory.PullListViewHelper;
import cn.mivorio.house.service.interfaces.SoceketToDataInterface;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.SocketDataManager;
import cn.mivorio.house.service.views.LinkWaitDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择房屋
 */
@Deprecated
public class OPTHouseActivity extends BaseActivity {
	// 控件
	private ImageView cell_title_back;
	private TextView cell_title_name;
	private TextView cell_title_sure;
	private View opt_house_list;
	private PullListViewHelper helper;
	private ImageView cell_title_commit;
	private TextAdapter textAdapter;
	private LinkWaitDialog dialog;
	private Intent intent;
	// 数据
	private String village_id;
	private List<TextInfo> infoList;
	private List<TextInfo> infoListTwo;
	// Socket
	private SocketDataManager socketDat;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered by name like the other selection screens, so it can be closed from elsewhere
		// through BaseApplication.
		BaseApplication.addActivity("OPTHouseActivity", this);
		setContentView(R.layout.activity_opthouse);
		infoList = new ArrayList<TextInfo>();
		infoListTwo = new ArrayList<TextInfo>();
		socketDat = SocketDataManager.getInstance();
		socketDevice();
		dialog = new LinkWaitDialog(this) {
			public void keyDismiss() {
			}
		};

		intent = getIntent();
		village_id = intent.getStringExtra("village_id");
		// Written to the shared static field as soon as the screen opens; clearID resets it if the
		// user backs out without choosing.
		OperateAddActivity.villageId = village_id;

		initTitle();
		initView();
		page = 1;
		selectCitySocket();
		dialog.show();
	}

	private void initTitle() {
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
		cell_title_name.setText("您的房屋列表");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearID();
				OPTHouseActivity.this.finish();
				OPTHouseActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	private void initView() {
		opt_house_list = findViewById(R.id.opt_house_list);
		helper = new PullListViewHelper(this, opt_house_list) {
			@Override
			public void updateData(int page) {
				OPTHouseActivity.this.page = page;
				selectCitySocket();
			}

			@Override
			public void OnItemClick(int position) {
				// Reads infoListTwo so the stored house name has no rent suffix. Its indexes match
				// infoList because analyData appends to both lists in the same loop step.
				TextInfo info = infoListTwo.get(position);
				OperateAddActivity.houseId = info.id;
				OperateAddActivity.houseName = info.name;
				// Type "0" is a whole rent: the room id becomes "-1" with a fixed label, so no
				// room choice is asked for.
				if ("0".equals(info.type)) {
					OperateAddActivity.roomId = "-1";
					OperateAddActivity.roomName = "(整租)";
					// Closes the whole selection chain: this screen through finishActivity, then
					// the city, county and village screens by their registered names.
					OPTHouseActivity.this.finishActivity();
					BaseApplication.removeActivity("CityOPTActivity");// 省市Activity
					BaseApplication.removeActivity("OPTCountyActivity");// 区县Activity
					BaseApplication.removeActivity("OPTVillageActivity");// 楼盘Activity
				} else {
					// Any other type is a shared rent, and the user still has to pick a room on
					// OPTRoomActivity.
					Intent intent = new Intent();
					intent.putExtra("house_id", info.id);
					OPTHouseActivity.this.startIntent(intent, OPTRoomActivity.class);
				}
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_line, 1, R.color.main_bg);
		helper.setEmptyText("暂无房屋列表");
		helper.setImageIcon(R.mipmap.house_bg_icon);
	}

	private void socketDevice() {
		socketDat.setSoceketToDataInterface(new SoceketToDataInterface() {

			@Override
			public void responseData(int temp, String response) {
				analyResponse(response);
			}

			@Override
			public void responseSendData(int temp, String response) {
				analyResponse(response);
			}
		});
	}

	/**
	 * Follows the same rules as the county screen. Only a SUCCESS getRemoteFile reply whose url
	 * matches the request prefix and whose decoded code is 1 is parsed. In-progress codes are
	 * ignored, and every other code ends loading with the link-failure toast.
	 */
	private void analyResponse(String response) {
		JSONObject json = null;
		try {
			json = new JSONObject(response);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (json != null) {
			String type = json.optString("type");
			String code = json.optString("code");
			if ("SUCCESS".equalsIgnoreCase(code)) {
				if ("getRemoteFile".equals(type)) {
					helper.setRefreshComplete();
					String get_url = json.optString("url");
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// The shared listener can receive replies to other requests, so the url prefix
					// decides whether this reply is the house list.
					if (get_url != null && get_url.startsWith("URL_Placeholder")) {
						String data = json.optString("data");
						JSONObject jsonData = SocketDataManager.getRemoteBody(data);
						if (jsonData.optInt("code") == 1) {
							analyData(jsonData);// 分析列表数据
						}
					}
				}
			} else if ("TRANSFERRING".equalsIgnoreCase(code) || "SCANNING".equalsIgnoreCase(code)) {
			} else {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				helper.setRefreshComplete();
				ToastView.setToasd(mContext, getResources().getString(R.string.operate_link_fail));
			}
		}
	}

	private void selectCitySocket() {
		String get_url = "URL_Placeholder?ownerId=" + MyStaticData.staff_owner_id + "&access_token=" + MyStaticData.access_token + "&mid="
				+ MyStaticData.device_id + "&pageNo=" + page + "&villageId=" + village_id;
		HashMap<String, String> params = new HashMap<String, String>();
		socketDat.getRemoteFile("GET", get_url, params);
	}

	private void initAdapter() {
		if (textAdapter == null) {
			textAdapter = new TextAdapter(OPTHouseActivity.this, infoList);
			helper.setAdapter(textAdapter);
		} else {
			textAdapter.notifyDataSetChanged();
		}
	}

	private void analyData(JSONObject json) {
		// Both lists are cleared together on page 1, or click positions would point at rows from
		// an earlier load.
		if (page == 1) {
			infoList.clear();
			infoListTwo.clear();
		}
		// Here data is read directly as an array, unlike the county reply, which nests its rows
		// under data.datas.
		JSONArray datas = json.optJSONArray("data");
		int size = 0;
		if (datas != null) {
			size = datas.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObj = (JSONObject) datas.optJSONObject(i);
				TextInfo info = TextInfo.fromJson(jsonObj);
				// The row is parsed a second time so the click list has its own entry, apart from
				// the one whose name is changed below.
				TextInfo infoTwo = TextInfo.fromJson(jsonObj);
				info.type = jsonObj.optString("type");
				infoTwo.type = jsonObj.optString("type");
				infoListTwo.add(infoTwo);
				if ("0".equals(info.type)) {
					// Example: a row named A with type "0" shows as "A(整租)". Any other type,
					// including a missing one that optString reads as an empty string, shows as
					// "A(分租)".
					info.name = info.name + "(整租)";
				} else {
					info.name = info.name + "(分租)";
				}
				infoList.add(info);
			}
		}
		if (infoList.size() == 0) {
			helper.setEmptyShow();
		} else {
			helper.setEmptyDismiss();
			// The finish footer shows when this page returned pageNum rows or fewer, and is hidden
			// only when it returned more.
			if (size <= MyStaticData.pageNum) {
				helper.setFinishShow();
			} else {
				helper.setFinishDismiss();
			}
		}
		initAdapter();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key acts like the title back button: clearID runs first, then the same
		// exit animation. Returning true consumes the key, so the default back handling does not
		// run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearID();
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets only the village and house fields; roomId and roomName from an earlier whole-rent
	 * pick are left as they are.
	 */
	private void clearID() {
		OperateAddActivity.villageId = "";
		OperateAddActivity.houseId = "";
		OperateAddActivity.houseName = "";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen above may have taken the shared socket listener, so it is taken back.
		socketDevice();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy so it is not left open over the finished
		// screen.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
