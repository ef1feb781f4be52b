/*
 * Shows a device hub with two tabs, selected by temp (0 or 1). changeTemp swaps each tab's labels,
 * colours and visible buttons. One shared listener routes every click: tab taps update temp and
 * restyle the screen, while the configure and list buttons pass temp on as the "entry_temp" extra.
 * The scan button opens a QR scanner under request code 1067. onActivityResult then parses the
 * scanned JSON, maps its type code through MyStaticData.powerSwitchMap, and opens
 * DeviceAddCActivity for recharge machines or DeviceAddBActivity for other devices, but only when
 * the active tab matches the scanned kind.
 */
package cn.mivorio.house.service;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.PermissionsUtil;

import com.acker.simplezxing.activity.CaptureActivity;
import com.galvonex.views.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the active tab in temp; the configure and list screens it launches receive that value, and
 * scan results are accepted or rejected against it.
 */
public class DeviceActivity extends BaseActivity {
    private ImageView device_back;
    private TextView device_charge, device_recharge;
    private TextView device_know_text, device_fix_text, device_detail_name, device_detail_state, device_scan_text;
    private View device_know, device_fix, device_detail, device_set, device_scan;
    private int temp;   //0计费器 1充值机

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        // Starts on tab 0 without calling changeTemp, so the first look is whatever
        // activity_device defines.
        temp = 0;
        initView();
    }

    /**
     * Must run after setContentView; before that, findViewById finds nothing and the
     * setOnClickListener calls below would fail.
     */
    private void initView() {
        device_back = (ImageView) findViewById(R.id.device_back);
        device_charge = (TextView) findViewById(R.id.device_charge);
        device_recharge = (TextView) findViewById(R.id.device_recharge);
        device_know_text = (TextView) findViewById(R.id.device_know_text);
        device_fix_text = (TextView) findViewById(R.id.device_fix_text);
        device_detail_name = (TextView) findViewById(R.id.device_detail_name);
        device_detail_state = (TextView) findViewById(R.id.device_detail_state);
        device_know = findViewById(R.id.device_know);
        device_fix = findViewById(R.id.device_fix);
        device_detail = findViewById(R.id.device_detail);
        device_set = findViewById(R.id.device_set);
        device_scan = findViewById(R.id.device_scan);
        device_scan_text = (TextView) findViewById(R.id.device_scan_text);

        device_back.setOnClickListener(onclick);
        device_charge.setOnClickListener(onclick);
        device_recharge.setOnClickListener(onclick);
        device_know.setOnClickListener(onclick);
        device_fix.setOnClickListener(onclick);
        device_scan.setOnClickListener(onclick);
        device_detail.setOnClickListener(onclick);
        device_set.setOnClickListener(onclick);
    }

    /**
     * Dispatches by view id, and ids with no case are ignored. The tab cases skip changeTemp when
     * the tapped tab is already active; for example, tapping the first tab while temp is 0 changes
     * nothing.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.device_back:
                    finishActivity();
                    break;
                case R.id.device_charge:
                    if (temp != 0) {
                        temp = 0;
                        changeTemp();
                    }
                    break;
                case R.id.device_recharge:
                    if (temp != 1) {
                        temp = 1;
                        changeTemp();
                    }
                    break;
                case R.id.device_fix:
                    // Forwards the current tab, 0 or 1, as "entry_temp"; the device-list case
                    // below does the same for DeviceListActivity.
                    Intent intentF = new Intent();
                    intentF.putExtra("entry_temp", temp);
                    startIntent(intentF, DevicePromptActivity.class);
                    break;
                case R.id.device_scan:
                    // The scanner starts only when the permission helper returns true; the request
                    // code 1067 is what onActivityResult checks to pick out the scan result.
                    if (PermissionsUtil.requestMyPermission(mContext, "admin_camera", Manifest.permission.CAMERA, "相机")) {
                        Intent intent = new Intent();
                        intent.setClass(DeviceActivity.this, CaptureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 1067);
                    }
                    break;
                case R.id.device_detail:
                    Intent intentD = new Intent();
                    intentD.putExtra("entry_temp", temp);
                    startIntent(intentD, DeviceListActivity.class);
                    break;
                case R.id.device_set:
                    startIntent(OperateRateManagerActivity.class);
                    break;
            }
        }
    };

    /**
     * Rewrites labels, button backgrounds and tab styling for temp 0 or 1; any other value leaves
     * the screen unchanged. Tab 0 hides the scan button and shows the settings button, and tab 1
     * does the reverse. The active tab gets main_color text on its rounded background, while the
     * other reverts to white text.
     */
    private void changeTemp() {
        if (temp == 0) {
            device_know_text.setText("我要了解计费器");
            device_fix_text.setText("我要配置计费器");
            device_detail_name.setText("使用中的计费器");
            device_scan_text.setText("扫码添加计费器");
            device_scan.setVisibility(View.GONE);
            device_set.setVisibility(View.VISIBLE);

            device_know.setBackgroundResource(R.drawable.main_orange_bg);
            device_fix.setBackgroundResource(R.drawable.main_orange_bg);
            device_detail.setBackgroundResource(R.drawable.main_orange_bg);
            device_set.setBackgroundResource(R.drawable.main_orange_bg);
            device_scan.setBackgroundResource(R.drawable.main_orange_bg);

            device_charge.setTextColor(getResources().getColor(R.color.main_color));
            device_charge.setBackgroundResource(R.drawable.income_button_left);
            device_recharge.setTextColor(getResources().getColor(R.color.white));
            // Background resource id 0 removes the inactive tab's background entirely.
            device_recharge.setBackgroundResource(0);
        } else if (temp == 1) {
            device_know_text.setText("我要了解充值机");
            device_fix_text.setText("我要配置充值机");
            device_detail_name.setText("使用中的充值机");
            device_scan_text.setText("扫码添加充值机");
            device_scan.setVisibility(View.VISIBLE);
            device_set.setVisibility(View.GONE);

            device_know.setBackgroundResource(R.drawable.main_gress_bg);
            device_fix.setBackgroundResource(R.drawable.main_gress_bg);
            device_detail.setBackgroundResource(R.drawable.main_gress_bg);
            device_scan.setBackgroundResource(R.drawable.main_gress_bg);

            device_recharge.setTextColor(getResources().getColor(R.color.main_color));
            device_recharge.setBackgroundResource(R.drawable.income_button_rigth);
            device_charge.setTextColor(getResources().getColor(R.color.white));
            device_charge.setBackgroundResource(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns before calling super when no result Intent came back, so such results are
        // dropped for every request code.
        if (data == null) {
            return;
        }
        //处理扫描结果
        if (requestCode == 1067) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String resultData = bundle.getString("result");
                try {
                    // The scanned text must be JSON with "t" (type code) and "id". Text that is
                    // not JSON throws JSONException and gets the same message as other codes.
                    JSONObject json = new JSONObject(resultData);
                    String deviceType = json.optString("t");
                    String deviceId = json.optString("id");
                    if (!MyPublic.isEmpty(deviceType) && !MyPublic.isEmpty(deviceId)) {
                        // Maps the scanned type code to a device type name. Only "house_recharger"
                        // counts as a recharge machine; every other result, including a code
                        // missing from the map (null), goes to the meter branch. Example: on tab 0
                        // a code mapping to "house_recharger" only shows a toast, while on tab 1
                        // it opens DeviceAddCActivity with "device_type" and "device_id".
                        String deviceType1 = MyStaticData.powerSwitchMap.get(deviceType);
                        if ("house_recharger".equals(deviceType1)) {
                            if (temp == 0) {
                                ToastView.setToasd(mContext, "扫描到的是充值机，请选择充值机进入。");
                            } else {
                                Intent intentScan = new Intent();
                                intentScan.putExtra("device_type", deviceType1);
                                intentScan.putExtra("device_id", deviceId);
                                startIntent(intentScan, DeviceAddCActivity.class);
                            }
                        } else {
                            if (temp == 1) {
                                ToastView.setToasd(mContext, "扫描到的是计费器，请选择计费器进入。");
                            } else {
                                Intent intentScan = new Intent();
                                intentScan.putExtra("device_type", deviceType1);
                                intentScan.putExtra("device_id", deviceId);
                                startIntent(intentScan, DeviceAddBActivity.class);
                            }
                        }
                    } else {
                        ToastView.setToasd(mContext, "您扫描的二维码不是设备的二维码，请选择正确的二维码扫描");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastView.setToasd(mContext, "您扫描的二维码不是设备的二维码，请选择正确的二维码扫描");
                }
            }
        }
        // Reached for every result that carried data, including other request codes and non-OK
        // result codes.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
