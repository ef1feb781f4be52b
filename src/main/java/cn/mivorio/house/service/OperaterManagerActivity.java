/*
 * Shows a paged list of operating records for the current staff owner, switching between charge
 * and recharge records, and narrows the list with three cascading pickers for county, village and
 * house. Each resume loads the county and village tree into addrList, allareaList and areaMap and
 * requests page 1. House rows are fetched only when the house picker opens, using the chosen
 * villageId. Choosing a picker row sets countyId, villageId or houseId, clears the levels below it
 * and reloads page 1 through getOperaterList. The pull helper calls back into getOperaterList for
 * more pages and opens a detail screen for a tapped record.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.service.adapter.OperateAdapter;
import cn.mivorio.house.service.adapter.TextAdapter;
import cn.mivorio.house.service.bean.OperateInfo;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.factory.PullListViewHelper;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;
import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description: 运营管理
 */
@Deprecated
public class OperaterManagerActivity extends BaseActivity {

	private TextView operater_manager_add, operater_manager_charge, operater_manager_recharge;
	private TextView operater_manager_city_text, operater_manager_area_text, operater_manager_house_text;
	private LinearLayout operater_manager_city, operater_manager_area, operater_manager_house;
	private ImageView operater_manager_city_icon, operater_manager_area_icon, operater_manager_house_icon,
			operater_manager_back;
	private View operater_manager_remark, operater_manager_pull;
	private TextView operater_manager_rate;
	private ListView operater_manager_cate_list;

	private TextAdapter textAdapter;
	private OperateAdapter adapter;

	/**
	 * Also picks the list URL in getOperaterList and is passed to the detail screen; switching it
	 * resets every filter through resetCage.
	 */
	private int show_temp;// 显示那种列表数据 0：收款；1：充值
	private int cate_temp = 0;// 0：中心城市切换；1：小区切换；2：房屋切换

	private int dir_id;// 区域ID
	private String dir_name;// 区域名称

	/**
	 * For these three ids, null, empty and "0" all mean no filter, and getOperaterList leaves such
	 * a parameter out of the request.
	 */
	private String countyId;// 城市ID
	private String villageId;// 小区ID
	private String houseId;// 房屋ID

	private List<TextInfo> addrList;// 区域列表
	private List<TextInfo> allareaList;// 全部小区
	private List<TextInfo> houseList;// 房屋列表
	/**
	 * Keyed by the county id as a string; each list starts with a "全部" row with id "0", and key
	 * "0" maps to allareaList so the all-cities choice offers every village.
	 */
	private Map<String, List<TextInfo>> areaMap;// 按照城市分区域列表

	private PullListViewHelper helper;

	private List<OperateInfo> infoList;
	private List<TextInfo> textInfoList;

	private Gson gson;

	/**
	 * Eight dp converted to pixels once here and passed to the pull helper's setDivider.
	 */
	private int dp8;

