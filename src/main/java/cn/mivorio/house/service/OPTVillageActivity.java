/*
 * Lists the residential communities of one county, taken from the "county_id" extra, in a
 * pull-to-refresh list that loads page by page. Each request goes out through the
 * SocketDataManager instance as a GET with pageNo and countyId in the query. The reply comes back
 * through the listener set in socketDevice to analyResponse, and then to analyData, which replaces
 * or extends infoList. Tapping a row stores its name in a static field on OperateAddActivity and
 * opens OPTHouseActivity with the row's id. The screen registers itself by name with
 * BaseApplication so that a later screen in the chain can close it.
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
 * 类描述：操作小区列表页 <br/>
 */
@Deprecated()
public class OPTVillageActivity extends BaseActivity {

    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    private View opt_village_list;

    private Intent intent;
    private String county_id;

    private SocketDataManager socketDat;
    private LinkWaitDialog dialog;

    /**
     * Current page number; updateData writes it, selectCitySocket puts it into the query and
     * analyData reads it to decide whether to clear the list.
     */
    private int page = 1;

    private PullListViewHelper helper;
    private List<TextInfo> infoList;
    private TextAdapter textAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered under this name so OPTRoomActivity can remove this screen once a room is
        // picked.
        BaseApplication.addActivity("OPTVillageActivity", this);
        setContentView(R.layout.activity_optvillage);

        infoList = new ArrayList<>();

        socketDat = SocketDataManager.getInstance();
        socketDevice();
        dialog = new LinkWaitDialog(this) {
            @Override
            public void keyDismiss() {

            }
        };
        intent = getIntent();
        county_id = intent.getStringExtra("county_id");

        initTitle();

        initView();

        page = 1;
        selectCitySocket();
        dialog.show();
    }


    private void initTitle() {
        cell_title_back = findViewById(R.id.cell_title_back);
        cell_title_commit = findViewById(R.id.cell_title_commit);
        cell_title_name = findViewById(R.id.cell_title_name);
        cell_title_sure = findViewById(R.id.cell_title_sure);

        cell_title_name.setText("您的小区列表");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the room screen, backing out here leaves OperateAddActivity.villageName
                // as it is.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        opt_village_list = findViewById(R.id.opt_village_list);
        helper = new PullListViewHelper(this, opt_village_list) {

            @Override
            public void updateData(int page) {
                // Storing the page first matters because selectCitySocket and analyData read the
                // field, not a parameter. Example: a pull-up after page 1 sets page to 2, so the
                // reply is appended.
                OPTVillageActivity.this.page = page;
                selectCitySocket();
            }

            @Override
            public void OnItemClick(int position) {
                // position indexes infoList directly, since the adapter wraps that same list.
                TextInfo info = infoList.get(position);

                // Only the name is kept statically; the id travels to the next screen as the
                // "village_id" extra.
                OperateAddActivity.villageName = info.name;

                Intent intentA = new Intent();
                intentA.putExtra("village_id", info.id);
                startIntent(intentA, OPTHouseActivity.class);
            }
        };
        // BOTH allows pulling down to refresh and pulling up for the next page, and each pull ends
        // in updateData.
        helper.setMode(PullToRefreshBase.Mode.BOTH);
        helper.setDivider(R.color.main_line, 1, R.color.main_bg);
        helper.setEmptyText("暂无小区列表");
        helper.setImageIcon(R.mipmap.house_bg_icon);
    }


    // socket初始化
    private void socketDevice() {
        // Setting the listener replaces any one set earlier on the same manager, which is why
        // onResume calls this again.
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

    // 处理socket处理反馈回来的信息
    private void analyResponse(String response) {
        JSONObject json = null;
        try {
            // A reply that cannot be parsed is dropped after printing the stack trace.
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            String type = json.optString("type");
            String code = json.optString("code");
            if ("SUCCESS".equalsIgnoreCase(code)) {
                if ("getRemoteFile".equals(type)) {
                    // The pull indicator and the dialog are cleared before the url check, so any
                    // successful getRemoteFile reply ends the visible wait, even one for another
                    // request whose data is then ignored.
                    helper.setRefreshComplete();

                    String get_url = json.optString("url");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (get_url == null || !get_url.startsWith("URL_Placeholder")) {
                        return;
                    }

                    String data = json.optString("data");
                    JSONObject jsonData = SocketDataManager.getRemoteBody(data);

                    // Only an inner code of 1 updates the list; other values leave it as shown.
                    if (jsonData.optInt("code") == 1) {
                        analyData(jsonData);
                    }
                }
            } else if ("TRANSFERRING".equalsIgnoreCase(code) || "SCANNING".equalsIgnoreCase(code)) {
                return;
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
        // page and county_id are read at call time, so the query carries the page most recently
        // set by updateData.
        String url = "URL_Placeholder?ownerId=" + MyStaticData.staff_owner_id + "&access_token=" + MyStaticData.access_token + "&mid=" + MyStaticData.device_id + "&pageNo=" + page + "&countyId=" + county_id;
        HashMap<String, String> params = new HashMap<>();

        socketDat.getRemoteFile("GET", url, params);
    }

    private void initAdapter() {
        if (textAdapter == null) {
            textAdapter = new TextAdapter(this, infoList);
            helper.setAdapter(textAdapter);
        } else {
            textAdapter.notifyDataSetChanged();
        }
    }

    private void analyData(JSONObject json) {
        // Page 1 replaces the list; later pages are appended after the rows already shown.
        if (page == 1) {
            infoList.clear();
        }

        int size = 0;
        // Rows sit under data.datas here, a paged wrapper, unlike the flat array on the room
        // screen.
        JSONArray datas = json.optJSONObject("data").optJSONArray("datas");
        if (datas != null) {
            size = datas.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObj = datas.optJSONObject(i);
                infoList.add(TextInfo.fromJson(jsonObj));
            }
        }

        // Example: page 1 with zero rows shows the empty view with the text and icon set in
        // initView.
        if (infoList.size() == 0) {
            helper.setEmptyShow();
        } else {
            helper.setEmptyDismiss();
            // Only this page's count, held in size, is compared, not the running total in
            // infoList.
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
        // Dismissing before super keeps a showing dialog from outliving the activity's window.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

}
