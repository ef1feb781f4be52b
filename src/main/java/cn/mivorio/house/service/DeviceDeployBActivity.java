/*
 * Configures a billing device, identified by its Wi-Fi SSID, through one Android screen. The user
 * picks a device kind with one of three radio rows, a billing configuration for each visible slot,
 * and an install location. The location comes either from village, then house, then room, or from
 * a house returned by MainHouseAddActivity. The user also picks the router network and enters its
 * password. Tapping the bottom button runs socketDevice and submit; submit validates the input,
 * then examineDevice asks the server whether the device already has saved data before saveCharge
 * posts the settings. initConfig runs only when the server echoes back the random secret that
 * saveCharge sent, and on a SUCCESS code it calls the inherited connectDevice.
 */
package cn.mivorio.house.service;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.CityVillageInfo;
import cn.mivorio.house.service.bean.HouseInfo;
import cn.mivorio.house.service.bean.OperateInfo;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.utils.DataUtil;
import cn.mivorio.house.service.utils.KeyBoardUtils;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyImageLoader;
import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.utils.SocketDataManager;
import cn.mivorio.house.service.views.CityVillageDialog;
import cn.mivorio.house.service.views.ListAddDialog;
import cn.mivorio.house.service.views.ListDialog;
import cn.mivorio.house.service.views.MyEditDialog;
import cn.mivorio.house.service.views.MyListDialog;
import cn.mivorio.house.service.views.MyPromptDialog;

import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 计费器配置
 */
public class DeviceDeployBActivity extends DeviceDeployActivity {
    private Intent intent;
    private ImageView cell_title_back,cell_title_commit;
    private TextView cell_title_name,cell_title_sure;

    private TextView device_deployb_bottom,device_deployb_device_name,device_deployb_village_text,device_deployb_city_text,device_deployb_house_text,device_deployb_wifi_text,device_deployb_warn_text;
    private EditText device_deployb_wifi_password;
    private ImageView device_deployb_device_icon,device_deployb_wifi_clear;
    private TextView device_deployb_device_warn;
    private View device_deployb_warn,device_deployb_city,device_deployb_house,device_deployb_house_add,device_deployb_wifi;
    private TextView device_deployb_name1,device_deployb_name2;
    private View device_deployb_state1,device_deployb_state2,device_deployb_state3;
    private TextView device_deployb_state_text1,device_deployb_state_text2,device_deployb_state_text3;
    /**
     * Flattened village list filled by selectCity, with one entry per village; the city dialog's
     * position indexes straight into it.
     */
    private List<CityVillageInfo> cityInfos;
    private CityVillageDialog cityDialog;
    private ListDialog serviceDialog,listDialog,wifiDialog,stateDialog;
    /**
     * Village picked in the city dialog; saveCharge and getHouse read it only while addrTemp is 0.
     */
    private CityVillageInfo cityPosition;
    /**
     * statePosition holds the charge_device choice, statePosition0/1/2 the three
     * combo_charge_device slots, and stateTPosition the power_device choice; initView gives each a
     * default so saveCharge always has values to send.
     */
    private TextInfo housePosition,roomPosition,statePosition0,statePosition1,statePosition2,stateTPosition,statePosition;
    private List<TextInfo> houseList,wifiList,roomList;
    /**
     * House returned by MainHouseAddActivity; getHouse, submit and saveCharge read it instead of
     * cityPosition while addrTemp is 1.
     */
    private HouseInfo houseInfo;
    private ListAddDialog listRoomDialog;

