/*
 * Shows a pageable list of billing meters or recharge machines, chosen by the "entry_temp" extra
 * (0 or 1), and reloads it from the server. The label bar's filter callback, pull-to-refresh,
 * load-more and returns to the screen all call getOperaterList, which fills the shared infoList
 * that the adapter displays. Tapping a row opens the detail screen. When that screen returns,
 * getData refetches only the tapped row and copies the new values into the existing list entry.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.adapter.OperateAdapter;
import cn.mivorio.house.service.bean.OperateInfo;
import cn.mivorio.house.service.factory.OperateLabelHelper;
import cn.mivorio.house.service.factory.PullListViewHelper;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galvonex.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计费器/充值机 列表信息
 */
public class DeviceListActivity extends BaseActivity {
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;


    private View device_list_label, device_list_pull;
    private Intent intent;
    private int entry_temp;
    /**
     * Static, so other screens can set it to ask for a page-1 reload on the next onResume. It is
     * cleared on create and after each successful list load.
     */
    public static boolean isToRefresh = false;
    private String operateName = "设备";
    private OperateLabelHelper labelHelper;

    private PullListViewHelper helper;
    private OperateAdapter adapter;
    private List<OperateInfo> infoList;

    private String statusId, villageId, houseId;

    private int dp8;
    private int cate_temp = 0;
    private int selectPosition;
    /**
     * Passed to MyHttpConn so that only requests up to the first successful list load use the
     * first-load flag; getData always passes false.
     */
    private boolean isFrist = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initTitle sets operateName, which initPull uses for the empty text.
        // initView creates labelHelper before selectCity uses it, and initPull creates helper
        // before getOperaterList calls setPage on it.
        setContentView(R.layout.activity_device_list);
        intent = getIntent();
        entry_temp = intent.getIntExtra("entry_temp", 0);
        infoList = new ArrayList<>();
        isToRefresh = false;
        dp8 = DisplayUtil.dip2px(this, 8);
        initTitle();
        initView();
        initPull();
        labelHelper.selectCity();
        getOperaterList(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isToRefresh) {
            getOperaterList(1);
        }
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        if (entry_temp == 0) {
            operateName = "计费器";
        } else if (entry_temp == 1) {
            operateName = "充值机";
        }
        cell_title_name.setText(operateName);

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }


    private void initView() {
        device_list_label = findViewById(R.id.device_list_label);
        // The callback stores the chosen status, village and house and restarts at page 1. They
        // are sent as request filters by getOperaterList.
        labelHelper = new OperateLabelHelper(mContext, device_list_label, 0, "0", "在线/离线") {
            @Override
            public void onClickItem(String statusId, String viilageId, String houseId) {
                DeviceListActivity.this.statusId = statusId;
                DeviceListActivity.this.villageId = viilageId;
                DeviceListActivity.this.houseId = houseId;
                getOperaterList(1);
            }
        };
    }

    private void initPull() {
        device_list_pull = findViewById(R.id.device_list_pull);
        // updateData gets the page number from the pull helper, so pulling down and loading more
        // share one request path.
        helper = new PullListViewHelper(this, device_list_pull) {
            @Override
            public void updateData(int page) {
                getOperaterList(page);
            }

            @Override
            public void OnItemClick(int position) {
                // The row index is kept so that getData can update the same entry when the detail
                // screen returns.
                selectPosition = position;
                OperateInfo info = infoList.get(position);
                Intent intent = new Intent();
                intent.setClass(mContext, OperaterDetailActivity.class);
                intent.putExtra("operater_type", entry_temp);
                intent.putExtra("device_id", info.getId());
                intent.putExtra("device_type", info.getDeviceType());
                startActivityForResult(intent, 10082);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        };
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_bg, dp8, R.color.main_bg);
        helper.setEmptyText("暂无" + operateName);
        helper.setImageIcon(R.mipmap.oprate_bg_icon);
    }

    /**
     * The adapter is built once over the infoList reference itself. Later loads change that list
     * in place and only need notifyDataSetChanged.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new OperateAdapter(this, infoList);
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An entry_temp other than 0 or 1 leaves url empty here.
     */
    private void getOperaterList(final int page) {
        String url = "";
        if (entry_temp == 0) {
            url = MyUrl.charge_list_url;
        } else if (entry_temp == 1) {
            url = MyUrl.rechange_list_url;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", page + "");
        // A page-1 request resets the helper's page counter. The list is cleared in success rather
        // than now, so old rows stay visible until new data arrives.
        if (page == 1) {
            helper.setPage(1);
        }
        // A village or house value of null, "" or "0" sends no filter. An empty or null status is
        // also skipped, but a status of "0" is still sent.
        if (villageId != null && !"".equals(villageId) && !"0".equals(villageId)) {
            params.put("villageId", villageId);
        }
        if (houseId != null && !"".equals(houseId) && !"0".equals(houseId)) {
            params.put("houseId", houseId);
        }
        if (statusId != null && !"".equals(statusId)) {
            params.put("status", statusId);
        }
        params.put("ownerId", MyStaticData.staff_owner_id);
        new MyHttpConn(this, isFrist).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                isFrist = false;
                isToRefresh = false;
                helper.setRefreshComplete();
                JSONObject data = json.optJSONObject("data");
                // Each later page is appended to the current rows.
                if (page == 1) {
                    infoList.clear();
                }
                JSONArray datas = data.optJSONArray("datas");
                int lent = 0;
                if (datas != null) {
                    lent = datas.length();
                    for (int i = 0; i < lent; i++) {
                        JSONObject gJson = datas.optJSONObject(i);
                        OperateInfo tenantInfo = gson.fromJson(gJson.toString(), OperateInfo.class);
                        infoList.add(tenantInfo);
                    }
                }
                if (infoList.size() == 0) {
                    helper.setEmptyShow();
                } else {
                    helper.setEmptyDismiss();
                    // The finish footer is hidden, allowing more loads, only when this page
                    // returned more than pageNum rows and the server's pageNo differs from
                    // totalPage. For example, a page of exactly pageNum rows shows the footer.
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
                // On failure only the refresh spinner stops; the list and the isToRefresh flag are
                // left as they were.
                helper.setRefreshComplete();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reload the selected item unless the detail screen reports it was deleted
        if (10082 == requestCode && resultCode != 10876) {
            getData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void getData() {
        String url = "";
        // Unlike the list request, any entry_temp other than 0 uses the recharge detail URL.
        if (entry_temp == 0) {
            url = MyUrl.charge_detail_url;
        } else {
            url = MyUrl.rechange_detail_url;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", infoList.get(selectPosition).getId());
        params.put("ownerId", MyStaticData.staff_owner_id);
        new MyHttpConn(mContext, false).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                String data = json.optString("data");
                // The fetched values are copied into the existing OperateInfo object instead of
                // replacing it, so the adapter's list keeps the same entry at selectPosition.
                MyPublic.converSameAllJavaBean(infoList.get(selectPosition), gson.fromJson(data, OperateInfo.class));
                initAdapter();
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }
}
