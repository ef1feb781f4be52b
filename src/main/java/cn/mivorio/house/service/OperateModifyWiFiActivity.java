/*
 * Configures router WiFi settings through the shared socket connection. Tapping the scan icon
 * starts a task that requests the router WiFi list every 10 seconds. Each successful list reply
 * rebuilds textList and opens or refreshes a list dialog, and picking an entry fills the SSID
 * field and records its MAC. The confirm button sends the SSID, password and MAC, and a successful
 * changeRouter reply returns them as the activity result. Polling stops when the wait dialog is
 * dismissed by key, when the list dialog is dismissed, or in onDestroy, which also stops the
 * socket.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.interfaces.SoceketToDataInterface;
import cn.mivorio.house.service.utils.SocketDataManager;
import cn.mivorio.house.service.views.LinkWaitDialog;
import cn.mivorio.house.service.views.ListDialog;

import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改WIFI
 * 废弃
 */
@Deprecated
public class OperateModifyWiFiActivity extends BaseActivity {
    private Intent intent;
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    //点击获取WiFi列表
    private ImageView operate_modify_wifi_onclick;
    //WiFi名称及密码
    private EditText operate_modify_wifi_name, operate_modify_wifi_psd;
    //确定
    private TextView operate_modify_wifi_button;

    //WiFi列表
    private List<TextInfo> textList;

    private Handler handler;

    //标题的标识
    private int entry_temp;
    /**
     * Prefilled into the SSID field when the intent supplies it.
     */
    private String wifi_name;
    /**
     * 路由器mac
     */
    private String mac;
    //长连接
    private SocketDataManager socketDat;
    //选择网络对话框
    private ListDialog listDialog;


