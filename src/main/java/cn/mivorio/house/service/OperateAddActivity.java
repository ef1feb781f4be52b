/*
 * Walks the user through adding a device in three steps: join the device's own WiFi, review and
 * edit the details the device reports, then choose an install location and rate mode and register
 * the device with the server. Two repeating Handler runnables drive the screen: one refreshes the
 * current WiFi name every second, and the other asks the device for its info every ten seconds
 * until a getInfo reply arrives. Every socket reply goes through analyResponse, which advances the
 * steps, fills the labels from the parsed DeviceInfo and reacts to the results of remote requests
 * sent through SocketDataManager. The install location is kept in public static fields that
 * onResume reads after the city picker returns and that initID clears.
 */
package cn.mivorio.house.service;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.DeviceInfo;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.interfaces.SoceketToDataInterface;
import cn.mivorio.house.service.utils.DataUtil;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.SocketDataManager;
import cn.mivorio.house.service.views.LinkWaitDialog;
import cn.mivorio.house.service.views.ListDialog;
import cn.mivorio.house.service.views.MyEditDialog;
import cn.mivorio.house.service.views.MyPromptDialog;

import com.google.gson.Gson;
import com.galvonex.utils.MyPublic;
import com.galvonex.views.ToastView;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is spread across fields: show_temp records the visible step (0, 1 or 2), info holds the
 * device description once a getInfo reply is parsed, and addressState decides whether the picker
 * ids or the typed text are sent as the location.
 */
@Deprecated
public class OperateAddActivity extends BaseActivity {

    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;
    /**
     * Prefixed to the title, prompts and most labels, so changing it relabels the whole screen.
     */
    private String operateName = "设备";
    private TextView operate_add_text;
    private TextView operate_add_wifi;

    private TextView operate_add_text_step1;
    private TextView operate_add_text_step2;
    private TextView operate_add_text_step3;

    private View operate_add_step1;
    private View operate_add_step2;
    private View operate_add_step3;

    private View operate_add_step1_button;
    private View operate_add_step2_modify;
    private TextView operate_add_step2_button;
    private View operate_add_step3_select;
    private View operate_add_step3_button;
    private TextView operate_add_step2_name;
    private TextView operate_add_step2_wifi;
    private TextView operate_add_step2_wifi_psd;
    private TextView operate_add_step2_soft_version;
    private TextView operate_add_step2_wifi_version;
    private TextView operate_add_step2_hard_version;
    private TextView operate_add_step2_id;
    private TextView operate_add_step2_type;
    private TextView operate_add_step3_addr;
    private View operate_add_step2_route_wifi;
    private TextView operate_add_step2_route_wifi_name;

    private TextView operate_add_step3_stauts;
    private TextView operate_add_step3_edit;
    private View operate_add_step3_rate_view;
    private View operate_add_step3_rate_line;

    private Gson gson;
    /**
     * Null until the first getInfo reply reaches fillData; the step 2 and step 3 handlers
     * dereference it, which works because those steps only become visible after fillData has run.
     */
    private DeviceInfo info;
    private SocketDataManager socketDat;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so the posted runnables can touch views directly.
     */
    private Handler handler = new Handler();
    /**
     * Refreshed by every isConnectDev call; netTest reads its SSID right after such a call to name
     * the current network in its prompt.
     */
    private WifiInfo wifiInfo;
    private WifiManager wifiManager;
    private MyPromptDialog promptDialog;
    private SwitchButton operate_add_step3_toggle;
    // 切换开关
    private boolean onToggle;


    /**
     * Kept in a field rather than a local because analyResponse reads it when a later reply
     * arrives.
     */
    private String secret;
    /**
     * 0, 1 or 2 for the visible step; analyResponse checks for 0 so that a getInfo reply moves the
     * screen forward only from step 1.
     */
    private int show_temp;
    EditText operate_add_ip;
    EditText operate_add_port;
    /**
     * Once true, onResume no longer restarts the info polling task.
     */
    private boolean isGetInfoData;
    private View operate_add_step3_rate_ll;
    private TextView operate_add_step3_rate_label;

