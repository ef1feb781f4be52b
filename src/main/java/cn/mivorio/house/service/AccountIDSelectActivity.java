/*
 * Lists owner accounts in a pull-to-refresh list so one can be picked to act for. On create it
 * shows whatever response was last cached in an app file. Each onResume then resets to page 1 and
 * fetches from the server, and a pull calls updateData, which sets the page and fetches again.
 * Every successful response overwrites the cache file and goes through analyData into infoList,
 * which the adapter shares. Tapping a row stores that owner's id and name in MyStaticData and
 * opens DeviceActivity.
 */
package cn.mivorio.house.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.adapter.AccountIDSelectAdapter;
import cn.mivorio.house.service.bean.AccountIDInfo;
import cn.mivorio.house.service.factory.PullListViewHelper;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.galvonex.utils.FileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountIDSelectActivity extends BaseActivity {

	// 身份切换
	private int page;
	/**
	 * Passed to MyHttpConn on each request and cleared after the first success, so only requests
	 * made before then carry true.
	 */
	private boolean isRefresh = true;
	/**
	 * The same list object backs the adapter. Rows are appended per page and cleared only when a
	 * page-1 response arrives.
	 */
	private List<AccountIDInfo> infoList;
	private Gson gson;

	/* title任务栏 */
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure;

	private View acountid_select_list;
	private PullListViewHelper helper;
	private AccountIDSelectAdapter adapter;
	
	private SharedPreferences preferences;
	/**
	 * Cache file for the last owner-list response, kept in an "owners" file under the app's
	 * external files folder "yghc".
	 */
	private String fileAddr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_id_select);
		infoList = new ArrayList<>();
		gson = new Gson();
		preferences = getSharedPreferences("oolock_service_data", Context.MODE_PRIVATE);
		fileAddr = getExternalFilesDir("yghc") + File.separator + "owners";
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to page 1 on every resume makes the next response replace the list rather than
		// append to it.
		page = 1;
		getListData();
	}
	
	/* 初始化标题信息 */
	private void initTitle() {
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
		cell_title_name.setText("房东列表");

		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountIDSelectActivity.this.finish();
				AccountIDSelectActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	private void initView() {
		acountid_select_list = findViewById(R.id.acountid_select_list);
		helper = new PullListViewHelper(this, acountid_select_list) {
			@Override
			public void updateData(int pager) {
				// The helper's page is stored before fetching so that getListData and its success
				// callback both see the same number.
				AccountIDSelectActivity.this.page = pager;
				getListData();
			}
			
			@Override
			public void OnItemClick(int position) {
				// position indexes infoList directly; this holds because the adapter was built on
				// this same list.
				AccountIDInfo info = infoList.get(position);
				// The chosen owner is handed on through static fields; the Intent built in
				// startToOperate carries no extras.
				MyStaticData.staff_owner_id = info.getOwnerId();
				MyStaticData.staff_owner_name = info.getRealname();
				startToOperate();
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, DisplayUtil.dip2px(this, 8), R.color.main_bg);
		helper.setEmptyText("暂无身份");
		helper.setImageIcon(R.mipmap.id_empty_icon);
		// Cached data is parsed before any network call so the list is not blank at first. A read
		// or JSON error is only logged. The page-1 response from onResume later clears these rows
		// and replaces them.
		File file = new File(fileAddr);
		if (file.exists()) {
			try {
				String content = FileManager.readFile(fileAddr);
				JSONObject json = new JSONObject(content);
				analyData(json);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private void initAdapter() {
		// Created once, bound to infoList; later calls only notify it, since the list object never
		// changes.
		if (adapter == null) {
			adapter = new AccountIDSelectAdapter(mContext, infoList);
			helper.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 获取数据列表
	 */
	private void getListData() {
		String url = MyUrl.owner_list_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNo", "" + page);
		// Keeps the helper's own page counter in step when this screen resets to page 1.
		if (page == 1) {
			helper.setPage(1);
		}
		new MyHttpConn(this, isRefresh).getData(url, params, new MyHttpConn.OnResponseListener() {
			
			@Override
			public void success(JSONObject json) {
				isRefresh = false;
				helper.setRefreshComplete();
				if (page == 1) {
					// Clearing happens in the callback, not before the request, so old rows stay
					// visible until new data arrives, and a failed request leaves them in place.
					infoList.clear();
				}
				try {
					// The raw response is cached before parsing; a write failure is only logged
					// and parsing still goes on.
					FileManager.writeFile(fileAddr, json.toString());
				} catch (IOException e) {
					e.printStackTrace();
				}
				analyData(json);
			}
			
			@Override
			public void error(String msg, int code) {
				helper.setRefreshComplete();
			}
		});
	}
	
	/*解析数据*/
	private void analyData(JSONObject json) {
		// lent counts rows in this response only, and stays 0 when "data" is missing;
		// infoList.size() counts all pages loaded so far.
		int lent = 0;
		JSONArray datas = json.optJSONArray("data");
		if (datas != null) {
			lent = datas.length();
			for (int i = 0; i < lent; i++) {
				String gsonStr = datas.optString(i);
				// Each array element is taken in its string form and mapped by Gson onto
				// AccountIDInfo.
				AccountIDInfo idInfo = gson.fromJson(gsonStr, AccountIDInfo.class);
				infoList.add(idInfo);
			}
		}
		if (infoList.size() == 0) {
			helper.setEmptyShow();
		} else {
			helper.setEmptyDismiss();
			// Example: with pageNum 10, a response of 10 or fewer rows shows the finish footer,
			// and only 11 or more hide it.
			if (lent <= MyStaticData.pageNum) {
				helper.setFinishShow();
			} else {
				helper.setFinishDismiss();
			}
		}
		initAdapter();
	}
	
	//开始操作业主
	private void startToOperate(){
		Intent intent = new Intent();
		intent.setClass(this, DeviceActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
}
