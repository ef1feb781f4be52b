/*
 * Drives a filter bar with three cells (status, village and house) that share one drop-down
 * ListView, and passes each selection to the subclass through onClickItem. labelPosition records
 * which list the drop-down holds (0 villages, 1 houses, 2 statuses), and isShowing records whether
 * it is open; the cell clicks, the item listener and initAdapter all read them. Status entries
 * come from fillList, village entries from selectCity and house entries from getHouse, which needs
 * a village chosen first. Selected ids are strings in which "" means no filter, and resetLabel
 * puts all three back to that state.
 */
package cn.mivorio.house.service.factory;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.adapter.CityVillageAdapter;
import cn.mivorio.house.service.adapter.TextAdapter;
import cn.mivorio.house.service.bean.CityVillageInfo;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;

import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OperateLabelHelper extends BaseHelper {

	private TextAdapter textAdapter,statusAdapter;
	private CityVillageAdapter cityAdapterl;
	private List<CityVillageInfo> cityInfos;
	private List<TextInfo> textInfos;

	private List<TextInfo> statusList;
	private View cell_operate_label_status, cell_operate_label_city,
			cell_operate_label_area, cell_operate_label_remark;

	private ListView cell_operate_label_cate_list;

	/**
	 * Chooses the status set in fillList: 0 gives the online/offline entries, 1 the
	 * rented/unrented entries, and any other value leaves statusList empty.
	 */
	private int temp = 0;
	private boolean isShowing = false;
	private int labelPosition = 0;

	private TextView cell_operate_label_status_text,
			cell_operate_label_city_text, cell_operate_label_area_text;

	/**
	 * An empty string means nothing is picked for that filter, and it is passed to onClickItem and
	 * to the house request in that form.
	 */
	private String villageId = "", statusId = "", houseId = "";

	public OperateLabelHelper(Activity context, View mainView, int temp) {
		super(context, mainView);
		this.temp = temp;
		statusList=new ArrayList<TextInfo>();
		cityInfos=new ArrayList<CityVillageInfo>();
		textInfos=new ArrayList<TextInfo>();
		initView();
		fillList();
	}

	/**
	 * statusId and the label are set after fillList, so the chosen status shows at once; the id is
	 * not checked against statusList.
	 */
	public OperateLabelHelper(Activity context, View mainView, int temp,
			String statusId, String statusName) {
		super(context, mainView);
		this.temp = temp;
		statusList=new ArrayList<TextInfo>();
		cityInfos=new ArrayList<CityVillageInfo>();
		textInfos=new ArrayList<TextInfo>();
		initView();
		fillList();
		this.statusId = statusId;
		this.cell_operate_label_status_text.setText(statusName);
	}

	private void initView() {
		cell_operate_label_status = findViewById(R.id.cell_operate_label_status);
		cell_operate_label_city = findViewById(R.id.cell_operate_label_city);
		cell_operate_label_area = findViewById(R.id.cell_operate_label_area);
		cell_operate_label_remark = findViewById(R.id.cell_operate_label_remark);
		cell_operate_label_cate_list = (ListView) findViewById(R.id.cell_operate_label_cate_list);
		cell_operate_label_status_text = (TextView) findViewById(R.id.cell_operate_label_status_text);
		cell_operate_label_city_text = (TextView) findViewById(R.id.cell_operate_label_city_text);
		cell_operate_label_area_text = (TextView) findViewById(R.id.cell_operate_label_area_text);

		cell_operate_label_status.setOnClickListener(onclick);
		cell_operate_label_city.setOnClickListener(onclick);
		cell_operate_label_area.setOnClickListener(onclick);
		cell_operate_label_remark.setOnClickListener(onclick);

		cell_operate_label_cate_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// labelPosition still names the list that was bound when the drop-down
						// opened, so position indexes that same list.
						if (labelPosition == 0) {
							CityVillageInfo cityInfo = cityInfos.get(position);
							cell_operate_label_city_text.setText(cityInfo
									.getVillageName());
							villageId = cityInfo.getId();
							// House ids belong to one village, so a new village drops the old
							// house choice and the callback gets "" for the room.
							houseId="";
							onClickItem(statusId, villageId, "");
						} else if (labelPosition == 1) {
							TextInfo info = textInfos.get(position);
							cell_operate_label_area_text.setText(info.name);
							houseId = info.id;
							onClickItem(statusId, villageId, houseId);
						} else if (labelPosition == 2) {
							TextInfo info = statusList.get(position);
							cell_operate_label_status_text.setText(info.name);
							statusId = info.id;
							onClickItem(statusId, villageId, houseId);
						}
						// The list was open when the item was tapped, so this toggle closes it.
						listVisibility();
					}
				});
	}
	
	/**
	 * 显示列表
	 */
	public void showList() {
		this.cell_operate_label_remark.setVisibility(View.VISIBLE);
		this.cell_operate_label_cate_list.setVisibility(View.VISIBLE);
		isShowing = true;
	}

	/**
	 * 隐藏列表
	 */
	public void dismissList() {
		this.cell_operate_label_remark.setVisibility(View.GONE);
		this.cell_operate_label_cate_list.setVisibility(View.GONE);
		isShowing = false;
	}
	
	/**
	 * 复原
	 */
	public void resetLabel(){
		// onClickItem is not called here, so the caller must refresh its own data after a reset.
		dismissList();
		villageId = "";
		statusId = "";
		houseId = "";
		cell_operate_label_status_text.setText("全部");
		cell_operate_label_city_text.setText("全部小区");
		cell_operate_label_area_text.setText("全部房屋");
	}

	/**
	 * 列表的显示和隐藏
	 */
	public void listVisibility() {
		if (isShowing) {
			dismissList();
		} else {
			showList();
		}
	}

	/**
	 * A new adapter is built on every call over the current shared list, so the drop-down shows
	 * whatever that list holds at that moment.
	 */
	private void initAdapter() {

		if (labelPosition == 0) {
			cell_operate_label_cate_list.setAdapter(new CityVillageAdapter(
					mContext, cityInfos));
		} else if (labelPosition == 1) {
			cell_operate_label_cate_list.setAdapter(new TextAdapter(mContext,
					textInfos));
		} else if (labelPosition == 2) {
			cell_operate_label_cate_list.setAdapter(new TextAdapter(mContext,
					statusList));
		}
	}
	
	// 获取城市小区
		public void selectCity() {
			// The placeholder with id "" always comes first, so choosing it clears the village
			// filter.
			this.cityInfos.clear();
			CityVillageInfo cityInfo=new CityVillageInfo();
			cityInfo.setCityCounty("全部城市");
			cityInfo.setId("");
			cityInfo.setVillageName("全部小区");
			cityInfos.add(cityInfo);
			String url = MyUrl.select_city_village_url;
			Map<String, String> params = new HashMap<String, String>();
			params.put("ownerId", MyStaticData.staff_owner_id);
			new MyHttpConn(mContext, false).getData(url, params,
					new MyHttpConn.OnResponseListener() {

						@Override
						public void success(JSONObject json) {
							JSONArray data = json.optJSONArray("data");
							// With no data array only the placeholder remains, and initAdapter is
							// not called.
							if (data == null) {
								return;
							}
							int size = data.length();
							for (int i = 0; i < size; i++) {
								JSONObject dataJson = data.optJSONObject(i);
								String cityName = dataJson
										.optString("cityName");
								String countyName = dataJson
										.optString("countyName");
								// For example, cityName "A" and countyName "B" give "A  B", joined
								// with two spaces.
								String city_county = cityName + "  "
										+ countyName;
								CityVillageInfo cityInfo = new CityVillageInfo();
								cityInfo.setCityCounty(city_county);
								cityInfo.setId(dataJson
										.optString("villageId"));
								cityInfo.setVillageName(dataJson
										.optString("villageName"));
								cityInfos.add(cityInfo);
							}
							initAdapter();
						}

						@Override
						public void error(String msg, int code) {
						}
					});
		}
		
		public void getHouse(){
			String url=MyUrl.house_select_url;
			Map<String,String> params=new HashMap<String, String>();
			params.put("villageId", villageId);
			params.put("ownerId", MyStaticData.staff_owner_id);
			textInfos.clear();
			// Binding the cleared list at once makes the drop-down empty until the response
			// arrives, instead of showing another village's houses.
			initAdapter();
			new MyHttpConn(mContext, false).getData(url, params, new MyHttpConn.OnResponseListener() {
				
				@Override
				public void success(JSONObject json) {
					JSONArray data=json.optJSONArray("data");
					// The "all houses" entry with id "" is put first even when the response has no
					// data array. The list is emptied again, so an earlier request's answer is not
					// doubled.
					textInfos.clear();
					textInfos.add(0, new TextInfo("", "全部房屋"));
					if(data!=null){
						int lent=data.length();
						for(int i=0;i<lent;i++){
							JSONObject jsonObj=data.optJSONObject(i);
							TextInfo info=new TextInfo();
							info.id=jsonObj.optString("id");
							info.name=jsonObj.optString("name");
							textInfos.add(info);
						}
					}
					initAdapter();
				}
				
				@Override
				public void error(String msg, int code) {
				}
			});
		}
		
		
		private void fillList(){
			// Each status id is the entry's position in its list, so entry 0 is the unfiltered
			// choice.
			if(temp==0){
				statusList.add(new TextInfo(0, "在线/离线"));
				statusList.add(new TextInfo(1, "在线"));
				statusList.add(new TextInfo(2, "离线"));
			}else if(temp==1){
				statusList.add(new TextInfo(0, "全部"));
				statusList.add(new TextInfo(1, "在租"));
				statusList.add(new TextInfo(2, "未租"));
			}
		}
		

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cell_operate_label_status:
				// Moving to another list sets isShowing to false, so the toggle below opens the
				// drop-down with the new content; tapping the same cell again finds isShowing true
				// and closes it.
				if (labelPosition != 2) {
					labelPosition = 2;
					isShowing = false;

				}
				initAdapter();
				listVisibility();
				break;
			case R.id.cell_operate_label_city:
				if (labelPosition != 0) {
					labelPosition = 0;
					isShowing = false;

				}
				initAdapter();
				listVisibility();
				break;
			case R.id.cell_operate_label_area:
				// No house list can be fetched without a village, so the user is told to pick one
				// and nothing opens.
				if ("".equals(villageId)) {
					ToastView.setToasd(mContext, "请先选择小区");
					break;
				}
				if (labelPosition != 1) {
					isShowing = false;
					labelPosition = 1;
					// Houses are only fetched when switching to this list; tapping the cell again
					// just toggles it without a new request.
					getHouse();
				}
				listVisibility();
				break;
			case R.id.cell_operate_label_remark:
					// The remark view is shown and hidden with the list, so tapping it while
					// visible closes the drop-down.
					listVisibility();
				break;
			}
		}
	};
	
	/**
	 * roomId carries houseId, and every argument is "" when that filter is unset.
	 */
	public abstract void onClickItem(String statusId, String villageId,
			String roomId);

}