    private ListDialog listDialog;
    private List<TextInfo> textList;
    /**
     * The chosen rate mode; null until the user picks an entry from listDialog, and saveCharge
     * refuses to send while the switch is on and this is still null.
     */
    private TextInfo textInfo;
    private LinkWaitDialog waitDialog;
    // 1是自定义地址
    private int addressState = 0;
    /**
     * Public static, so these values outlive this instance; initID empties them before the picker
     * opens and again in onDestroy.
     */
    public static String villageId;
    public static String houseId;
    public static String roomId;
    public static String countyName = "";
    public static String villageName = "";
    public static String houseName = "";
    public static String roomName = "";
    private String proviceId;
    private String cityId;
    private String countyId;
    private String cityName;
    private String mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_add);


        isGetInfoData = false;
        gson = new Gson();
        // Created before initListDialog, which fills it with the rate modes.
        textList = new ArrayList<>();
        // Starts true to match the switch, which initView checks.
        onToggle = true;
        initTitle();
        initView();
        initListDialog();
        initIP();
        // Created last; netTest, saveCharge and savRecharge show it while a request is pending,
        // and analyResponse dismisses it.
        waitDialog = new LinkWaitDialog(this) {
            @Override
            public void keyDismiss() {
            }
        };


    }

    @Override
    protected void onResume() {
        super.onResume();

        // 获取数据
        handler.removeCallbacks(taskWifi);
        // The removeCallbacks just before keeps a single one-second chain running when onResume is
        // called again after a pause.
        handler.post(taskWifi);
        // Only when all three picker names are set does the label change; for example county "A",
        // village "B", house "C" and room "" display as "A  BC".
        if (!"".equals(countyName) && !"".equals(villageName) &&
                !"".equals(houseName)) {
            addressState = 0;
            operate_add_step3_addr.setText(countyName + "  " + villageName + houseName + roomName);
        }

        // Fetched before socketDevice and before task is posted, because both use socketDat;
        // socketDevice registers this activity's listener again on every resume.
        socketDat = SocketDataManager.getInstance();

        socketDevice();

        // Polls only until a getInfo reply arrives; analyResponse then removes task and sets the
        // flag.
        if (!isGetInfoData) {
            handler.removeCallbacks(task);
            handler.post(task);
        }
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

        cell_title_name.setText("连接智能" + operateName);
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen with the left-push animation; onDestroy then stops the
                // runnables and the socket.
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

    }

    private void initView() {
        operate_add_wifi = (TextView) findViewById(R.id.operate_add_wifi);
        operate_add_text_step1 = (TextView) findViewById(R.id.operate_add_text_step1);
        operate_add_text_step2 = (TextView) findViewById(R.id.operate_add_text_step2);
        operate_add_text_step3 = (TextView) findViewById(R.id.operate_add_text_step3);

        operate_add_text = (TextView) findViewById(R.id.operate_add_text);
        operate_add_step1 = findViewById(R.id.operate_add_step1);
        operate_add_step2 = findViewById(R.id.operate_add_step2);
        operate_add_step3 = findViewById(R.id.operate_add_step3);
        operate_add_step1_button = findViewById(R.id.operate_add_step1_button);
        operate_add_step2_modify = findViewById(R.id.operate_add_step2_modify);
        operate_add_step2_button = (TextView) findViewById(R.id.operate_add_step2_button);
        operate_add_step3_select = findViewById(R.id.operate_add_step3_select);
        operate_add_step3_button = findViewById(R.id.operate_add_step3_button);
        operate_add_step3_rate_ll = findViewById(R.id.operate_add_step3_rate_ll);


        operate_add_step2_name = (TextView) findViewById(R.id.operate_add_step2_name);
        operate_add_step2_wifi = (TextView) findViewById(R.id.operate_add_step2_wifi);

        operate_add_step2_id = (TextView) findViewById(R.id.operate_add_step2_id);
        operate_add_step2_type = (TextView) findViewById(R.id.operate_add_step2_type);

        operate_add_step2_wifi_psd = (TextView) findViewById(R.id.operate_add_step2_wifi_psd);
        operate_add_step2_wifi_version = (TextView) findViewById(R.id.operate_add_step2_wifi_version);
        operate_add_step2_soft_version = (TextView) findViewById(R.id.operate_add_step2_soft_version);
        operate_add_step2_hard_version = (TextView) findViewById(R.id.operate_add_step2_hard_version);


        operate_add_step3_addr = (TextView) findViewById(R.id.operate_add_step3_addr);
        operate_add_step3_rate_label = (TextView) findViewById(R.id.operate_add_step3_rate_label);
        operate_add_step2_route_wifi = findViewById(R.id.operate_add_step2_route_wifi);
        operate_add_step2_route_wifi_name = (TextView) findViewById(R.id.operate_add_step2_route_wifi_name);

        operate_add_step3_toggle = (SwitchButton) findViewById(R.id.operate_add_step3_toggle);
        operate_add_step3_stauts = (TextView) findViewById(R.id.operate_add_step3_stauts);
        operate_add_step3_rate_view = findViewById(R.id.operate_add_step3_rate_view);
        operate_add_step3_rate_line = findViewById(R.id.operate_add_step3_rate_line);
        operate_add_step3_edit = (TextView) findViewById(R.id.operate_add_step3_edit);
        operate_add_step2_route_wifi.setOnClickListener(onclick);
        operate_add_step1_button.setOnClickListener(onclick);
        operate_add_step2_modify.setOnClickListener(onclick);
        operate_add_step2_button.setOnClickListener(onclick);
        operate_add_step3_select.setOnClickListener(onclick);
        operate_add_step3_button.setOnClickListener(onclick);
        operate_add_step3_stauts.setOnClickListener(onclick);
        operate_add_step3_edit.setOnClickListener(onclick);
        showStep1();
        // Checked before the listener below is attached, so this initial state does not open the
        // confirmation prompt.
        operate_add_step3_toggle.setChecked(true);

        operate_add_step3_toggle.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning the switch off opens the prompt and hides the rate row; turning it on
                // shows the row again.
                onToggle = isChecked;
                // 如果开关关闭表示 远程计费器管理 关闭
                if (!isChecked) {
                    promptDialog.show();
                    hiddenRateView();
                } else {
                    showRateView();
                }
            }
        });

        // Must run before the user can flip the switch, because the listener above calls
        // promptDialog.show.
        initTishi();
    }

    private void initTishi() {
        // Confirming does nothing, so the switch stays off with the rate row hidden.
        promptDialog = new MyPromptDialog(mContext, "温馨提示", "关闭远程配置将无法远程修改" + operateName + "费率，你确认关闭吗？") {
            @Override
            public void onClickSure() {

            }
        };
        promptDialog.setContentColor(getResources().getColor(R.color.main_color));
        promptDialog.setCancleClick(new MyPromptDialog.CancleClick() {
            @Override
            public void onClickCancel() {
                // Cancelling turns the switch back on; setChecked(true) fires the listener again
                // with true, which sets onToggle to true and shows the row a second time.
                showRateView();
                operate_add_step3_toggle.setChecked(true);
            }
        });
    }

    private void initListDialog() {
        listDialog = new ListDialog(mContext) {
            @Override
            public void onClickListItem(int position) {

                // position indexes textList directly, so list order must match the entries added
                // below, ids 0 to 4.
                textInfo = textList.get(position);
                operate_add_step3_stauts.setText(textInfo.name);
            }
        };
        // "房间电", "公共区域电", "冷水", "热水", "洗衣机"
        textList.add(new TextInfo(0, "房间电"));
        textList.add(new TextInfo(1, "公共区域电"));
        textList.add(new TextInfo(2, "冷水"));
        textList.add(new TextInfo(3, "热水"));
        textList.add(new TextInfo(4, "洗衣机"));

        listDialog.setList(textList);
    }

    /**
     * Each showStepN highlights its own step label in the main color, greys the others and makes
     * only its panel visible.
     */
    private void showStep1() {
        show_temp = 0;
        operate_add_text_step1.setTextColor(getResources().getColor(R.color.main_color));
        operate_add_text_step2.setTextColor(getResources().getColor(R.color.main_text6));
        operate_add_text_step3.setTextColor(getResources().getColor(R.color.main_text6));
        operate_add_step1.setVisibility(View.VISIBLE);
        operate_add_step2.setVisibility(View.GONE);
        operate_add_step3.setVisibility(View.GONE);
        operate_add_text.setText("请将手机连接至" + operateName + "设备WIFI");

    }

    private void showStep2() {
        show_temp = 1;
        operate_add_text_step1.setTextColor(getResources().getColor(R.color.main_text6));
        operate_add_text_step2.setTextColor(getResources().getColor(R.color.main_color));
        operate_add_text_step3.setTextColor(getResources().getColor(R.color.main_text6));
        operate_add_step1.setVisibility(View.GONE);
        operate_add_step2.setVisibility(View.VISIBLE);
        operate_add_step3.setVisibility(View.GONE);
        operate_add_text.setText(operateName + "已成功连接");

    }

    private void showStep3() {
        show_temp = 2;
        operate_add_text_step1.setTextColor(getResources().getColor(R.color.main_text6));
        operate_add_text_step2.setTextColor(getResources().getColor(R.color.main_text6));
        operate_add_text_step3.setTextColor(getResources().getColor(R.color.main_color));
        operate_add_step1.setVisibility(View.GONE);
        operate_add_step2.setVisibility(View.GONE);
        operate_add_step3.setVisibility(View.VISIBLE);
        // The rate section is shown only for charge_device and hidden for house_recharger; any
        // other type leaves it as it was.
        if ("charge_device".equals(info.getDevice_type())) {
            operate_add_step3_rate_ll.setVisibility(View.VISIBLE);
            operate_add_step3_rate_label.setVisibility(View.VISIBLE);
        } else if ("house_recharger".equals(info.getDevice_type())) {
            operate_add_step3_rate_ll.setVisibility(View.GONE);
            operate_add_step3_rate_label.setVisibility(View.GONE);
        }
        operate_add_text.setText("安装位置信息");

    }

    private void showRateView() {
        operate_add_step3_rate_view.setVisibility(View.VISIBLE);
        operate_add_step3_rate_line.setVisibility(View.VISIBLE);
    }

    private void hiddenRateView() {
        operate_add_step3_rate_view.setVisibility(View.GONE);
        operate_add_step3_rate_line.setVisibility(View.GONE);
    }

    /**
     * Asks the device for its info with a null argument and reschedules itself every 10000 ms;
     * analyResponse stops it on a getInfo reply, and onDestroy stops it as well.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // 获取指定设备信息
            socketDat.getDeviceInfo(null);
            handler.postDelayed(task, 10000);
        }
    };

    /**
     * Refreshes the WiFi label every 1000 ms until onDestroy removes it.
     */
    private Runnable taskWifi = new Runnable() {
        @Override
        public void run() {
            operate_add_wifi.setText("当前连接的WiFi：" + BaseApplication.getWifiName());
            handler.postDelayed(taskWifi, 1000);
        }
    };


    private void editAddress() {
        new MyEditDialog(mContext, "自定义安装位置", "请输入安装位置...") {
            @Override
            public void onClickSure(String content) {
                // Typed text switches the location mode to custom, so saveCharge and savRecharge
                // send it as address instead of the picker ids.
                addressState = 1;
                operate_add_step3_addr.setText(content);
            }
        }.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code pairs with one startIntentForResult call in onclick: 10053 for the
        // name and password screen, 10576 for the router WiFi screen.
        if (1039 == resultCode && 1042 == requestCode) {
        } else if (10053 == requestCode && 10360 == resultCode) {
            if (data != null) {
                String get_temp = data.getStringExtra("operate_name");
                // The name is replaced only when a non-empty value comes back, while the device
                // WiFi password is always replaced, even by null.
                if (get_temp != null && !get_temp.isEmpty()) {
                    info.setName(get_temp);
                    operate_add_step2_name.setText(operateName + "名称：" + get_temp);
                }
                get_temp = data.getStringExtra("operate_password");
                info.setWifi_password(get_temp);
                operate_add_step2_wifi_psd.setText(operateName + "WiFi密码：" + info.getWifi_password());
            }

        } else if (10576 == requestCode && 10573 == resultCode) {
            if (data != null) {
                // Stores the router details on info so the save methods send them as routerMac,
                // routerWifiPassword and routerSsid.
                info.setRouter_mac(data.getStringExtra("router_mac"));
                info.setRouter_wifi_password(data.getStringExtra("router_password"));
                info.setRouter_wifi_ssid(data.getStringExtra("router_ssid"));
                operate_add_step2_route_wifi_name.setText(data.getStringExtra("router_ssid"));

            }
        }
    }


    // 关于Socket
    private void socketDevice() {
        // Both callbacks pass the reply to analyResponse and ignore the int argument.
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

    private void analyResponse(String response) {
        if (response != null) {
            // A reply that is not valid JSON leaves json null, so it is dropped after the stack
            // trace is printed.
            JSONObject json = null;
            try {
                json = new JSONObject(response);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (json != null) {
                String type = json.optString("type");
                if ("getInfo".equals(type)) {
                    // 获取信息方法
                    isGetInfoData = true;
                    // A getInfo reply while step 2 or 3 is showing refreshes the labels without
                    // moving the screen back.
                    if (show_temp == 0) {
                        showStep2();
                    }
                    // Polling stops at the first info reply, so onResume will not restart it.
                    handler.removeCallbacks(task);
                    fillData(response);
                } else if ("changeSecret".equals(type)) {
                    // Any changeSecret reply ends the screen through finishActivity.
                    finishActivity();
                } else if ("getRemoteFile".equals(type)) {
                    String get_url = json.optString("url");
                    String code = json.optString("code");

                    // A non-SUCCESS code goes to the else branch below, where progress codes are
                    // ignored and anything else fails.
                    if ("SUCCESS".equals(code)) {
                        if (get_url != null && get_url.startsWith("URL_Placeholder")) {
                            // 请求服务器 测试 是否能在正常联网中
                            String data = json.optString("data");
                            JSONObject jsonData = SocketDataManager.getRemoteBody(data);
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                            // A body code of 1 means the connection test passed, which opens step
                            // 3. In both cases the step 2 button gets its label and listener back
                            // so the user can press it again.
                            int jsonCode = jsonData.optInt("code");
                            if (jsonCode == 1) {
                                showStep3();
                                operate_add_step2_button.setText("连接");
                                operate_add_step2_button.setOnClickListener(onclick);
                            } else {
                                ToastView.setToasd(mContext, "连接服务器失败，请确定能正常连接。");
                                operate_add_step2_button.setText("连接");
                                operate_add_step2_button.setOnClickListener(onclick);
                            }

                        } else if (get_url != null && get_url.startsWith("URL_Placeholder")) {
                            // 请求服务器绑定设备
                            String data = json.optString("data");
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                            JSONObject jsonData = SocketDataManager.getRemoteBody(data);

                            int jsonCode = jsonData.optInt("code");
                            if (jsonCode == 1) {
                                // 分配ID与Secret 成功发送给设备
                                String secretJson = jsonData.optJSONObject("data").optString("secret");
                                if (secretJson.equals(secret)) {
                                    socketDat.changeSecret(null, secretJson);

                                } else {
                                    ToastView.setToasd(mContext, "系统错误，请联系客服");
                                }
                            } else {
                                ToastView.setToasd(mContext, jsonData.optString("message"));
                            }

                        } else if (get_url != null && get_url.startsWith("URL_Placeholder")) {
                            // 请求服务器绑定设备
                            String data = json.optString("data");
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                            JSONObject jsonData = SocketDataManager.getRemoteBody(data);

                            int jsonCode = jsonData.optInt("code");
                            if (jsonCode == 1) {
                                // 分配ID与Secret 成功发送给设备
                                String secretJson = jsonData.optJSONObject("data").optString("secret");
                                if (secretJson.equals(secret)) {
                                    socketDat.changeSecret(null, secretJson);

                                } else {
                                    ToastView.setToasd(mContext, "系统错误，请联系客服");
                                }
                            } else {
                                ToastView.setToasd(mContext, jsonData.optString("message"));
                            }

                        }


                    } else {

                        // TRANSFERRING and SCANNING, in any letter case, count as progress:
                        // returning here keeps the wait dialog open for the final reply.
                        if ("TRANSFERRING".equalsIgnoreCase(code) || "SCANNING".equalsIgnoreCase(code)) {
                            return;
                        }
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        ToastView.setToasd(mContext, getResources().getString(R.string.operate_link_fail));
                    }
                }
            }


        }
    }

    private void fillData(String response) {
        // Gson maps the whole reply onto DeviceInfo, so its field names must match the JSON keys
        // the device sends.
        info = gson.fromJson(response, DeviceInfo.class);
        operate_add_step2_id.setText(operateName + "id：" + info.getDevice_id());
        // A device type other than these two leaves the type label as it was.
        if ("charge_device".equals(info.getDevice_type())) {
            operate_add_step2_type.setText(operateName + "类型：计费器");
        } else if ("house_recharger".equals(info.getDevice_type())) {
            operate_add_step2_type.setText(operateName + "类型：充值机");
        }

        operate_add_step2_name.setText(operateName + "名称：" + info.getName());
        operate_add_step2_wifi_psd.setText(operateName + "WiFi密码：" + info.getWifi_password());
        operate_add_step2_wifi.setText(operateName + "WiFi名称：" + info.getWifi_ssid());
        // An unset router SSID shows the "none set" text instead of an empty label.
        if (info.getRouter_wifi_ssid() != null && !"".equals(info.getRouter_wifi_ssid())) {
            operate_add_step2_route_wifi_name.setText(info.getRouter_wifi_ssid());
        } else {
            operate_add_step2_route_wifi_name.setText("无设定");
        }
        operate_add_step2_wifi_version.setText("WiFi版本号：" + info.getWifi_version());
        operate_add_step2_soft_version.setText("软件版本号：" + info.getSoftware_version());
        operate_add_step2_hard_version.setText("硬件版本号：" + info.getHardware_version());
    }


    private void netTest() {

        // Sends the connection-test request only while the phone is on the device WiFi; otherwise
        // it offers a shortcut to the system WiFi settings.
        if (isConnectDev()) {

            waitDialog.show();
            // A GET with an empty parameter map; the token and device id travel in the query
            // string.
            String url = "URL_Placeholder?" + "access_token="
                    + MyStaticData.access_token + "&mid=" + MyStaticData.device_id;
            HashMap<String, String> params = new HashMap<String, String>();
            socketDat.getRemoteFile("GET", url, params);
        } else {

            // wifiInfo was refreshed by the isConnectDev call just above, so the prompt names the
            // network the phone is on now.
            MyPromptDialog promptDialog = new MyPromptDialog(this, "温馨提示", "当前连接的" + wifiInfo.getSSID() + "不是" + operateName + "设备WiFi，请连接至" + operateName + "WiFi后重试") {
                @Override
                public void onClickSure() {
                    // 开启WiFi设置界面
                    Intent intent = new Intent(
                            Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            };
            promptDialog.setButtonContent("取消", "去设置");
            promptDialog.setContentColor(getResources().getColor(R.color.main_color));
            promptDialog.show();
        }
    }

    private boolean isConnectDev() {

        // Reads the connection fresh on each call and stores it in wifiInfo for the callers.
        wifiInfo = wifiManager.getConnectionInfo();

        // 检测当前连接的Wifi是否是 设定好的WIFI
        String ConnWiFi = wifiInfo.getSSID();
        // Android reports this value when the SSID cannot be read; the method then shows a toast
        // and returns true, so the flow continues without the check.
        if ("<unknown ssid>".equals(ConnWiFi)) {
            ToastView.setToasd(mContext, "无法检测连接WiFi");
            return true;
        } else if (ConnWiFi != null && info != null
                && ConnWiFi.equals("\"" + info.getWifi_ssid() + "\"")) {
            return true;
        }
        return false;
    }

    /**
     * 触发事件
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.operate_add_step1_button:
                    Intent intent1 = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent1);
                    break;
                case R.id.operate_add_step2_modify:
                    Intent intentF = new Intent();
                    intentF.putExtra("device_info", info);
                    // Request code 10053 is the one onActivityResult checks to apply the edited
                    // name and password.
                    startIntentForResult(intentF, OperateNameModifyActivity.class, 10053);
                    break;
                case R.id.operate_add_step2_route_wifi:
                    Intent intentB = new Intent();
                    // entry_temp 1 with the current SSID opens the WiFi screen in edit mode;
                    // otherwise 0 is passed with no name.
                    if (info.getRouter_wifi_ssid() != null &&
                            !"".equals(info.getRouter_wifi_ssid())) {
                        intentB.putExtra("entry_temp", 1);
                        intentB.putExtra("wifi_name", info.getRouter_wifi_ssid());

                    } else {
                        intentB.putExtra("entry_temp", 0);
                    }
                    startIntentForResult(intentB, OperateModifyWiFiActivity.class, 10576);
                    break;
                case R.id.operate_add_step2_button:

                    netTest();


                    break;
                case R.id.operate_add_step3_select:
                    // Clears the previous location first, so if the user leaves the picker without
                    // choosing, onResume finds empty names and keeps the current label.
                    initID();

                    Intent intent2 = new Intent();
                    intent2.setClass(OperateAddActivity.this, CityOPTActivity.class);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    break;
                case R.id.operate_add_step3_edit:

                    editAddress();
                    break;
                case R.id.operate_add_step3_stauts:

                    listDialog.show();

                    break;
                case R.id.operate_add_step3_button:
                    // Only the two known device types can be saved; any other type makes the
                    // button do nothing.
                    if ("charge_device".equals(info.getDevice_type())) {
                        saveCharge();
                    } else if ("house_recharger".equals(info.getDevice_type())) {
                        savRecharge();
                    }

                    break;
                default:
                    break;
            }
        }
    };


    private void saveCharge() {

        // The WiFi check comes first, because the request goes out through the device connection.
        if (!isConnectDev()) {
            ToastView.setToasd(this, "连接的" + operateName + "WiFi不相符，请切换重试。");
        } else {
            // A new secret is made on every attempt, including attempts that stop at the checks
            // below.
            secret = DataUtil.getRandCodeStr();

            String url = "URL_Placeholder?ownerId="
                    + MyStaticData.staff_owner_id
                    + "&access_token=" + MyStaticData.access_token + "&mid="
                    + MyStaticData.device_id;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("no", info.getDevice_id());
            params.put("name", info.getName());
            params.put("secret", secret);
            params.put("routerSsid", info.getRouter_wifi_ssid());
            params.put("routerWifiPassword", info.getRouter_wifi_password());
            params.put("routerMac", info.getRouter_mac());
            params.put("hardwareVersion", info.getHardware_version());
            params.put("softwareVersion", info.getSoftware_version());
            params.put("wifiVersion", info.getWifi_version());
            params.put("wifiPassword", info.getWifi_password());
            params.put("deviceType", info.getDevice_type());
            // With picker mode, both village and house ids must be non-null and non-empty, or the
            // method shows a toast and sends nothing.
            if (addressState == 0) {
                if (villageId == null || houseId == null) {
                    ToastView.setToasd(this, "选择安装位置");
                    return;
                }
                if ("".equals(villageId) || "".equals(houseId)) {
                    ToastView.setToasd(this, "选择安装位置");
                    return;
                }
                params.put("villageId", villageId);
                params.put("villageName", villageName);

                // House id "0" sends only the village; for example villageId "12", houseId "0" and
                // roomId "" put villageId and villageName into the map but no house or room ids.
                if (!"0".equals(houseId)) {
                    params.put("houseId", houseId);
                    params.put("houseName", houseName);
                }

                if (roomId != null && !"".equals(roomId) && !"0".equals(roomId)) {

                    params.put("roomId", roomId);
                }
                if (roomName != null && !"".equals(roomName)) {
                    params.put("roomName", roomName);
                }
            } else if (addressState == 1) {
                // 填写安装位置
                params.put("address", operate_add_step3_addr.getText().toString().trim());
            }

            // With the switch on, the chosen mode's id and name go with remoteConfigOn 1; without
            // a chosen mode the request is not sent.
            if (onToggle) {
                // 开启
                params.put("remoteConfigOn", "1");
                if (textInfo == null) {
                    ToastView.setToasd(mContext, "请选择费率模式");
                    return;
                }
                params.put("remoteConfigType", textInfo.id);
                params.put("config_name", textInfo.name);
            } else {
                // 关闭
                params.put("remoteConfigOn", "0");
            }

            // The wait dialog appears only once every check has passed, so an early return never
            // leaves it showing.
            waitDialog.show();
            socketDat.getRemoteFile("POST", url, params);
        }

    }

    /**
     * Builds the same request as saveCharge but without the remote configuration fields.
     */
    private void savRecharge() {

        if (!isConnectDev()) {
            ToastView.setToasd(this, "连接的" + operateName + "WiFi不相符，请切换重试。");
        } else {
            secret = DataUtil.getRandCodeStr();

            String url = "URL_Placeholder?ownerId="
                    + MyStaticData.staff_owner_id
                    + "&access_token=" + MyStaticData.access_token + "&mid="
                    + MyStaticData.device_id;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("no", info.getDevice_id());
            params.put("name", info.getName());
            params.put("secret", secret);
            params.put("routerSsid", info.getRouter_wifi_ssid());
            params.put("routerWifiPassword", info.getRouter_wifi_password());
            params.put("routerMac", info.getRouter_mac());
            params.put("hardwareVersion", info.getHardware_version());
            params.put("softwareVersion", info.getSoftware_version());
            params.put("wifiVersion", info.getWifi_version());
            params.put("wifiPassword", info.getWifi_password());
            params.put("deviceType", info.getDevice_type());
            if (addressState == 0) {
                if (villageId == null || houseId == null) {
                    ToastView.setToasd(this, "选择安装位置");

                    return;
                }
                if ("".equals(villageId) || "".equals(houseId)) {
                    ToastView.setToasd(this, "选择安装位置");

                    return;
                }

                params.put("villageId", villageId);
                params.put("villageName", villageName);

                if (!"0".equals(houseId)) {
                    params.put("houseId", houseId);
                    params.put("houseName", houseName);
                }

                if (roomId != null && !"".equals(roomId) && !"0".equals(roomId)) {

                    params.put("roomId", roomId);
                }
                // Unlike saveCharge, roomName is also left out when roomId is "0".
                if (roomName != null && !"".equals(roomName) && !"0".equals(roomId)) {
                    params.put("roomName", roomName);
                }


            } else if (addressState == 1) {
                // 填写安装位置
                params.put("address", operate_add_step3_addr.getText().toString().trim());

            }

            waitDialog.show();
            socketDat.getRemoteFile("POST", url, params);
        }

    }


    private void initIP() {
        // Taken from the application context so the WifiManager does not hold a reference to this
        // activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        operate_add_ip = (EditText) findViewById(R.id.operate_add_ip);
        operate_add_port = (EditText) findViewById(R.id.operate_add_port);
        // Filled in with the IP from SocketDataManager and port 3178.
        operate_add_ip.setText(SocketDataManager.wifiIp);
        operate_add_port.setText("3178");
    }

    private void addWifi() {
        socketDat.stopSocket();
        String ip = operate_add_ip.getText().toString().trim();
        String port = operate_add_port.getText().toString().trim();
        if (!"".equals(ip)) {
            SocketDataManager.wifiIp = ip;
        }
        if (!"".equals(port)) {
            SocketDataManager.remotePort = MyPublic.stringToInt(port);
        }

        waitDialog.show();
        handler.post(task);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both runnables stops the repeating chains, which would otherwise keep using the
        // socket and the views after the screen is gone.
        handler.removeCallbacks(task);
        handler.removeCallbacks(taskWifi);
        waitDialog.dismiss();
        socketDat.stopSocket();
        promptDialog.dismiss();
        // Clearing the static location here means the next time this screen opens, it starts with
        // no address chosen.
        initID();
    }

    /**
     * Uses empty strings rather than null, which the save methods and onResume treat as "not
     * chosen".
     */
    private void initID() {
        villageId = "";
        houseId = "";
        roomId = "";
        countyName = "";
        villageName = "";
        houseName = "";
        roomName = "";
    }
}