    /**
     * Number of device-kind rows; it sizes deviceTypes and deviceRadios, and clickDeviceRadio
     * handles indexes 0 to 2.
     */
    private final int tempNum=3;
    private MyPromptDialog examineDialog,examineDeviceDialog;
    /**
     * Location source: 0 means village from the city dialog, 1 means house returned in
     * onActivityResult. Picking a village sets it back to 0.
     */
    private int addrTemp=0;
    /**
     * Which billing row was tapped last (0, 1 or 2); setRateList and the state dialog both branch
     * on it.
     */
    private int state_temp=0;
    /**
     * name holds the SSID and type holds the BSSID, both for the current connection and for scan
     * results; submit copies them into wifiSSid and wifiMac.
     */
    private TextInfo wifiPosition;
    /**
     * stateList serves charge_device, stateWaterList serves combo slots 0 and 2, statePowList
     * serves combo slot 1, and stateTPowerList serves power_device; getRateData rebuilds all four
     * together.
     */
    private List<TextInfo> stateList,stateWaterList,statePowList,stateTPowerList;
    private List<TextInfo> slistInfos = MyListDialog.addTextInfos();
    /**
     * Set only when the rate response held at least one entry; until then every tap on a billing
     * row fetches the rates again.
     */
    private boolean isGetState=false;
    private View[] deviceTypes=new View[tempNum];
    private ImageView[] deviceRadios=new ImageView[tempNum];
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_deployb);
        intent=getIntent();
        // The SSID extra is the device identity used everywhere below; saveCharge, examineDevice
        // and initConfig take the text after its first 11 characters as the device number.
        deviceSSid=intent.getStringExtra("device_ssid");
        // Placeholder until submit overwrites deviceName with the chosen configuration names.
        deviceName=deviceSSid;
        // Matches radio row 0, which clickDeviceRadio also maps to charge_device.
        deviceType="charge_device";
        wifiPosition=new TextInfo();
        cityInfos=new ArrayList<>();
        houseList=new ArrayList<>();
        roomList=new ArrayList<>();
        stateList=new ArrayList<>();
        stateWaterList=new ArrayList<>();
        statePowList=new ArrayList<>();
        stateTPowerList=new ArrayList<>();
        wifiList=new ArrayList<>();
        // initView must run before getRateData because it creates stateDialog and the state
        // defaults. getRateData(false) only fills the caches and shows no dialog.
        initTitle();
        initView();
        initDialog();
        getRateData(false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A password kept in static shared state from elsewhere in the app is restored each time
        // the screen returns to the foreground. The clear icon is shown along with it.
        if (MyStaticData.wifi_password != null && !"".equals(MyStaticData.wifi_password)) {
            device_deployb_wifi_password.setText(MyStaticData.wifi_password);
            device_deployb_wifi_clear.setVisibility(View.VISIBLE);
        }
    }
    private void initTitle(){
        cell_title_back=(ImageView)findViewById(R.id.cell_title_back);
        cell_title_commit=(ImageView)findViewById(R.id.cell_title_commit);
        cell_title_name=(TextView) findViewById(R.id.cell_title_name);
        cell_title_sure=(TextView) findViewById(R.id.cell_title_sure);
        cell_title_name.setText("配置计费器");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Runs after finish so the exit uses the slide animation instead of the default
                // one.
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
    }
    private void initView(){
        device_deployb_bottom=(TextView) findViewById(R.id.device_deployb_bottom);
        device_deployb_warn=findViewById(R.id.device_deployb_warn);
        device_deployb_warn_text=(TextView) findViewById(R.id.device_deployb_warn_text);
        device_deployb_device_name=(TextView) findViewById(R.id.device_deployb_device_name);
        device_deployb_city=findViewById(R.id.device_deployb_city);
        device_deployb_house=findViewById(R.id.device_deployb_house);
        device_deployb_house_add=findViewById(R.id.device_deployb_house_add);
        device_deployb_wifi=findViewById(R.id.device_deployb_wifi);
        device_deployb_village_text=(TextView) findViewById(R.id.device_deployb_village_text);
        device_deployb_city_text=(TextView) findViewById(R.id.device_deployb_city_text);
        device_deployb_house_text=(TextView) findViewById(R.id.device_deployb_house_text);
        device_deployb_wifi_text=(TextView) findViewById(R.id.device_deployb_wifi_text);
        device_deployb_wifi_password=(EditText) findViewById(R.id.device_deployb_wifi_password);
        device_deployb_device_icon=(ImageView) findViewById(R.id.device_deployb_device_icon);
        device_deployb_device_warn=(TextView) findViewById(R.id.device_deployb_device_warn);
        device_deployb_wifi_clear=(ImageView) findViewById(R.id.device_deployb_wifi_clear);
        deviceTypes[0]=findViewById(R.id.device_deployb_type1);
        deviceTypes[1]=findViewById(R.id.device_deployb_type2);
        deviceTypes[2]=findViewById(R.id.device_deployb_type3);
        deviceRadios[0]=(ImageView) findViewById(R.id.device_deployb_type_radio1);
        deviceRadios[1]=(ImageView) findViewById(R.id.device_deployb_type_radio2);
        deviceRadios[2]=(ImageView) findViewById(R.id.device_deployb_type_radio3);
        device_deployb_name1=(TextView) findViewById(R.id.device_deployb_name1);
        device_deployb_name2=(TextView) findViewById(R.id.device_deployb_name2);
        device_deployb_state1=findViewById(R.id.device_deployb_state1);
        device_deployb_state2=findViewById(R.id.device_deployb_state2);
        device_deployb_state3=findViewById(R.id.device_deployb_state3);
        device_deployb_state_text1=(TextView) findViewById(R.id.device_deployb_state_text1);
        device_deployb_state_text2=(TextView) findViewById(R.id.device_deployb_state_text2);
        device_deployb_state_text3=(TextView) findViewById(R.id.device_deployb_state_text3);
        device_deployb_bottom.setText("确定");
        device_deployb_device_name.setText(deviceSSid);
        // The default network is the one the phone is connected to now. The user can replace it
        // through the Wi-Fi dialog.
        wifiPosition.name=getConnectSSID();
        wifiPosition.type=wifiAdmin.getBSSID();
        device_deployb_wifi_text.setText(wifiPosition.name);

        device_deployb_bottom.setOnClickListener(onclick);
        device_deployb_city.setOnClickListener(onclick);
        device_deployb_house.setOnClickListener(onclick);
        device_deployb_house_add.setOnClickListener(onclick);
        device_deployb_state1.setOnClickListener(onclick);
        device_deployb_state2.setOnClickListener(onclick);
        device_deployb_state3.setOnClickListener(onclick);
        device_deployb_wifi.setOnClickListener(onclick);
        device_deployb_wifi_clear.setOnClickListener(onclick);

        for(int i=0;i<tempNum;i++){
            // A final copy of i is needed so each anonymous listener captures its own row index.
            final int pTemp=i;
            deviceTypes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickDeviceRadio(pTemp);
                }
            });
        }

        // Picking a village clears the house and room and sets addrTemp back to 0. A house chosen
        // earlier belonged to another village or came from MainHouseAddActivity, and must not be
        // sent with the new village.
        cityDialog=new CityVillageDialog(mContext) {
            @Override
            public void onClickListItem(int position) {
                cityPosition=cityInfos.get(position);
                device_deployb_city_text.setText(cityPosition.getCityCounty());
                device_deployb_village_text.setText(cityPosition.getVillageName());
                device_deployb_city_text.setVisibility(View.VISIBLE);

                device_deployb_house_text.setText("请选择房屋/房间");
                housePosition=null;
                roomPosition=null;
                addrTemp=0;
            }
        };
        listDialog=new ListDialog(mContext) {
            @Override
            public void onClickListItem(int position) {
                housePosition=houseList.get(position);
                roomPosition=null;
                // Type "1" is the kind getHouse labels as shared rent, so a room must be chosen.
                // The house text is only set once a room is picked in listRoomDialog.
                if("1".equals(housePosition.type)){
                    getRoomList(housePosition.id);
                }else{
                    device_deployb_house_text.setText(housePosition.name);
                }
            }
        };
        // The dialog's sure button opens the add-room prompt, and tapping an item selects a room.
        // The shown text is the house name followed by the room name, e.g. "A（分租）" plus "101".
        listRoomDialog=new ListAddDialog(mContext,"+添加房间") {
            @Override
            public void onClickSure() {
                addHouseDialog();
            }

            @Override
            public void onClickItem(int position) {
                roomPosition=roomList.get(position);
                device_deployb_house_text.setText(housePosition.name+roomPosition.name);
            }
        };

        stateDialog=new ListDialog(mContext) {
            @Override
            public void onClickListItem(int position) {
                // state_temp tells which state row was tapped (0, 1 or 2). For row 0, device_temp
                // decides whether the pick goes into statePosition, stateTPosition or statePosition0. The list
                // indexed here must be the same list setRateList put into the dialog, or position
                // points at the wrong entry.
                if(state_temp==0){
                    if(device_temp==0){
                        statePosition=stateList.get(position);
                        device_deployb_state_text1.setText(statePosition.name);
                    }else if(device_temp==2){
                        stateTPosition=stateTPowerList.get(position);
                        device_deployb_state_text1.setText(stateTPosition.name);
                    }else{
                        statePosition0=stateWaterList.get(position);
                        device_deployb_state_text1.setText(statePosition0.name);
                    }
                } else if(state_temp==1){
                    statePosition1=statePowList.get(position);
                    device_deployb_state_text2.setText(statePosition1.name);
                }else if(state_temp==2){
                    statePosition2=stateWaterList.get(position);
                    device_deployb_state_text3.setText(statePosition2.name);
                }
            }
        };
        // Defaults shown and sent when the user never opens the state dialog. The combo slots
        // start with id "-1", the same id getRateData gives the first entry of statePowList and
        // stateWaterList.
        statePosition=new TextInfo();
        statePosition.id="0";
        statePosition.name="房间电";
        statePosition0=new TextInfo();
        statePosition0.id="-1";
        statePosition0.name="不启用";
        statePosition1=new TextInfo();
        statePosition1.id="-1";
        statePosition1.name="不启用";
        statePosition2=new TextInfo();
        statePosition2.id="-1";
        statePosition2.name="不启用";
        stateTPosition=new TextInfo();
        stateTPosition.id="50";
        stateTPosition.name="分表";

        wifiDialog=new ListDialog(mContext) {
            @Override
            public void onClickListItem(int position) {
                wifiPosition=wifiList.get(position);
                device_deployb_wifi_text.setText(wifiPosition.name);
            }
        };
        if(deviceSSid!=null){
            int nameLent=deviceSSid.length();
            if(nameLent>=2){
                // The icon is picked from the last two characters of the SSID: an SSID ending in
                // "A3" loads device_icon/A3.png from assets. SSIDs shorter than two characters get
                // no icon.
                MyImageLoader.loader(device_deployb_device_icon,"assets://device_icon/"+deviceSSid.substring(nameLent-2,nameLent)+".png");
            }
            // The warning shows when this SSID equals MyStaticData.device_name. The same
            // comparison makes the bottom button open examineDialog before configuring.
            if(deviceSSid.equals(MyStaticData.device_name)){
                device_deployb_device_warn.setVisibility(View.VISIBLE);
            }else{
                device_deployb_device_warn.setVisibility(View.GONE);
            }
        }
        device_deployb_wifi_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed before measuring, so a password of only spaces hides the
                // clear icon, just as submit rejects it.
                if(device_deployb_wifi_password.getText().toString().trim().length()>0){
                    device_deployb_wifi_clear.setVisibility(View.VISIBLE);
                }else{
                    device_deployb_wifi_clear.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Picking an item copies its name into the title bar's sure text.
        serviceDialog=new ListDialog(mContext,slistInfos) {
            @Override
            public void onClickListItem(int position) {
                cell_title_sure.setText((slistInfos.get(position)).name);
            }
        };
    }
    private void initDialog(){
        // The continue button runs socketDevice and then submit, the same steps the bottom button
        // takes for other devices. The back button closes the screen through finishActivity.
        examineDialog=new MyPromptDialog(mContext,"温馨提示",getResources().getString(R.string.examine_device_text)) {
            @Override
            public void onClickSure() {
                socketDevice();
                submit();
            }
        };
        examineDialog.setButtonContent("返回上一页","继续配置");
        examineDialog.setCancleClick(new MyPromptDialog.CancleClick() {
            @Override
            public void onClickCancel() {
                finishActivity();
            }
        });

        // Its text is filled in by examineDevice with the data already stored on the server.
        // Confirming calls saveCharge, which overwrites that data.
        examineDeviceDialog=new MyPromptDialog(mContext,"温馨提示","") {
            @Override
            public void onClickSure() {
                saveCharge();
            }
        };
        examineDeviceDialog.setButtonContent("取消","继续配置");
    }
    private void addHouseDialog(){
        MyEditDialog dialog=new MyEditDialog(this,"添加房间") {
            @Override
            public void onClickSure(String content) {
                // The typed name goes to addRoom, which attaches it to the current housePosition.
                addRoom(content);
            }
        };
        dialog.show();
    }

    private void clickDeviceRadio(int pTemp) {
        // Each index sets deviceType and which billing rows are visible. Row 1 then shows the
        // choice stored for that kind, so switching back to a kind shows its earlier pick again.
        if(pTemp==0){
            device_deployb_state2.setVisibility(View.GONE);
            device_deployb_state3.setVisibility(View.GONE);
            deviceType="charge_device";
            device_deployb_state_text1.setText(statePosition.name);
        }else if(pTemp==1){
            device_deployb_state2.setVisibility(View.VISIBLE);
            deviceType="combo_charge_device";
            device_deployb_state_text1.setText(statePosition0.name);
        }else if(pTemp==2){
            device_deployb_state2.setVisibility(View.GONE);
            deviceType="power_device";
            device_deployb_state_text1.setText(stateTPosition.name);
        }
        // device_temp is updated last so the old radio can be cleared first. For example, with
        // device_temp 0 and a tap on row 2, radio 0 becomes selectno, radio 2 becomes selected,
        // and device_temp becomes 2. Tapping the current row changes no images.
        if(device_temp!=pTemp){
            deviceRadios[device_temp].setImageResource(R.mipmap.selectno);
            deviceRadios[pTemp].setImageResource(R.mipmap.selected);
            device_temp=pTemp;
        }
    }

    /**
     * The dialog is shown only after a successful response, so a failed request leaves the screen
     * unchanged.
     */
    private void selectCity() {
        String url= MyUrl.select_city_url;
        Map<String,String> params=new HashMap<>();
        params.put("ownerId",MyStaticData.staff_owner_id);
        new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONArray data=json.optJSONArray("data");
                int len=data.length();
                cityInfos.clear();
                // Each county item can carry a villageList, and every village becomes its own
                // entry copying the county's province, city and county fields. A county with three
                // villages adds three entries; one with no villageList adds none.
                for(int i=0;i< len;i++){
                    JSONObject countryJson=data.optJSONObject(i);
                    String provinceId=countryJson.optString("provinceId");
                    String provinceName=countryJson.optString("provinceName");
                    String cityId=countryJson.optString("cityId");
                    String cityName=countryJson.optString("cityName");
                    String countyId=countryJson.optString("countyId");
                    String countyName=countryJson.optString("countyName");
                    JSONArray villageList=countryJson.optJSONArray("villageList");
                    if(villageList!=null){
                        int villSize=villageList.length();
                        for(int j=0;j<villSize;j++){
                            JSONObject villJson=villageList.optJSONObject(j);
                            String id=villJson.optString("id");
                            String name=villJson.optString("name");
                            CityVillageInfo cityInfo=new CityVillageInfo();
                            cityInfo.setId(id);
                            cityInfo.setProvinceId(provinceId);
                            cityInfo.setProvinceName(provinceName);
                            cityInfo.setCityId(cityId);
                            cityInfo.setCityName(cityName);
                            cityInfo.setCountyId(countyId);
                            cityInfo.setCountyName(countyName);
                            cityInfo.setVillageName(name);
                            // Two spaces join the names, the same format onActivityResult uses for
                            // a returned house.
                            cityInfo.setCityCounty(cityName+"  "+countyName);
                            cityInfos.add(cityInfo);
                        }
                    }
                }
                cityDialog.setList(cityInfos);
                cityDialog.show();
            }
            @Override
            public void error(String msg, int code) {

            }
        });
    }
    private void getHouse() {
        String url= MyUrl.house_select_url;
        Map<String,String> params=new HashMap<>();
        // The village id comes from the picked village or from the returned house, depending on
        // addrTemp.
        if(addrTemp==0){
            params.put("villageId",cityPosition.getId());
        }else if(addrTemp==1){
            params.put("villageId",houseInfo.getVillageId());
        }
        params.put("ownerId",MyStaticData.staff_owner_id);
        new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONArray data=json.optJSONArray("data");
                houseList.clear();
                if(data!=null){
                    int lent=data.length();
                    for(int i=0;i<lent;i++){
                        JSONObject jsonObj=data.optJSONObject(i);
                        TextInfo info=new TextInfo();
                        info.id=jsonObj.optString("id");
                        info.name=jsonObj.optString("name");
                        info.type=jsonObj.optString("type");
                        // The rental kind is appended to the display name, e.g. "A" with type "1"
                        // becomes "A（分租）". saveCharge strips these suffixes again before sending
                        // houseName.
                        if("1".equals(info.type)){
                            info.name+="（分租）";
                        }else{
                            info.name+="（整租）";
                        }
                        houseList.add(info);
                    }
                }
                listDialog.setList(houseList);
                listDialog.show();
            }
            @Override
            public void error(String msg, int code) {
            }
        });
    }
    private void getRoomList(String houseId){
        String url= MyUrl.romm_list_url;
        Map<String,String> params=new HashMap<>();
        params.put("houseId",housePosition.id);
        params.put("ownerId",MyStaticData.staff_owner_id);
        new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONArray data=json.optJSONArray("data");
                roomList.clear();
                // A "公共区域" entry with id "-1" is always put first, so position 0 is that entry and
                // server rooms start at position 1. The id is non-empty, so saveCharge sends it as
                // a room.
                TextInfo info1=new TextInfo();
                info1.id="-1";
                info1.name="公共区域";
                roomList.add(info1);
                if(data!=null){
                    int size=data.length();
                    for(int i=0;i<size;i++){
                        JSONObject dataStr=data.optJSONObject(i);
                        TextInfo info=new TextInfo();
                        info.id=dataStr.optString("id");
                        info.name=dataStr.optString("name");
                        roomList.add(info);
                    }
                }
                listRoomDialog.setList(roomList);
                listRoomDialog.show();
            }
            @Override
            public void error(String msg, int code) {
            }
        });
    }
    private void addWifiList(){
        wifiList.clear();
        // The scan is started and the results currently stored are read right away, so the list
        // may reflect an earlier scan.
        wifiAdmin.startScan();
        List<ScanResult> wifiScanList=wifiAdmin.getWifiList();
        int lent=wifiScanList.size();
        for(int i=0;i<lent;i++){
            ScanResult scanResult=wifiScanList.get(i);
            // Entries for which isConnectYuGong is true are skipped. Only frequencies below 4000
            // MHz are kept, which admits the 2.4 GHz band: 2437 is kept and 5180 is dropped.
            if(!isConnectYuGong(scanResult.SSID)) {
                if(scanResult.frequency<4000){
                    // The first argument is the index in the scan results, not in wifiList.
                    wifiList.add(new TextInfo(i, scanResult.SSID,scanResult.BSSID));
                }
            }
        }
        // The dialog is only filled here; the Wi-Fi click handler shows it.
        wifiDialog.setList(wifiList);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10089 is both the request code passed to startIntentForResult and the result code that
        // MainHouseAddActivity is expected to return.
        if(requestCode==10089&&resultCode==10089){
            if(data!=null){
                // addrTemp becomes 1 as soon as any data arrives, even when the house turns out
                // empty. From then on, the house row and submit check houseInfo and reject that
                // empty house.
                addrTemp=1;
                houseInfo= (HouseInfo) data.getSerializableExtra("house_info");
                if(houseInfo==null||houseInfo.getId()==null||"".equals(houseInfo.getId())){
                }else{
                    housePosition=new TextInfo();
                    housePosition.id=houseInfo.getId();
                    housePosition.name=houseInfo.getName();

                    device_deployb_city_text.setVisibility(View.VISIBLE);
                    device_deployb_city_text.setText(houseInfo.getCityName()+"  "+houseInfo.getCountyName());
                    device_deployb_village_text.setText(houseInfo.getVillageName());

                    // The old room is cleared. Shared-rent houses (type "1") need a room, so the
                    // room list is fetched. housePosition is set above first because getRoomList
                    // reads its id.
                    if("1".equals(houseInfo.getType())){
                        roomPosition=null;
                        device_deployb_house_text.setText("请选择房屋/房间");
                        getRoomList(houseInfo.getId());
                    }else{
                        roomPosition=null;
                        device_deployb_house_text.setText(housePosition.name);
                    }
                }
            }
        }
    }

    private void submit() {
        // These inherited fields are what later configuration steps read, so they are set before
        // validation can return.
        wifiSSid=wifiPosition.name;
        wifiMac=wifiPosition.type;
        wifiPsd=device_deployb_wifi_password.getText().toString().trim();
        if("combo_charge_device".equals(deviceType)){
            // A combo device is named by joining its three slot names with "|", e.g. "不启用|X|不启用";
            // other kinds use their single choice.
            deviceName=statePosition0.name+"|"+statePosition1.name+"|"+statePosition2.name;
        }else{
            deviceName=statePosition.name;
        }

        // Location is checked first, then the password; the first failure shows a toast and stops.
        // The password is trimmed, so spaces alone count as empty.
        if(addrTemp==0){
            if(cityPosition==null||cityPosition.getId()==null){
                ToastView.setToasd(mContext,"请选择安装小区");
                return;
            }else if(housePosition==null||housePosition.id==null){
                ToastView.setToasd(mContext,"请选择安装房屋/房间");
                return;
            }
        }else if(addrTemp==1){
            if(houseInfo==null||houseInfo.getId()==null||"".equals(houseInfo.getId())){
                ToastView.setToasd(mContext,"请选择安装位置");
                return;
            }
        }
        if(wifiPsd==null||"".equals(wifiPsd)){
            ToastView.setToasd(mContext,"请输入WiFi密码");
            return;
        }
        // Only fully valid input reaches examineDevice, which decides between prompting and saving
        // directly.
        hiddenKeyBord();
        examineDevice();
    }
    private void dismissDialog(Dialog dialog){
        // The null and isShowing checks let onDestroy pass every dialog, including ones never
        // created as visible.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }
    @Override
    protected void submitData() {
        super.submitData();

    }
    @Override
    protected void showWarn(String warnStr) {
        super.showWarn(warnStr);
        // Besides the parent's handling, the warning text is shown in this screen's own banner;
        // dismissWarn hides the same banner.
        device_deployb_warn.setVisibility(View.VISIBLE);
        device_deployb_warn_text.setText(warnStr);
    }
    @Override
    protected void dismissWarn() {
        super.dismissWarn();
        device_deployb_warn.setVisibility(View.GONE);
    }

    //保存计费配置
    private void saveCharge() {
        // A new random secret is made for each save. The server's reply must return exactly this
        // value before initConfig may run.
        secret= DataUtil.getRandCodeStr();
        String url=null;
        if ("combo_charge_device".equals(deviceType)) {
            url=MyUrl.key_charge_save_remote3_url;
        }else if ("charge_device".equals(deviceType)) {
            url=MyUrl.key_charge_save_remote_url;
        }else if ("power_device".equals(deviceType)) {
            url=MyUrl.key_power_save_remote_url;
        }

        // The access token, device id and owner id go in the query string; all other fields are
        // sent as post parameters.
        url+="?access_token="+MyStaticData.access_token+"&mid="+MyStaticData.device_id+"&ownerId="+MyStaticData.staff_owner_id;
        HashMap<String,String> params=new HashMap<>();
        // The device number is the SSID after its first 11 characters; a 15-character SSID gives
        // its last 4.
        params.put("no",deviceSSid.substring(11));
        params.put("secret",secret);
        params.put("routerSsid",wifiSSid);
        params.put("routerWifiPassword",wifiPsd);
        params.put("routerMac",wifiMac);
        params.put("deviceType",deviceType);

        if(addrTemp==0){
            params.put("villageId", cityPosition.getId());
            params.put("villageName", cityPosition.getVillageName());
            // The address is built for display, e.g. "C1 K2 V3 " followed by the house name and,
            // when present, the room name. It keeps the rental suffix that houseName drops.
            address=cityPosition.getCityName()+" "+cityPosition.getCountyName()+" "+cityPosition.getVillageName()+" ";
        }else if(addrTemp==1){
            params.put("villageId", houseInfo.getVillageId());
            params.put("villageName", houseInfo.getVillageName());
            address=houseInfo.getCityName()+" "+houseInfo.getCountyName()+" "+houseInfo.getVillageName()+" ";
        }
        params.put("houseId", housePosition.id);
        params.put("houseName", housePosition.name.replace("（分租）","").replace("（整租）",""));
        address+=housePosition.name;
        // A room is sent only when it has a non-empty id, so a whole-rent house goes without
        // roomId and roomName.
        if(roomPosition!=null&&roomPosition.id!=null&&!"".equals(roomPosition.id)){
            params.put("roomId", roomPosition.id);
            params.put("roomName", roomPosition.name);
            address+=roomPosition.name;
        }
        params.put("remoteConfigOn", "1");
        if ("combo_charge_device".equals(deviceType)) {
            params.put("remoteConfigType", statePosition0.id);
            params.put("name", statePosition0.name);
            params.put("remoteConfigType1", statePosition1.id);
            params.put("name1", statePosition1.name);
            params.put("remoteConfigType2", statePosition2.id);
            params.put("name2", statePosition2.name);
            // The combo summary uses only slots 0 and 1, joined by " | ".
            deviceState=statePosition0.name+" | "+statePosition1.name;
        }else if ("charge_device".equals(deviceType)) {
            params.put("remoteConfigType", statePosition.id);
            params.put("config_name", statePosition.name);
            deviceState=statePosition.name;
        }else if ("power_device".equals(deviceType)) {
            params.put("remoteConfigType", stateTPosition.id);
            params.put("config_name", stateTPosition.name);
            deviceState=stateTPosition.name;
        }

        new MyHttpConn(mContext,true).postData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONObject data=json.optJSONObject("data");
                secretJson=data.optString("secret");
                // The configuration continues only when the returned secret is non-empty and equal
                // to the one sent; anything else shows a retry toast.
                if(!MyPublic.isEmpty(secretJson)&&secret.equals(secretJson)){
                    initConfig();
                }else{
                    ToastView.setToasd(mContext,"请求到的密钥错误，请重试");
                }
            }
            @Override
            public void error(String msg, int code) {

            }
        });
    }
    private void addRoom(String content) {
        String url= MyUrl.add_room_url;
        Map<String,String> params=new HashMap<>();
        // The room is added to housePosition, the house shown on screen, whether it was picked
        // from the list or returned by MainHouseAddActivity. On success the new room becomes the
        // selection directly.
        params.put("houseId", housePosition.id);
        params.put("name", content);
        params.put("ownerId",MyStaticData.staff_owner_id);
        new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONObject data=json.optJSONObject("data");
                roomPosition=new TextInfo();
                roomPosition.id=data.optString("id");
                roomPosition.name=data.optString("name");
                device_deployb_house_text.setText(housePosition.name+roomPosition.name);
            }
            @Override
            public void error(String msg, int code) {
            }
        });
    }
    /**
     * isReset is true when a billing row was tapped, so the dialog opens after loading. At startup
     * it is false, and the lists are only cached.
     */
    private void getRateData(final boolean isReset) {
        String url= MyUrl.operate_rate_list;
        Map<String,String> params=new HashMap<>();
        params.put("ownerId",MyStaticData.staff_owner_id);
        new MyHttpConn(this,false).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONArray data=json.optJSONArray("data");
                stateList.clear();
                statePowList.clear();
                stateWaterList.clear();
                stateTPowerList.clear();
                // statePowList and stateWaterList always start with a "-1" entry, so a combo slot
                // can be turned off even when the server returns nothing.
                statePowList.add(new TextInfo("-1","不启用"));
                stateWaterList.add(new TextInfo("-1","不启用"));
                if(data!=null){
                    int lent=data.length();
                    if(lent>0){
                        isGetState=true;
                    }
                    for(int i=0;i<lent;i++){
                        JSONObject jsonObj=data.optJSONObject(i);
                        String prototype=jsonObj.optString("prototype");
                        TextInfo info=new TextInfo();
                        info.id=jsonObj.optString("configType");
                        info.name=jsonObj.optString("configName");
                        // One entry can land in several lists according to prototype. "2" and "3"
                        // go into stateList, statePowList and stateWaterList. "1" and "4" go into
                        // stateList and statePowList. "0" goes only into stateList, "5" only into
                        // statePowList, and "50" and "51" only into stateTPowerList.
                        if("0".equals(prototype)||"1".equals(prototype)||"4".equals(prototype)||"2".equals(prototype)||"3".equals(prototype)){
                            stateList.add(info);
                        }
                        if("1".equals(prototype)||"4".equals(prototype)||"2".equals(prototype)||"3".equals(prototype)||"5".equals(prototype)){
                            statePowList.add(info);
                        }
                        if("2".equals(prototype)||"3".equals(prototype)){
                            stateWaterList.add(info);
                        }
                        if ("50".equals(prototype) || "51".equals(prototype)) {
                            stateTPowerList.add(info);
                        }
                    }
                }
                if(isReset){
                    setRateList();
                }
            }
            @Override
            public void error(String msg, int code) {

            }
        });
    }
    private void setRateList() {
        // Chooses the list by device kind, and for combo devices also by the tapped row. This must
        // match the lists the state dialog indexes into; charge_device and power_device ignore
        // state_temp.
        if(device_temp==0){
            stateDialog.setList(stateList);
            stateDialog.show();
        }else if(device_temp==1){
            if(state_temp==0){
                stateDialog.setList(stateWaterList);
                stateDialog.show();
            }else if(state_temp==1){
                stateDialog.setList(statePowList);
                stateDialog.show();
            }else if(state_temp==2){
                stateDialog.setList(stateWaterList);
                stateDialog.show();
            }
        }else if(device_temp==2){
            stateDialog.setList(stateTPowerList);
            stateDialog.show();
        }
    }
    private View.OnClickListener onclick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.device_deployb_bottom:
                    // check in the background whether the local port is already taken
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Looper.prepare is needed because this thread shows a toast and is
                            // not the main thread. The port check runs beside the submission below
                            // and does not stop it. The looper quits once the toast is done.
                            Looper.prepare();
                            if(SocketDataManager.isLocalPortUsing(SocketDataManager.port)){
                                ToastView.setToasd(mContext,"端口被占用，请清除其他程序后重试");
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Looper.myLooper().quit();
                                }
                            }, 4000);
                            Looper.loop();
                        }
                    }).start();

                    // When the SSID equals MyStaticData.device_name, the prompt must be confirmed
                    // first. Otherwise socketDevice and submit run at once.
                    if(deviceSSid.equals(MyStaticData.device_name)){
                        examineDialog.show();
                    }else{
                        socketDevice();
                        submit();
                    }
                    break;
                case R.id.device_deployb_state1:
                    // state_temp is set before any fetch, so setRateList run from the response
                    // callback still sees which row was tapped.
                    state_temp=0;
                    if(isGetState){
                        setRateList();
                    }else{
                        getRateData(true);
                    }
                    break;
                case R.id.device_deployb_state2:
                    state_temp=1;
                    if(isGetState){
                        setRateList();
                    }else{
                        getRateData(true);
                    }
                    break;
                case R.id.device_deployb_state3:
                    state_temp=2;
                    if(isGetState){
                        setRateList();
                    }else{
                        getRateData(true);
                    }
                    break;
                case R.id.device_deployb_city:
                    selectCity();
                    break;
                case R.id.device_deployb_house:
                    // Both location modes need a location before houses can be listed, and both
                    // show the same toast when it is missing.
                    if(addrTemp==0){
                        if(cityPosition==null||cityPosition.getId()==null||"".equals(cityPosition.getId())){
                            ToastView.setToasd(mContext,"请先选择小区");
                        }else{
                            getHouse();
                        }
                    }else if(addrTemp==1){
                        if(houseInfo==null||houseInfo.getId()==null||"".equals(houseInfo.getId())){
                            ToastView.setToasd(mContext,"请先选择小区");
                        }else{
                            getHouse();
                        }
                    }
                    break;
                case R.id.device_deployb_house_add: {
                    Intent intentM = new Intent();
                    // The house picker is opened with request code 10089, which onActivityResult
                    // matches.
                    intentM.putExtra("entry_temp",0);
                    startIntentForResult(intentM,MainHouseAddActivity.class,10089);
                }
                break;
                case R.id.device_deployb_wifi:
                    // The network list is rebuilt from a fresh scan on every tap before the dialog
                    // opens.
                    addWifiList();
                    wifiDialog.show();
                    break;
                case R.id.device_deployb_wifi_clear:
                    device_deployb_wifi_password.setText("");
                    break;
            }
        }
    };
    private void hiddenKeyBord(){
        KeyBoardUtils.closeKeybord(device_deployb_wifi_password,mContext);
    }
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){

            }
        }
    };
    /**
     * Looks up the device number on the server. Non-empty data is parsed into OperateInfo and
     * shown for confirmation; empty data, or a parse that yields null, goes straight to
     * saveCharge. On error nothing further happens.
     */
    private void examineDevice() {
        String url= MyUrl.charge_detail_url;
        Map<String,String> params=new HashMap<>();
        params.put("no", deviceSSid.substring(11));
        params.put("ownerId", MyStaticData.staff_owner_id);
        new MyHttpConn(mContext, true).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                String data=json.optString("data");
                if(!MyPublic.isEmpty(data)){
                    OperateInfo info= gson.fromJson(data, OperateInfo.class);
                    if(info!=null){
                        String address="";
                        // A stored address is preferred. Otherwise the village, house and optional
                        // room names are joined without separators.
                        if(!MyPublic.isEmpty(info.getAddress())){
                            address=info.getAddress();
                        }else{
                            address=info.getVillageName()+info.getHouseName();
                            if(!MyPublic.isEmpty(info.getRoomName())){
                                address+=info.getRoomName();
                            }
                        }
                        String content="服务器上已保存有该设备的信息：\n计费类型 "+info.getDeviceName()
                                +"\n安装位置 "+address
                                +"\n选择继续配置将覆盖掉这些信息，要继续配置吗？";
                        examineDeviceDialog.setContent(content);
                        examineDeviceDialog.show();
                    }else{
                        saveCharge();
                    }
                }else{
                    saveCharge();
                }
            }
            @Override
            public void error(String msg, int code) {

            }
        });
    }


    /**
     * Sends the secret the server already confirmed in saveCharge, not the locally generated one.
     */
    private void initConfig() {
        String url=MyUrl.key_initConfig_url;
        Map<String,String> params=new HashMap<>();
        params.put("device_id",deviceSSid.substring(11));
        params.put("secret",secretJson);
        params.put("ownerId",MyStaticData.staff_owner_id);
        new MyHttpConn(mContext,true).postDataS(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // The whole response is kept in the inherited configJson before the code is
                // checked, so connectDevice can read it. Only the literal code "SUCCESS"
                // continues.
                configJson=json;
                String code=json.optString("code");
                if("SUCCESS".equals(code)){
                    connectDevice();
                }else{
                    ToastView.setToasd(mContext,"请求数据有误，请重试");
                }
            }
            @Override
            public void error(String msg, int code) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All eight dialogs are dismissed so none stays attached to the destroyed activity window.
        dismissDialog(cityDialog);
        dismissDialog(listDialog);
        dismissDialog(listRoomDialog);
        dismissDialog(stateDialog);
        dismissDialog(wifiDialog);
        dismissDialog(serviceDialog);
        dismissDialog(examineDialog);
        dismissDialog(examineDeviceDialog);
    }

}
