/*
 * Shows a paged consumption log for one device. The device id and name come from the launching
 * intent. Each page is fetched over HTTP with that id, the shared owner id and the page number,
 * and every returned record is appended to infoList. PullListViewHelper drives paging by calling
 * back into getData with the page it wants, and getData resets it to page 1 for a first-page load.
 * Each successful reply updates the empty view and the finish marker, then initAdapter either
 * creates the list adapter or notifies it.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.adapter.OperateBillPowerAdapter;
import cn.mivorio.house.service.bean.OperateBillInfo;
import cn.mivorio.house.service.factory.PullListViewHelper;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 耗电/电量操作类型
 */
public class OperateBillPowerActivity extends BaseActivity {
    private Intent intent;
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    //下拉刷新
    private PullListViewHelper helper;
    //更新适配器
    private OperateBillPowerAdapter adapter;
    //显示错误提示
    private boolean isRefresh;
    /**
     * Sent as the id parameter of every page request.
     */
    private String operate_id;
    //设备名称
    private String deviceName;
    //存放消费数据
    private List<OperateBillInfo> infoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_bill_power);
        //存放消费数据
        infoList = new ArrayList<OperateBillInfo>();
        // Passed as the second MyHttpConn argument. It stays true only until the first successful
        // reply, so loads before that pass true and later loads pass false.
        isRefresh = true;
        intent = getIntent();
        operate_id = intent.getStringExtra("operate_id");
        deviceName = intent.getStringExtra("device_name");
        //初始化标题
        initTitle();
        //初始化下拉刷新
        initPull();
        //设置加载数据
        getData(1);
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

        cell_title_name.setText(deviceName + "消费日志");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initPull() {
        // Pulls in either direction, as Mode.BOTH allows, hand the helper's requested page
        // straight to getData; item taps do nothing.
        helper = new PullListViewHelper(this, findViewById(R.id.operate_bill_power_pull)) {
            @Override
            public void updateData(int page) {
                getData(page);
            }

            @Override
            public void OnItemClick(int position) {

            }
        };
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_line, 1, R.color.main_bg);
        helper.setEmptyText("暂无明细");
        helper.setImageIcon(R.mipmap.oprate_bg_icon);
    }

    /**
     * The adapter is built once over infoList. Later replies mutate that same list object and only
     * call notifyDataSetChanged.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new OperateBillPowerAdapter(this, infoList);
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取数据
     */
    private void getData(final int page) {
        String url = MyUrl.consumption_power__url;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", operate_id);
        params.put("ownerId", MyStaticData.staff_owner_id);
        params.put("pageNo", page + "");
        // A first-page request resets the helper's page counter before the reply arrives, so a
        // pull-down restarts paging.
        if (page == 1) {
            helper.setPage(1);
        }
        new MyHttpConn(this, isRefresh).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                isRefresh = false;
                JSONObject data = json.optJSONObject("data");
                helper.setRefreshComplete();
                if (page == 1) {
                    infoList.clear();
                }
                int lent = 0;
                JSONArray datas = data.optJSONArray("datas");
                if (datas != null) {
                    lent = datas.length();
                    // Each element is read back as a JSON string and mapped by the inherited gson
                    // onto OperateBillInfo, keeping response order.
                    for (int i = 0; i < lent; i++) {
                        String gsonStr = datas.optString(i);
                        OperateBillInfo billInfo = gson.fromJson(gsonStr, OperateBillInfo.class);
                        infoList.add(billInfo);
                    }
                }
                if (infoList.size() == 0) {
                    helper.setEmptyShow();
                } else {
                    helper.setEmptyDismiss();
                    // The finish marker is hidden only when this reply held more rows than
                    // MyStaticData.pageNum and pageNo differs from totalPage. For example, with
                    // pageNum 10 and 10 rows returned, the test fails and the marker is shown.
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
                // A failure only ends the refresh animation; the list, the helper page and
                // isRefresh keep their values.
                helper.setRefreshComplete();
            }
        });
    }
}
