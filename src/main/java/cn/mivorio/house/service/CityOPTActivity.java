/*
 * Shows a paged list of cities fetched through the shared SocketDataManager rather than HTTP.
 * onCreate registers this screen in BaseApplication's registry, installs the socket listener,
 * requests page 1 and shows a wait dialog; each pull sets the page and requests again. Both
 * listener callbacks go through analyResponse, which accepts only successful getRemoteFile replies
 * whose url has the expected prefix and whose inner body has code 1, and then analyData fills
 * infoList. Tapping a city opens OPTCountyActivity with its id.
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

/*
 * 城市操作
 */
@Deprecated
public class CityOPTActivity extends BaseActivity{

	/**
	 * At page 1 a response replaces the list; later pages append to it.
	 */
	private int page = 1;
	/*title任务栏*/
	private ImageView cell_title_back;
	private ImageView cell_title_commit;
	private TextView cell_title_name;
	private TextView cell_title_sure; 
	
	private View city_opt_list;
	private PullListViewHelper helper;
	private TextAdapter textAdapter;
	private List<TextInfo> infoList;
	
	private SocketDataManager socketDat;
	private LinkWaitDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.addActivity("CityOPTActivity", this);
		setContentView(R.layout.activity_city_opt);
		infoList = new ArrayList<>();
		socketDat = SocketDataManager.getInstance();
		socketDevice();
		dialog = new LinkWaitDialog(this) {
			
			@Override
			public void keyDismiss() {
			}
		};
		initTitle();
		initView();
		page = 1;
		selectCitySocket();
		// Shown after the request is sent. analyResponse dismisses it on a getRemoteFile success
		// or on a failure code.
		dialog.show();
	}
	/*初始化标题信息*/
	private void initTitle() {
		cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
		cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
		cell_title_name = (TextView) findViewById(R.id.cell_title_name);
		cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
		cell_title_name.setText("您的城市列表");

		cell_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CityOPTActivity.this.finish();
				CityOPTActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	private void initView() {
		
		city_opt_list = findViewById(R.id.city_opt_list);
		helper = new PullListViewHelper(this, city_opt_list) {
			
			@Override
			public void updateData(int pager) {
				CityOPTActivity.this.page = pager;
				selectCitySocket();
			}
			
			@Override
			public void OnItemClick(int position) {
				TextInfo info = infoList.get(position);
				Intent intentA = new Intent();
				// Only info.id goes on to the next screen, under the key "city_id".
				intentA.putExtra("city_id", info.id);
				CityOPTActivity.this.startIntent(intentA, OPTCountyActivity.class);
			}
		};
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_line, 1, R.color.main_bg);
		helper.setEmptyText("暂无城市列表");
		helper.setImageIcon(R.mipmap.house_bg_icon);
		
	}
	
	private void socketDevice(){
		// Both callbacks feed analyResponse, so replies to sent data and other socket data are
		// handled the same way.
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

	/*解析socket返回数据*/
	private void analyResponse(String response){
		JSONObject json = null;
		try {
			// A reply that is not JSON is only logged and leaves json null, so it is ignored.
			json = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(json != null){
			String type = json.optString("type");
			String code = json.optString("code");
			// code is compared ignoring case, while type and the url prefix must match exactly.
			if("SUCCESS".equalsIgnoreCase(code)){
				if("getRemoteFile".equals(type)){
					helper.setRefreshComplete();
					String get_url = json.optString("url");
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					// Replies for other urls are dropped, though the refresh and dialog have
					// already been stopped above.
					if(get_url != null && get_url.startsWith("URL_Placeholder")){
						String data = json.optString("data");
						// The "data" string is unwrapped into the inner JSON body. Only code 1 is
						// parsed; any other code leaves the list as it was.
						JSONObject jsonData = SocketDataManager.getRemoteBody(data);
						if(jsonData.optInt("code") == 1){
							analyData(jsonData);
						}
					}
				}
			} else if(!"TRANSFERRING".equalsIgnoreCase(code) 
					&& !"SCANNING".equalsIgnoreCase(code)){
				// Reached for any code other than SUCCESS, TRANSFERRING or SCANNING; those last
				// two leave the dialog and refresh running.
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				helper.setRefreshComplete();
				ToastView.setToasd(mContext, getResources().getString(R.string.operate_link_fail));
			}
		}
	}
	/*通过socket获取城市列表*/
	private void selectCitySocket(){
		// The owner id comes from the static field set when an account is picked in
		// AccountIDSelectActivity. Every value rides in the query string, so the params map stays
		// empty.
		String url = "URL_Placeholder?ownerId=" + MyStaticData.staff_owner_id 
				+ "&access_token=" + MyStaticData.access_token 
				+ "&mid=" + MyStaticData.device_id
				+ "&pageNo=" + page;
		HashMap<String, String> params = new HashMap<String, String>();
		socketDat.getRemoteFile("GET", url, params);
	}
	
	private void initAdapter(){
		if (textAdapter == null) {
			textAdapter = new TextAdapter(this, infoList);
			helper.setAdapter(textAdapter);
		} else {
			textAdapter.notifyDataSetChanged();
		}
	}
	private void analyData(JSONObject json) {
		// Clearing happens only once a page-1 body with code 1 has arrived.
		if(page == 1){
			infoList.clear();
		}
		// Rows sit two levels down, under "data" and then "datas", and each one becomes a
		// TextInfo.
		JSONArray datas =json.optJSONObject("data")
				.optJSONArray("datas");
		int size = 0;
		if(datas != null){
			size = datas.length();
			for(int i = 0;i < size;i++){
				JSONObject jsonObj = datas.optJSONObject(i);
				infoList.add(TextInfo.fromJson(jsonObj));
			}
		}
		if (infoList.size() == 0) {
			helper.setEmptyShow();
		} else {
			helper.setEmptyDismiss();
			// Example: with pageNum 10, a page of 10 or fewer cities shows the finish footer, and
			// 11 or more hide it.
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
		// A reply may still be pending, so the dialog is dismissed before the activity is
		// destroyed.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
