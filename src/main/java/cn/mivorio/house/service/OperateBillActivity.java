/*
 * Shows the consumption log for one record, named by the "operate_id" extra, as a pull-to-refresh
 * list loaded page by page over HTTP. It extends the platform Activity directly rather than
 * BaseActivity. onCreate reads the extra, sets up the title and the list helper and asks for page
 * 1; later pulls call getData with the page the helper passes in. Each success parses the rows
 * with Gson into infoList, replacing it on page 1 and appending otherwise, then updates the empty
 * view, the finish footer and the adapter.
 */
package cn.mivorio.house.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.adapter.OperateBillAdapter;
import cn.mivorio.house.service.bean.OperateBillInfo;
import cn.mivorio.house.service.factory.PullListViewHelper;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：消費日志 <br/>
 */
public class OperateBillActivity extends Activity {

    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;

    private Intent intent;

    private View operate_bill_pull;
    private PullListViewHelper helper;
    private OperateBillAdapter adapter;
    private List<OperateBillInfo> infoList;
    /**
     * Sent to MyHttpConn with every request; it is true until a request first succeeds and false
     * from then on.
     */
    private boolean isRefresh;
    private Gson gson;

    private String operate_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_bill);

        infoList = new ArrayList<>();
        isRefresh = true;
        gson = new Gson();

        intent = getIntent();
        // Read before getData(1) runs, so the first request already carries the id.
        operate_id = intent.getStringExtra("operate_id");

        initTitle();
        // Must run before getData(1), which calls into helper straight away when page is 1.
        initPull();

        getData(1);
    }

    private void initTitle() {
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);

        cell_title_name.setText("消费日志");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initPull() {
        operate_bill_pull = findViewById(R.id.operate_bill_pull);
        helper = new PullListViewHelper(this, operate_bill_pull) {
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

    private void initAdapter() {
        if (adapter == null) {
            adapter = new OperateBillAdapter(this, infoList);
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void getData(final int page) {
        String url = MyUrl.operate_charg__url;
        Map<String, String> params = new HashMap<>();
        params.put("id", operate_id);
        params.put("ownerId", MyStaticData.staff_owner_id);
        params.put("pageNo", page + "");
        // Resets the helper's page whenever page 1 is requested, keeping its count in step with
        // this request.
        if (page == 1) {
            helper.setPage(1);
        }

        new MyHttpConn(this, isRefresh).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // Cleared only on success; a failed request leaves it true for the next one.
                isRefresh = false;

                JSONObject data = json.optJSONObject("data");

                helper.setRefreshComplete();

                // A page-1 reply replaces the list; any later page adds its rows after those
                // already shown.
                if (page == 1) {
                    infoList.clear();
                }

                int lent = 0;
                JSONArray datas = data.optJSONArray("datas");
                if (datas != null) {
                    lent = datas.length();
                    for (int i = 0; i < lent; i++) {
                        // optString returns each array element as JSON text, which Gson maps onto
                        // OperateBillInfo.
                        String gsonStr = datas.optString(i);
                        infoList.add(gson.fromJson(gsonStr, OperateBillInfo.class));
                    }
                }

                if (infoList.size() == 0) {
                    helper.setEmptyShow();
                } else {
                    helper.setEmptyDismiss();
                    // Example: pageNo 1 of totalPage 4 with more than pageNum rows keeps loading
                    // open, while pageNo 4 of 4 shows the finish footer however many rows arrived.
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
                // On error only the pull indicator stops; rows already loaded stay in place.
                helper.setRefreshComplete();
            }
        });
    }

}