	/**
	 * Passed to MyHttpConn for operating-list requests; cleared after the first successful load
	 * and set again whenever a picker row is chosen.
	 */
	private boolean isFrist = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_operater_manager);

		// The adapters and callbacks keep references to these list instances, so later code clears
		// and refills them instead of replacing them.
		gson = new Gson();
		addrList = new ArrayList<>();
		allareaList = new ArrayList<>();
		houseList = new ArrayList<>();
		areaMap = new HashMap<>();
		infoList = new ArrayList<>();
		textInfoList = new ArrayList<>();

		dp8 = DisplayUtil.dip2px(this, 8);

		initView();
		initCage();
		// initPull has to finish before onResume, because getOperaterList calls helper.setPage and
		// its callbacks use helper.
		initPull();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the picker data and page 1 of the list are fetched again each
		// time the screen comes back to the foreground.
		selectCity();// 获取区域
		getOperaterList(1);
	}

	private void initView() {

		operater_manager_remark = findViewById(R.id.operater_manager_remark);
		operater_manager_cate_list = (ListView) findViewById(R.id.operater_manager_cate_list);

		operater_manager_charge = (TextView) findViewById(R.id.operater_manager_charge);
		operater_manager_recharge = (TextView) findViewById(R.id.operater_manager_recharge);
		operater_manager_add = (TextView) findViewById(R.id.operater_manager_add);
		operater_manager_rate = (TextView) findViewById(R.id.operater_manager_rate);
		operater_manager_back = (ImageView) findViewById(R.id.operater_manager_back);

		operater_manager_add.setOnClickListener(onclick);
		operater_manager_charge.setOnClickListener(onclick);
		operater_manager_recharge.setOnClickListener(onclick);
		operater_manager_back.setOnClickListener(onclick);
		operater_manager_remark.setOnClickListener(onclick);
		operater_manager_rate.setOnClickListener(onclick);

	}

	private View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.operater_manager_back:
				finishActivity();
				break;
			case R.id.operater_manager_charge:
				// Acts only when the tab actually changes; resetCage runs before the reload so the
				// other record type is requested with no filters.
				if (show_temp != 0) {
					show_temp = 0;
					resetCage();
					operater_manager_charge.setTextColor(getResources().getColor(R.color.main_color));
					operater_manager_charge.setBackgroundResource(R.drawable.income_button_left);
					operater_manager_recharge.setTextColor(getResources().getColor(R.color.white));
					operater_manager_recharge.setBackgroundResource(0);
					getOperaterList(1);
				}
				break;
			case R.id.operater_manager_recharge:
				if (show_temp != 1) {
					show_temp = 1;
					resetCage();
					operater_manager_recharge.setTextColor(getResources().getColor(R.color.main_color));
					operater_manager_recharge.setBackgroundResource(R.drawable.income_button_rigth);
					operater_manager_charge.setTextColor(getResources().getColor(R.color.white));
					operater_manager_charge.setBackgroundResource(0);
					getOperaterList(1);
				}
				break;
			// 费率管理
			case R.id.operater_manager_rate:
				startIntent(OperateRateManagerActivity.class);
				break;
			// 中心城市切换
			case R.id.operater_manager_city:
				// Tapping a different picker switches to it and opens the list; tapping the
				// current one toggles it, using the remark view's visibility as the open or closed
				// state.
				if (cate_temp != 0) {
					cate_temp = 0;
					showCateList();
				} else {
					if (operater_manager_remark.getVisibility() == View.VISIBLE) {
						dismissCateList();
					} else {
						showCateList();
					}
				}
				break;
			// 小区切换
			case R.id.operater_manager_area:
				if (cate_temp != 1) {
					cate_temp = 1;
					showCateList();
				} else {
					if (operater_manager_remark.getVisibility() == View.VISIBLE) {
						dismissCateList();
					} else {
						showCateList();
					}
				}
				break;
			// 房屋切换
			case R.id.operater_manager_house:
				// The house picker needs a concrete village because getHouse sends villageId; no
				// choice and all villages ("0") are refused with a toast.
				if (villageId == null || "".equals(villageId) || "0".equals(villageId)) {
					ToastView.setToasd(mContext, "请先选择小区");
					return;
				}
				if (cate_temp != 2) {
					cate_temp = 2;
					showCateList();
				} else {
					if (operater_manager_remark.getVisibility() == View.VISIBLE) {
						dismissCateList();
					} else {
						showCateList();
					}
				}
				break;
			// 添加
			case R.id.operater_manager_add:
				startIntent(OperateAddActivity.class);
				break;
			// The remark view is the backdrop shown together with the picker list; tapping it
			// closes both.
			case R.id.operater_manager_remark:
				dismissCateList();
				break;
			}
		}
	};

	private void initCage() {
		operater_manager_city = (LinearLayout) findViewById(R.id.operater_manager_city);
		operater_manager_area = (LinearLayout) findViewById(R.id.operater_manager_area);
		operater_manager_house = (LinearLayout) findViewById(R.id.operater_manager_house);

		operater_manager_city_text = (TextView) findViewById(R.id.operater_manager_city_text);
		operater_manager_area_text = (TextView) findViewById(R.id.operater_manager_area_text);
		operater_manager_house_text = (TextView) findViewById(R.id.operater_manager_house_text);

		operater_manager_city_icon = (ImageView) findViewById(R.id.operater_manager_city_icon);
		operater_manager_area_icon = (ImageView) findViewById(R.id.operater_manager_area_icon);
		operater_manager_house_icon = (ImageView) findViewById(R.id.operater_manager_house_icon);

		operater_manager_city.setOnClickListener(onclick);
		operater_manager_area.setOnClickListener(onclick);
		operater_manager_house.setOnClickListener(onclick);

		operater_manager_cate_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Row 0 of every picker list is the "全部" entry, so index 0 maps to id "0" and any
				// other index is read from the list the picker was showing.
				if (cate_temp == 0) {
					if (arg2 == 0) {
						countyId = "0";
						operater_manager_city_text.setText("全部城市");
					} else {
						TextInfo info = addrList.get(arg2);
						countyId = info.id;
						operater_manager_city_text.setText(info.name);
					}

					// A new county invalidates the village and house chosen under it, so both go
					// back to all.
					villageId = "0";
					operater_manager_area_text.setText("全部小区");

					houseId = null;
					operater_manager_house_text.setText("全部房屋");
				} else if (cate_temp == 1) {
					if (arg2 == 0) {
						villageId = "0";
						operater_manager_area_text.setText("全部小区");
					} else {
						// Before any county is chosen countyId is null; mapping it to "0" reads
						// allareaList, the same list showCateList displayed in that case.
						if (countyId == null || "".equals(countyId)) {
							countyId = "0";
						}
						TextInfo info = areaMap.get(countyId).get(arg2);
						villageId = info.id;
						operater_manager_area_text.setText(info.name);
					}

					houseId = null;
					operater_manager_house_text.setText("全部房屋");
				} else if (cate_temp == 2) {
					if (arg2 == 0) {
						houseId = "0";
						operater_manager_house_text.setText("全部房屋");
					} else {
						TextInfo info = houseList.get(arg2);
						houseId = info.id;
						operater_manager_house_text.setText(info.name);
					}
				}

				// The reload below starts at page 1, which replaces infoList with the newly
				// filtered results.
				isFrist = true;
				getOperaterList(1);
				dismissCateList();
			}

		});

	}

	/**
	 * After a tab switch countyId and villageId are "0" and houseId is null, so getOperaterList
	 * sends only pageNo and ownerId; clearing infoList empties the visible list while the new page
	 * loads.
	 */
	private void resetCage() {
		countyId = "0";
		operater_manager_city_text.setText("全部城市");
		villageId = "0";
		operater_manager_area_text.setText("全部小区");
		houseId = null;
		operater_manager_house_text.setText("全部房屋");

		if (adapter != null) {
			infoList.clear();
			adapter.notifyDataSetChanged();
		}

	}

	private void initPull() {
		operater_manager_pull = findViewById(R.id.operater_manager_pull);
		helper = new PullListViewHelper(this, operater_manager_pull) {

			@Override
			public void updateData(int page) {
				getOperaterList(page);
			}

			@Override
			public void OnItemClick(int position) {
				// The position is used directly as an index into infoList, the same list the
				// adapter displays.
				OperateInfo info = infoList.get(position);

				Intent intent = new Intent();
				intent.setClass(mContext, OperaterDetailActivity.class);
				// Tells the detail screen which record type, 0 for charge and 1 for recharge, the
				// passed record belongs to.
				intent.putExtra("operater_type", show_temp);
				intent.putExtra("operate_detail", info);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			}
		};

		// Mode.BOTH enables both the pull-down and the pull-up gesture on the list.
		helper.setMode(PullToRefreshBase.Mode.BOTH);
		helper.setDivider(R.color.main_bg, dp8, R.color.main_bg);
		helper.setEmptyText("暂无设备");
		helper.setImageIcon(R.mipmap.oprate_bg_icon);
	}

	/**
	 * The adapter is built once over infoList and attached to the helper; later loads only change
	 * infoList and notify, which works because infoList is never replaced.
	 */
	private void initAdapter() {
		if (adapter == null) {
			adapter = new OperateAdapter(this, infoList);
			helper.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void showCateList() {
		if (cate_temp == 0) {
			operater_manager_cate_list.setAdapter(new TextAdapter(this, addrList));
		} else if (cate_temp == 1) {
			// No null key is ever stored in areaMap, so while countyId is still null the lookup
			// misses and every village is offered.
			if (areaMap.get(countyId) == null) {
				operater_manager_cate_list.setAdapter(new TextAdapter(this, allareaList));
			} else {
				operater_manager_cate_list.setAdapter(new TextAdapter(this, areaMap.get(countyId)));
			}
		} else if (cate_temp == 2) {
			// House rows arrive asynchronously from getHouse; the overlay opens at once and its
			// list fills when the response comes back.
			getHouse();
		}
		showListView();
	}

	private void dismissCateList() {
		operater_manager_remark.setVisibility(View.GONE);
		operater_manager_cate_list.setVisibility(View.GONE);
	}

	public void showListView() {
		operater_manager_remark.setVisibility(View.VISIBLE);
		operater_manager_cate_list.setVisibility(View.VISIBLE);
	}

	// 查询获取运营数据
	private void getOperaterList(final int page) {
		String url = "";
		if (show_temp == 0) {
			url = MyUrl.charge_list_url;
		} else if (show_temp == 1) {
			url = MyUrl.rechange_list_url;
		}
		Map<String, String> params = new HashMap<>();

		params.put("pageNo", "" + page);
		params.put("ownerId", MyStaticData.staff_owner_id);
		// Page 1 also resets the helper's page counter, so later pulls continue from the first
		// page.
		if (page == 1) {
			helper.setPage(1);
		}
		// Example: countyId "101", villageId "0" and houseId null add only countyId to pageNo and
		// ownerId.
		if (countyId != null && !"".equals(countyId) && !"0".equals(countyId)) {
			params.put("countyId", countyId);
		}
		if (villageId != null && !"".equals(villageId) && !"0".equals(villageId)) {
			params.put("villageId", villageId);
		}
		if (houseId != null && !"".equals(houseId) && !"0".equals(houseId)) {
			params.put("houseId", houseId);
		}

		new MyHttpConn(this, isFrist).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				isFrist = false;
				helper.setRefreshComplete();
				
				JSONObject data = json.optJSONObject("data");
				// On page 1 the old rows are cleared only when the reply arrives, so they stay
				// visible during the request; any other page appends.
				if (page == 1) {
					infoList.clear();
				}

				int lent = 0;
				JSONArray datas = data.optJSONArray("datas");
				if (datas != null) {
					lent = datas.length();

					for (int i = 0; i < lent; i++) {
						JSONObject gJson = datas.optJSONObject(i);
						OperateInfo tenantInfo = gson.fromJson(gJson.toString(), OperateInfo.class);
						infoList.add(tenantInfo);
					}
				}

				// The finish indicator is hidden only when this page returned more than
				// MyStaticData.pageNum rows and the server's pageNo differs from totalPage;
				// otherwise it is shown.
				if (infoList.size() == 0) {
					helper.setEmptyShow();
				} else {
					helper.setEmptyDismiss();
					if (lent > MyStaticData.pageNum && data.optInt("pageNo") != data.optInt("totalPage")) {
						helper.setFinishDismiss();
					} else {
						helper.setFinishShow();
					}

				}
				initAdapter();

			}

			@Override
			public void error(String msg, int code) {
				// On failure only the refresh is stopped; infoList and the adapter stay as they
				// were.
				helper.setRefreshComplete();
			}
		});

	}

	// 获取区域
	private void selectCity() {
		String url = MyUrl.select_city_url;
		Map<String, String> params = new HashMap<String, String>();
		params.put("ownerId", MyStaticData.staff_owner_id);
		new MyHttpConn(this, false).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {

				// Each element is one county carrying its own villageList.
				JSONArray data = json.optJSONArray("data");
				int size = data.length();

				addrList.clear();
				allareaList.clear();
				areaMap.clear();

				addrList.add(0, new TextInfo("0", "全部"));
				allareaList.add(0, new TextInfo("0", "全部"));
				for (int i = 0; i < size; i++) {
					JSONObject countryJson = data.optJSONObject(i);
					// optInt gives 0 when countyId is absent; such a county's list stored under
					// key "0" is later overwritten by allareaList.
					dir_id = countryJson.optInt("countyId");
					dir_name = countryJson.optString("countyName");
					String city_name = countryJson.optString("cityName");
					String addr_name = city_name + dir_name;
					// 市辖区时用省份名称拼接
					if ("市辖区".equals(city_name)) {
						addr_name = countryJson.optString("provinceName") + dir_name;
					}
					addrList.add(new TextInfo(dir_id + "", addr_name));

					// 小区
					List<TextInfo> textInfos = new ArrayList<>();
					textInfos.add(0, new TextInfo("0", "全部"));
					JSONArray villageList = countryJson.optJSONArray("villageList");
					if (villageList != null) {
						int villSize = villageList.length();
						for (int j = 0; j < villSize; j++) {
							JSONObject villJson = villageList.optJSONObject(j);
							String id = villJson.optString("id");
							String name = villJson.optString("name");
							textInfos.add(new TextInfo(id, name));
							allareaList.add(new TextInfo(id, name));
						}
					}
					areaMap.put(dir_id + "", textInfos);
				}
				// Put after the loop so key "0" ends up mapped to the list of all villages.
				areaMap.put("0", allareaList);
			}

			@Override
			public void error(String msg, int code) {
			}
		});
	}

	private void getHouse() {
		String url = MyUrl.house_select_url;
		Map<String, String> params = new HashMap<>();
		params.put("villageId", villageId);
		params.put("ownerId", MyStaticData.staff_owner_id);

		// Clearing first and attaching an empty adapter stops the houses of an earlier village
		// from showing while this request runs.
		houseList.clear();
		operater_manager_cate_list.setAdapter(new TextAdapter(mContext, houseList));
		new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
			@Override
			public void success(JSONObject json) {
				JSONArray data = json.optJSONArray("data");
				houseList.clear();
				if (data != null) {
					int lent = data.length();

					for (int i = 0; i < lent; i++) {
						JSONObject jsonObj = data.optJSONObject(i);
						TextInfo info = new TextInfo();
						info.id = jsonObj.optString("id");
						info.name = jsonObj.optString("name");
						houseList.add(info);
					}
				}
				// The "全部" row is inserted after parsing so index 0 is the all-houses row, which
				// the item click handler relies on.
				houseList.add(0, new TextInfo("0", "全部"));
				operater_manager_cate_list.setAdapter(new TextAdapter(mContext, houseList));
			}

			@Override
			public void error(String msg, int code) {
			}
		});
	}

}
