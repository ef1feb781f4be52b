/*
 * Shows the rooms of one house, given by the "house_id" extra, and hands the chosen room back
 * through static fields on OperateAddActivity. onCreate installs a listener on the
 * SocketDataManager instance, sends one GET through it and shows a wait dialog. Replies reach
 * analyResponse, which filters them by type, code and url before analyData rebuilds infoList and
 * the adapter. Picking a row stores its id and name and closes this screen along with the earlier
 * city, county, village and house screens; leaving by back clears both fields instead.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.service.adapter.TextAdapter;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.interfaces.SoceketToDataInterface;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.SocketDataManager;
import cn.mivorio.house.service.views.LinkWaitDialog;

import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：操作房间列表页 <br/>
 */
@Deprecated()
public class OPTRoomActivity extends BaseActivity {

    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    private View opt_room_empty;
    private ListView opt_room_list;

    private Intent intent;
    private String house_id;

    private SocketDataManager socketDat;
    private LinkWaitDialog dialog;

    private int page = 1;

    private List<TextInfo> infoList;
    private TextAdapter textAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optroom);

        infoList = new ArrayList<>();

        // The listener is installed before the request is sent at the end of onCreate, so its
        // reply already reaches analyResponse.
        socketDat = SocketDataManager.getInstance();
        socketDevice();
        dialog = new LinkWaitDialog(this) {
            @Override
            public void keyDismiss() {

            }
        };
        intent = getIntent();
        house_id = intent.getStringExtra("house_id");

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

        cell_title_name.setText("您的房间列表");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both room fields are emptied first, so leaving without a pick hands back no room
                // left over from an earlier visit.
                clearID();
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        opt_room_list = findViewById(R.id.opt_room_list);
        opt_room_empty = findViewById(R.id.opt_room_empty);
        opt_room_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the clicked row's position and indexes infoList directly, because the
                // adapter was built on that same list; position 0 is always the fixed public-area
                // entry with id "-1".
                TextInfo info = infoList.get(arg2);
                OperateAddActivity.roomId = info.id;
                OperateAddActivity.roomName = info.name;
                finishActivity();
                // Each name removes a screen registered under it with BaseApplication.addActivity
                // (OPTVillageActivity registers itself this way in its onCreate), so the whole
                // selection chain closes once a room is chosen.
                BaseApplication.removeActivity("CityOPTActivity");
                BaseApplication.removeActivity("OPTCountyActivity");
                BaseApplication.removeActivity("OPTVillageActivity");
                BaseApplication.removeActivity("OPTHouseActivity");
            }
        });
    }


    // socket初始化
    private void socketDevice() {
        // Both callbacks feed the same parser and ignore temp, so replies are told apart only by
        // their JSON fields.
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
        // A reply that is not valid JSON leaves json null and is dropped after the stack trace is
        // printed, with the dialog left as it was.
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            String type = json.optString("type");
            String code = json.optString("code");
            if ("SUCCESS".equalsIgnoreCase(code)) {
                if ("getRemoteFile".equals(type)) {
                    String get_url = json.optString("url");

                    // Replies for another url prefix are ignored before the dialog is dismissed,
                    // so a reply meant for another request keeps the wait dialog up.
                    if (get_url == null || !get_url.startsWith("URL_Placeholder")) {
                        return;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    String data = json.optString("data");
                    JSONObject jsonData = SocketDataManager.getRemoteBody(data);

                    // Only an inner code of 1 refreshes the list; any other value leaves infoList
                    // and the screen unchanged.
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
                ToastView.setToasd(mContext, getResources().getString(R.string.operate_link_fail));
            }
        }
    }

    private void selectCitySocket() {
        // Owner id, token and device id are read from MyStaticData at call time; house_id is
        // appended as given, so a missing extra becomes the text "null" in the query.
        String url = "URL_Placeholder?ownerId=" + MyStaticData.staff_owner_id + "&access_token=" + MyStaticData.access_token + "&mid=" + MyStaticData.device_id + "&houseId=" + house_id;
        HashMap<String, String> params = new HashMap<>();

        // The params map stays empty; every argument travels in the query string.
        socketDat.getRemoteFile("GET", url, params);
    }

    private void initAdapter() {
        // The adapter is created once over infoList; later calls only notify it, which works
        // because infoList is changed in place and never replaced.
        if (textAdapter == null) {
            textAdapter = new TextAdapter(this, infoList);
            opt_room_list.setAdapter(textAdapter);
        } else {
            textAdapter.notifyDataSetChanged();
        }
    }

    private void analyData(JSONObject json) {
        // The list is rebuilt from scratch on each reply; this screen loads a single page.
        infoList.clear();

        // A fixed public-area entry with id "-1" always comes first, ahead of the rooms sent by
        // the server.
        infoList.add(new TextInfo("-1", "公共区域"));

        // Here "data" is read as a flat array; a missing or non-array value adds no rooms.
        JSONArray datas = json.optJSONArray("data");
        if (datas != null) {
            int size = datas.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObj = datas.optJSONObject(i);
                TextInfo info = TextInfo.fromJson(jsonObj);
                infoList.add(info);
            }
        }

        if (infoList.size() == 0) {
            opt_room_empty.setVisibility(View.VISIBLE);
        } else {
            opt_room_empty.setVisibility(View.GONE);
        }

        initAdapter();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does what the title back button does: clear the room fields,
        // finish and play the slide-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearID();
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearID() {
        OperateAddActivity.roomId = "";
        OperateAddActivity.roomName = "";
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super keeps a showing dialog from staying attached to the window of a
        // destroyed activity.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

}
