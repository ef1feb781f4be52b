/*
 * Lists the counties under the city id from the "city_id" extra and lets the user pick one. Each
 * request goes out through the shared SocketDataManager singleton as a paged GET built by
 * selectCitySocket. Replies arrive asynchronously at the listener registered in socketDevice, pass
 * through analyResponse, and reach analyData, which fills infoList and the adapter. The page field
 * is shared: the pull-to-refresh helper sets it before each request, and analyData clears the list
 * only when it is 1. Picking a county stores its name in a static field of OperateAddActivity and
 * opens OPTVillageActivity with its id.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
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
 * 选择区县
 */
@Deprecated
public class OPTCountyActivity extends BaseActivity {
	// 控件
	private ImageView cell_title_back;
	private TextView cell_title_name;
	private TextView cell_title_sure;
	private View opt_county_list;
	private PullListViewHelper helper;
	private ImageView cell_title_commit;
	private TextAdapter textAdapter;
	private LinkWaitDialog dialog;
	private Intent intent;
	// 数据
	private String city_id;
	private List<TextInfo> infoList;
	// Socket
	private SocketDataManager socketDat;
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered under this name so that OPTHouseActivity can close it through
		// BaseApplication.removeActivity once a whole-rent house is chosen.
		BaseApplication.addActivity("OPTCountyActivity", this);
		setContentView(R.layout.activity_optcounty);
		infoList = new ArrayList<TextInfo>();
		socketDat = SocketDataManager.getInstance();
		// The listener is set before the first request is sent, so the first reply is delivered to
		// this screen's analyResponse.
		socketDevice();
		dialog = new LinkWaitDialog(this) {
			public void keyDismiss() {
			}
		};

		intent = getIntent();
		city_id = intent.getStringExtra("city_id");

		initTitle();
		initView();
		// Starting at page 1 makes analyData replace the list instead of appending to it.
		page = 1;
		selectCitySocket();
		dialog.show();
	}

	private void initTitle() {
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
		cell_title_name.setText("您的区县列表");
		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OPTCountyActivity.this.finish();
				OPTCountyActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	private void initView() {
		opt_county_list = findViewById(R.id.opt_county_list);

		helper = new PullListViewHelper(this, opt_county_list) {
			@Override
			public void updateData(int page) {
				// The page is stored in the field before sending, because selectCitySocket and
				// analyData read the field rather than a parameter.
				OPTCountyActivity.this.page = page;
				selectCitySocket();
			}

			@Override
			public void OnItemClick(int position) {
				// position indexes infoList directly, the same list the adapter displays.
				TextInfo info = infoList.get(position);
				OperateAddActivity.countyName = info.name;
				Intent intent = new Intent();
				intent.putExtra("county_id", info.id);
				OPTCountyActivity.this.startIntent(intent, OPTVillageActivity.class);
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_line, 1, R.color.main_bg);
		helper.setEmptyText("暂无区县列表");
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
	 * A response that does not parse as JSON is only logged. A SUCCESS reply of type getRemoteFile
	 * ends the refresh and closes the dialog. Its body is parsed only when its url starts with the
	 * prefix the request was built with and the decoded body's code is 1. TRANSFERRING and
	 * SCANNING are treated as in-progress and change nothing. Any other code closes the dialog,
	 * ends the refresh and shows the link-failure toast.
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
			// The code is compared without regard to case, so "success" also counts.
			if ("SUCCESS".equalsIgnoreCase(code)) {
				if ("getRemoteFile".equals(type)) {
					helper.setRefreshComplete();
					String get_url = json.optString("url");
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					// The listener is shared by all requests, so the url prefix check keeps
					// replies to other requests from being read as the county list.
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
		// All values go into the query string and the params map is sent empty. Example: page 2
		// with city id 31 ends the URL with "&pageNo=2&pId=31".
		String get_url = "URL_Placeholder?ownerId=" + MyStaticData.staff_owner_id + "&access_token=" + MyStaticData.access_token + "&mid="
				+ MyStaticData.device_id + "&pageNo=" + page + "&pId=" + city_id;
		HashMap<String, String> params = new HashMap<String, String>();
		socketDat.getRemoteFile("GET", get_url, params);
	}

	private void initAdapter() {
		// The adapter is created once over infoList and afterwards only notified, because
		// analyData changes that same list in place.
		if (textAdapter == null) {
			textAdapter = new TextAdapter(OPTCountyActivity.this, infoList);
			helper.setAdapter(textAdapter);
		} else {
			textAdapter.notifyDataSetChanged();
		}
	}

	private void analyData(JSONObject json) {
		if (page == 1) {
			infoList.clear();
		}
		// The body must hold a data object; when its datas array is missing, size stays 0 and no
		// rows are added.
		JSONArray datas = json.optJSONObject("data").optJSONArray("datas");
		int size = 0;
		if (datas != null) {
			size = datas.length();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObj = (JSONObject) datas.optJSONObject(i);
				infoList.add(TextInfo.fromJson(jsonObj));
			}
		}
		// Empty state is judged on the whole accumulated list, so a later page with no rows keeps
		// the earlier rows on screen.
		if (infoList.size() == 0) {
			helper.setEmptyShow();
		} else {
			helper.setEmptyDismiss();
			// A page returning pageNum rows or fewer shows the finish footer; only a page with
			// more rows than pageNum hides it.
			if (size <= MyStaticData.pageNum) {
				helper.setFinishShow();
			} else {
				helper.setFinishDismiss();
			}
		}
		initAdapter();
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