    //等待对话框
    private LinkWaitDialog waitDialog;
    /**
     * Decides whether a list reply may open the list dialog. The scan tap sets it, and picking an
     * item or closing the dialog clears it, so later polling replies do not reopen the dialog.
     */
    private boolean isListDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_modify_wi_fi);
        intent = getIntent();
        entry_temp = intent.getIntExtra("entry_temp", 0);
        wifi_name = intent.getStringExtra("wifi_name");

        handler = new Handler();
        isListDialog = true;
        textList = new ArrayList<TextInfo>();
        //标题部分
        initTitle();
        initView();
        // Picking an entry fills the SSID field and keeps that entry's MAC for the change request;
        // mac stays null if no entry is ever picked.
        listDialog = new ListDialog(mContext) {
            @Override
            public void onClickListItem(int position) {
                isListDialog = false;
                TextInfo info = textList.get(position);
                mac = info.type;
                operate_modify_wifi_name.setText(info.name);
            }
        };
        // Dismissing the wait dialog by key stops the polling.
        waitDialog = new LinkWaitDialog(this) {
            @Override
            public void keyDismiss() {
                handler.removeCallbacks(task2);
            }
        };
        //长连接
        socketDat = SocketDataManager.getInstance();
        socketDevice();
    }

    /**
     * 标题部分
     */
    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

        operate_modify_wifi_onclick = (ImageView) findViewById(R.id.operate_modify_wifi_onclick);
        if (entry_temp == 0) {
            cell_title_name.setText("设定房间WiFi");
        } else {
            cell_title_name.setText("修改房间WiFi");
        }
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        operate_modify_wifi_onclick.setOnClickListener(onclick);

    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.operate_modify_wifi_onclick:
                    // The flag below is set before the task runs, because post only queues it on
                    // the looper of the handler made in onCreate.
                    handler.post(task2);
                    isListDialog = true;
                    waitDialog.show();
                    break;
                case R.id.operate_modify_wifi_button:
                    modifyRouterWifi();
                    break;
            }
        }
    };

    private void initView() {
        operate_modify_wifi_button = (TextView) findViewById(R.id.operate_modify_wifi_button);
        operate_modify_wifi_psd = (EditText) findViewById(R.id.operate_modify_wifi_psd);
        operate_modify_wifi_name = (EditText) findViewById(R.id.operate_modify_wifi_name);
        operate_modify_wifi_button.setOnClickListener(onclick);
        if (wifi_name != null) {
            operate_modify_wifi_name.setText(wifi_name);
        }
    }

    private void showListDialog() {
        // The dismiss listener is reattached on every reply. Closing the list stops polling and
        // blocks reopening.
        listDialog.setDialogDismiss(new ListDialog.ListDialogDismiss() {
            @Override
            public void onDismiss() {
                isListDialog = false;
                handler.removeCallbacks(task2);
            }
        });
        // While the list is open, each non-empty poll result refreshes it through runOnUiThread;
        // an empty result leaves the shown entries as they were.
        if (listDialog.isShowing()) {
            if (textList.size() != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listDialog.notifiyData(textList);
                    }
                });
            }
        } else {
            if (isListDialog) {
                listDialog.setList(textList);
                listDialog.show();
            }
        }
    }

    /**
     * 定时获取路由器WiFi列表
     */
    private Runnable task2 = new Runnable() {
        @Override
        public void run() {
            socketDat.getRouterWifiList(null);
            // Reschedules itself every 10000 ms until removeCallbacks runs from the wait dialog's
            // key dismiss, the list dialog's dismiss, or onDestroy.
            handler.postDelayed(task2, 10000);
        }
    };

    /**
     * 修改WiFi
     */
    private void modifyRouterWifi() {
        String ssid = operate_modify_wifi_name.getText().toString().trim();
        String passward = operate_modify_wifi_psd.getText().toString().trim();

        // Both fields are trimmed and must be non-empty. The stored mac is sent with them and may
        // be null.
        if ("".equals(ssid)) {
            ToastView.setToasd(mContext, "请输入所连WiFi名");
        } else if ("".equals(passward)) {
            ToastView.setToasd(mContext, "请输入所连WiFi密码");
        } else {
            waitDialog.show();
            socketDat.modifyRouterWifi(null, ssid, passward, mac);
        }
    }

    /**
     * 设备返回数据
     */
    private void socketDevice() {
        // Both callbacks feed the same parser, so a reply is handled the same way whichever path
        // delivers it.
        socketDat.setSoceketToDataInterface(new SoceketToDataInterface() {
            @Override
            public void responseData(int temp, String headJson) {
                analyResponse(headJson);
            }

            @Override
            public void responseSendData(int temp, String headJson) {
                analyResponse(headJson);
            }
        });
    }

    /**
     * 解析返回数据
     *
     * @param headJson
     */
    private void analyResponse(String headJson) {
        if (headJson != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(headJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (json != null) {
                String type = json.optString("type");
                // SUCCESS is compared case-sensitively. TRANSFERRING and SCANNING, in any case,
                // count as still in progress and leave the wait dialog up.
                String code = json.optString("code");
                if ("SUCCESS".equals(code)) {
                    if ("getRouterList".equals(type)) {
                        JSONArray router_list = json.optJSONArray("router_list");
                        // The list is emptied before the null check. A reply without router_list
                        // therefore empties textList but neither closes the wait dialog nor
                        // touches the list dialog.
                        textList.clear();
                        if (router_list != null) {
                            int lent = router_list.length();
                            for (int i = 0; i < lent; i++) {
                                JSONObject jsonObj = router_list.optJSONObject(i);
                                String ssid = jsonObj.optString("ssid");
                                String router_mac = jsonObj.optString("mac");
                                // Each entry's id is its index as text, its name is the SSID, and
                                // its type is the router MAC, which onClickListItem reads back.
                                TextInfo info = new TextInfo(i + "", ssid);
                                info.type = router_mac;
                                textList.add(info);
                            }
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                            showListDialog();
                        }
                    } else if ("changeRouter".equals(type)) {
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        Intent intentA = new Intent();
                        // The result carries the SSID and password echoed by the reply rather than
                        // the typed values, plus the MAC picked from the list, under result code
                        // 10573.
                        intentA.putExtra("router_ssid", json.optString("ssid"));
                        intentA.putExtra("router_password", json.optString("password"));
                        intentA.putExtra("router_mac", mac);
                        setResult(10573, intentA);
                        finishActivity();
                    }
                } else if (!"TRANSFERRING".equalsIgnoreCase(code) &&
                        !"SCANNING".equalsIgnoreCase(code)) {
                    // Any other code, for either request, closes the wait dialog and shows the
                    // link-failure string.
                    if (waitDialog.isShowing()) {
                        waitDialog.dismiss();
                    }
                    ToastView.setToasd(mContext, getResources().getString(R.string.operate_link_fail));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and closes the wait dialog before the socket is stopped.
        handler.removeCallbacks(task2);
        waitDialog.dismiss();
        //断开链接
        socketDat.stopSocket();
    }
}
