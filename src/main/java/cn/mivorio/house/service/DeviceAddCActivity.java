/*
 * Registers a scanned recharge machine under the current staff owner. onCreate takes the device
 * number from the "device_id" extra. The user then picks one of two address modes: choosing
 * village, house and room through AddressChoiceCellHelper (addrTemp 0), or typing a free-text
 * address (addrTemp 1). The bottom button runs examineDevice, which validates the input and asks
 * the server whether this number already has saved details; if so, a dialog shows the stored
 * location and its confirm button calls savRecharge, otherwise savRecharge runs at once.
 * savRecharge posts the device with a random secret and opens DeviceAddSuccessActivity only if the
 * server echoes that secret back.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.HouseInfo;
import cn.mivorio.house.service.bean.OperateInfo;
import cn.mivorio.house.service.factory.AddressChoiceCellHelper;
import cn.mivorio.house.service.utils.DataUtil;
import cn.mivorio.house.service.utils.KeyBoardUtils;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyImageLoader;
import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.views.MyPromptDialog;

import com.galvonex.views.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceAddCActivity extends BaseActivity {
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;

    private TextView device_addc_bottom, device_addc_device_name, device_addc_device_warn;
    private EditText device_addc_addr;
    private ImageView device_addc_device_icon, device_addc_type_radio1, device_addc_type_radio2;
    private View device_addc_type1, device_addc_type2, device_addc_addr_choice, device_addc_address, device_addc_house_add;

    private AddressChoiceCellHelper choiceCellHelper;
    /**
     * Both come from the Intent built by DeviceActivity's scan handler; deviceNo serves as the
     * device number sent to the server, the displayed name and the icon key.
     */
    private String deviceType, deviceNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_addc);
        deviceType = getIntent().getStringExtra("device_type");
        deviceNo = getIntent().getStringExtra("device_id");
        initTitle();
        initView();
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

        cell_title_name.setText("扫码添加充值机");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition is called after finish so the slide animation applies
                // to this screen's exit.
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        device_addc_bottom = (TextView) findViewById(R.id.device_addc_bottom);
        device_addc_device_name = (TextView) findViewById(R.id.device_addc_device_name);
        device_addc_device_warn = (TextView) findViewById(R.id.device_addc_device_warn);
        device_addc_addr = (EditText) findViewById(R.id.device_addc_addr);

        device_addc_device_icon = (ImageView) findViewById(R.id.device_addc_device_icon);

        device_addc_type1 = findViewById(R.id.device_addc_type1);
        device_addc_type2 = findViewById(R.id.device_addc_type2);
        device_addc_type_radio1 = (ImageView) findViewById(R.id.device_addc_type_radio1);
        device_addc_type_radio2 = (ImageView) findViewById(R.id.device_addc_type_radio2);
        device_addc_addr_choice = findViewById(R.id.device_addc_addr_choice);
        device_addc_address = findViewById(R.id.device_addc_address);
        device_addc_house_add = findViewById(R.id.device_addc_house_add);

        device_addc_bottom.setText("添加设备");

        MyImageLoader.loader(device_addc_device_icon, MyPublic.getDeivceIcon(deviceNo));
        device_addc_device_name.setText(deviceNo);

        // Created once here and reused for every check: examineDevice only replaces its content
        // text before showing it, and confirming continues the save, overwriting the record the
        // server holds.
        examineDeviceDialog = new MyPromptDialog(mContext, "温馨提示", "") {
            @Override
            public void onClickSure() {
                savRecharge();
            }
        };

        device_addc_bottom.setOnClickListener(onclick);
        device_addc_type1.setOnClickListener(onclick);
        device_addc_type2.setOnClickListener(onclick);
        device_addc_house_add.setOnClickListener(onclick);


        //安装位置
        choiceCellHelper = new AddressChoiceCellHelper(mContext, findViewById(R.id.device_addc_address)) {
            @Override
            public void onClickAddr(String houseId, String roomId) {
            }
        };
        choiceCellHelper.setListAdd(true);  //列表添加房间
        choiceCellHelper.setObtainAllAddress(new AddressChoiceCellHelper.ObtainAllAddress() {
            @Override
            public void obtainAllAddressListener(String villageName, String villageId, String houseName, String houseID, String roomName, String roomId) {
                DeviceAddCActivity.this.villageName = villageName;
                DeviceAddCActivity.this.villageId = villageId;
                DeviceAddCActivity.this.houseName = houseName;
                DeviceAddCActivity.this.houseId = houseID;
                DeviceAddCActivity.this.roomName = roomName;
                DeviceAddCActivity.this.roomId = roomId;
            }
        });
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.device_addc_bottom:
                    // Hides the soft keyboard of the address field before validation may show a
                    // toast or dialog.
                    KeyBoardUtils.closeKeybord(device_addc_addr, mContext);
                    examineDevice();
                    break;
                case R.id.device_addc_type1:
                    toType1();
                    break;
                case R.id.device_addc_type2:
                    toType2();
                    break;
                case R.id.device_addc_house_add:
                    Intent intentM = new Intent();
                    intentM.putExtra("entry_temp", 0);
                    // Opens the house-creation screen under request code 10089; onActivityResult
                    // accepts its reply only when the result code is also 10089.
                    startIntentForResult(intentM, MainHouseAddActivity.class, 10089);
                    break;
            }
        }
    };

    /**
     * Address mode: 0 uses the picker fields and 1 uses the typed address; examineDevice and
     * savRecharge both branch on it.
     */
    private int addrTemp = 0;

    /**
     * 添加方式 1
     */
    private void toType1() {
        // Does nothing when mode 0 is already active; otherwise it swaps the radio images and
        // shows the picker instead of the text field.
        if (addrTemp != 0) {
            addrTemp = 0;
            device_addc_type_radio1.setImageResource(R.mipmap.selected);
            device_addc_type_radio2.setImageResource(R.mipmap.selectno);
            device_addc_addr.setVisibility(View.GONE);
            device_addc_addr_choice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加方式 2
     */
    private void toType2() {
        // Mirror of toType1: switches to mode 1 and shows the text field, or does nothing if
        // already in mode 1.
        if (addrTemp != 1) {
            addrTemp = 1;
            device_addc_type_radio1.setImageResource(R.mipmap.selectno);
            device_addc_type_radio2.setImageResource(R.mipmap.selected);
            device_addc_addr.setVisibility(View.VISIBLE);
            device_addc_addr_choice.setVisibility(View.GONE);
        }
    }


    /**
     * Filled by the picker listener or by the house-creation result; address is recomputed on each
     * check and save and finally handed to the success page.
     */
    private String villageId, villageName, houseId, houseName, roomId, roomName, address = "";

    private MyPromptDialog examineDeviceDialog;

    /**
     * 校验设备是否已注册
     */
    private void examineDevice() {
        // Mode 0 needs both a village id and a house id, while a room is optional. Mode 1 needs
        // non-empty text after trimming; for example, "  Block 5 " becomes "Block 5".
        if (addrTemp == 0) {
            if (MyPublic.isEmpty(villageId)) {
                ToastView.setToasd(mContext, "请选择安装位置");
                return;
            }
            if (MyPublic.isEmpty(houseId)) {
                ToastView.setToasd(mContext, "请选择安装位置");
                return;
            }
        } else {
            address = device_addc_addr.getText().toString().trim();
            if (MyPublic.isEmpty(address)) {
                ToastView.setToasd(mContext, "请输入地址");
                return;
            }
        }

        // Looks the device up by number and owner. When the response's "data" is empty or parses
        // to null, no record is saved yet, so saving proceeds without asking.
        String url = MyUrl.rechange_detail_url;
        Map<String, String> params = new HashMap<String, String>();
        params.put("no", deviceNo);
        params.put("ownerId", MyStaticData.staff_owner_id);
        new MyHttpConn(mContext, true).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                String data = json.optString("data");
                if (!MyPublic.isEmpty(data)) {
                    OperateInfo operateInfo = gson.fromJson(data, OperateInfo.class);
                    if (operateInfo != null) {
                        String deviceAddress;
                        // A stored free-text address takes priority; otherwise the location is the
                        // village name plus the house name, with the room name appended when
                        // present, joined without separators.
                        if (!MyPublic.isEmpty(operateInfo.getAddress())) {
                            deviceAddress = operateInfo.getAddress();
                        } else {
                            deviceAddress = operateInfo.getVillageName() + operateInfo.getHouseName();
                            if (!MyPublic.isEmpty(operateInfo.getRoomName())) {
                                deviceAddress = deviceAddress + operateInfo.getRoomName();
                            }
                        }
                        String content = "服务器上已保存有该设备的信息：\n设备类型 充值机\n安装位置 " + deviceAddress + "\n选择继续配置将覆盖掉这些信息，要继续配置吗？";
                        examineDeviceDialog.setContent(content);
                        examineDeviceDialog.show();
                    } else {
                        savRecharge();
                    }
                } else {
                    savRecharge();
                }
            }

            @Override
            public void error(String result, int code) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理添加的房间
        if (requestCode == 10089 && resultCode == 10089 && data != null) {
            HouseInfo houseInfo = (HouseInfo) data.getSerializableExtra("house_info");
            if (houseInfo != null && houseInfo.getId() != null && !"".equals(houseInfo.getId())) {
                houseId = houseInfo.getId();
                houseName = houseInfo.getName();
                villageName = houseInfo.getVillageName();
                villageId = houseInfo.getVillageId();

                //刷新房间列表
                choiceCellHelper.selectRoom(villageId, villageName, houseId, houseName, houseInfo.getType());
            }
        }
    }

    private String secret;//添加设备时发给服务器的校验值，服务器原样返回后比对

    /**
     * 保存充值机
     */
    private void savRecharge() {
        // A fresh random code is made on every call, and the response is compared with the value
        // from the most recent call.
        secret = DataUtil.getRandCodeStr();
        String url = MyUrl.key_rechange_save_remote_url + "?ownerId=" + MyStaticData.staff_owner_id;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("no", deviceNo);
        params.put("name", "充值机");
        params.put("secret", secret);
        params.put("routerSsid", "");//名称
        params.put("routerWifiPassword", "");//密码
        params.put("routerMac", "");//mac地址
        params.put("deviceType", "house_recharger");//设备类型

        // The checks are repeated here because the dialog's confirm button reaches savRecharge
        // without going back through examineDevice.
        if (addrTemp == 0) {
            if (MyPublic.isEmpty(villageName)) {
                ToastView.setToasd(mContext, "请选择安装小区");
                return;
            }
            if (MyPublic.isEmpty(houseId)) {
                ToastView.setToasd(mContext, "请选择安装房屋/房间");
                return;
            }
            params.put("villageId", villageId);//小区ID
            params.put("villageName", villageName);//小区名称
            params.put("houseId", houseId);//房屋ID
            // Strips the rental-type suffixes before sending; for example, "201（整租）" becomes
            // "201". The address built below still uses the unchanged houseName.
            params.put("houseName", houseName.replace("（分租）", "").replace("（整租）", ""));//房屋名称
            address = "";
            // Example: village "North", house "3-201" and room "A" give "North 3-201 A". In mode 0
            // this text only goes to the success page; the server receives the ids and names
            // instead.
            address = villageName + " " + houseName;
            if (!MyPublic.isEmpty(roomId)) {
                params.put("roomId", roomId);//房间ID
                params.put("roomName", roomName);//房间名称
                address = address + " " + roomName;
            }
        } else {
            address = device_addc_addr.getText().toString().trim();
            if (MyPublic.isEmpty(address)) {
                ToastView.setToasd(mContext, "请输入地址");
                return;
            }
            params.put("address", address);//地址
        }
        params.put("needTransferSecret", "1");//要求服务器返回secret

        new MyHttpConn(mContext, true).postData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // The server must echo the secret sent above; an empty or different value counts
                // as failure, and no success page opens.
                JSONObject jsonObject = json.optJSONObject("data");
                String secretJson = jsonObject.optString("secret");
                if (!MyPublic.isEmpty(secretJson) && secret.equals(secretJson)) {
                    toSuccess(address);  //成功
                } else {
                    ToastView.setToasd(mContext, "请求到的密钥错误，请重试");
                }
            }

            @Override
            public void error(String result, int code) {

            }
        });
    }

    /**
     * 成功页面
     */
    private void toSuccess(String address) {
        // Finishes before starting the success screen, so going back does not return to this form;
        // the device state is passed as an empty string.
        Intent intentS = new Intent();
        intentS.putExtra("device_name", deviceNo);
        intentS.putExtra("device_type", "house_recharger");
        intentS.putExtra("address", address);
        intentS.putExtra("device_state", "");//状态
        finish();
        startIntent(intentS, DeviceAddSuccessActivity.class);
    }

    @Override
    protected void onDestroy() {
        // Dismisses both dialogs owned by this screen; choiceCellHelper is set by initView, which
        // onCreate always runs.
        super.onDestroy();
        MyPublic.dialogDismiss(examineDeviceDialog);
        choiceCellHelper.dismissDialog();
    }
}
