/*
 * Screen that lists the rate templates of the current owner, fetched from the server and shown in
 * a pull list whose pull gestures are disabled. getData runs in onCreate and again in onRestart,
 * so the list reloads when the user comes back to this screen. Each response clears infoList and
 * refills it by converting every element of the data array with Gson. The adapter is built once
 * over that same list object and only notified after later loads.
 */
package cn.mivorio.house.service;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.adapter.OperateRateManagerAdapter;
import cn.mivorio.house.service.bean.OperateRateInfo;
import cn.mivorio.house.service.factory.PullListViewHelper;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.views.RateSetDialog;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperateRateManagerActivity extends BaseActivity {
    /**标题返回键  刷新键  标题  确定**/
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    private Gson gson;
    private View operate_rate_manager_list;
    private RateSetDialog dialog;
    private OperateRateManagerAdapter adapter;
    /**
     * Shared with the adapter by reference, so it must be cleared and refilled in place; assigning
     * a new list would leave the adapter showing stale rows.
     */
    private List<OperateRateInfo> infoList;
    private PullListViewHelper helper;
    /**
     * Passed to MyHttpConn on each request; it stays true until the first successful response sets
     * it false.
     */
    private boolean isRefresh=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_rate_manager);
        gson = new Gson();
        infoList = new ArrayList<>();
        initTitle();
        initView();
        dialog = new RateSetDialog(mContext) {
            @Override
            public void onClickSure(String prototype, String type, String name, String rate, String pw, String time, OperateRateInfo info) {
            }
        };
        getData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getData();
    }


    /**标题*/
    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_name.setText("费率管理");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        operate_rate_manager_list = findViewById(R.id.operate_rate_manager_list);
        helper = new PullListViewHelper(this, operate_rate_manager_list) {
            @Override
            public void updateData(int page) {
                getData();
            }

            @Override
            public void OnItemClick(int position) {

            }
        };
        helper.setMode(PullToRefreshBase.Mode.DISABLED);

        helper.setDivider(R.color.main_line,1,0);
    }

    private void initAdapter() {
        if (adapter == null) {
            adapter = new OperateRateManagerAdapter(mContext, infoList);
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**获取数据*/
    private void getData() {
        String url = MyUrl.operate_rate_list;
        Map<String, String> params = new HashMap<>();
        // Filters the request by the owner id held in MyStaticData.staff_owner_id.
        params.put("ownerId",MyStaticData.staff_owner_id);

        MyHttpConn http = new MyHttpConn(this,isRefresh);
        http.getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                isRefresh=false;
                // Refresh completion is signalled on both success and error so the list does not
                // stay in a loading state.
                helper.setRefreshComplete();

                JSONArray data = json.optJSONArray("data");
                // Clearing before parsing means a response without a data array leaves the list
                // empty rather than keeping old rows.
                infoList.clear();
                if (data != null) {
                    int lent = data.length();
                    for (int i = 0; i < lent; i++) {
                        // Each element is read back as a string and decoded by Gson, so its keys
                        // must match the OperateRateInfo fields.
                        OperateRateInfo info = gson.fromJson(data.optString(i), OperateRateInfo.class);
                        infoList.add(info);
                    }

                }
                initAdapter();
            }

            @Override
            public void error(String msg, int code) {
                // On failure infoList and the adapter are left untouched, so the previously loaded
                // rows stay visible.
                helper.setRefreshComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still open before the activity goes away avoids Android's
        // leaked-window error.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
