/*
 * Drives a picker in a form cell in three steps: village (with its city and county), then house,
 * then an optional room. A tap on the city row loads villages and opens CityVillageDialog. A tap
 * on the house row needs a chosen village, then loads houses into a ListDialog. Picking a house of
 * type "1" loads its rooms when isClickRoom is set. The choices are kept in cityPosition,
 * housePosition and roomPosition, shown in three TextViews, and reported through the abstract
 * onClickAddr and the optional ObtainAllAddress callback. Callers can prefill the state with
 * setContent or selectRoom.
 */
package cn.mivorio.house.service.factory;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.bean.CityVillageInfo;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.views.CityVillageDialog;
import cn.mivorio.house.service.views.ListDialog;

import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：选择小区，房屋信息工具类
 */

public abstract class AddressChoiceCellHelper extends BaseHelper {
    /**
     * These are the two tappable rows. Both share the onclick listener, and setUnableClick
     * detaches it from both.
     */
    private View cell_choice_address_city;
    private View cell_choice_address_house;

    private TextView cell_choice_address_village_text;
    private TextView cell_choice_address_city_text;
    private TextView cell_choice_address_house_text;

    private CityVillageDialog cityDialog;
    private ListDialog listDialog;
    private ListDialog listRoomDialog;

    /**
     * When false, a house of type "1" is reported as the final choice with empty room values, and
     * no room list is fetched.
     */
    private boolean isClickRoom = true;//是否需要选择房间

    /**
     * getId holds the village id. The house row opens only when this id is non-null and non-empty.
     */
    private CityVillageInfo cityPosition;//地址实体//小区id
    /**
     * Picking a new village resets both house and room to null. Picking a new house resets only
     * the room.
     */
    private TextInfo housePosition;//房屋信息
    private TextInfo roomPosition;//房间信息

    private boolean isOwner = false;
    private String ownerId = "";

    /**
     * Optional. Each report checks it for null first.
     */
    private ObtainAllAddress obtainAllAddress;

    private boolean isListAdd = false;

    /**
     * Every constructor calls super first, because initView looks views up in the mainView that
     * super stores. initDialog comes after initView, since the dialog callbacks write into those
     * views.
     */
    public AddressChoiceCellHelper(Activity context, View mainView) {
        super(context, mainView);
        isClickRoom = true;
        isOwner = false;
        initView();
        initDialog();
    }

    public AddressChoiceCellHelper(Activity context, View mainView, boolean isClickRoom) {
        super(context, mainView);
        this.isClickRoom = isClickRoom;
        isOwner = false;
        initView();
        initDialog();
    }

    public AddressChoiceCellHelper(Activity context, View mainView, boolean isClickRoom, boolean isOwner) {
        super(context, mainView);
        this.isClickRoom = isClickRoom;
        this.isOwner = isOwner;
        initView();
        initDialog();
    }

    /**
     * The layout under mainView must contain all five ids. Only the two rows receive the click
     * listener.
     */
    private void initView() {
        cell_choice_address_city = findViewById(R.id.cell_choice_address_city);
        cell_choice_address_house = findViewById(R.id.cell_choice_address_house);

        cell_choice_address_village_text = (TextView) findViewById(R.id.cell_choice_address_village_text);
        cell_choice_address_city_text = (TextView) findViewById(R.id.cell_choice_address_city_text);
        cell_choice_address_house_text = (TextView) findViewById(R.id.cell_choice_address_house_text);

        cell_choice_address_city.setOnClickListener(onclick);
        cell_choice_address_house.setOnClickListener(onclick);
    }

    //填充数据
    private void fillData() {
        if (cityPosition != null) {
            if (!MyPublic.isEmpty(cityPosition.getCityCounty())) {
                cell_choice_address_city_text.setText(cityPosition.getCityCounty());
                cell_choice_address_city_text.setVisibility(View.VISIBLE);
            } else {
                cell_choice_address_city_text.setVisibility(View.GONE);
            }

            cell_choice_address_village_text.setText(cityPosition.getVillageName());
        }

        // The room name is appended after a space, for example house "B-2" and room "R1" display
        // as "B-2 R1". An empty house name leaves the previous label in place.
        if (housePosition != null && !MyPublic.isEmpty(housePosition.name)) {
            String houseRoomName = housePosition.name;
            if (roomPosition != null && !MyPublic.isEmpty(roomPosition.name)) {
                houseRoomName = houseRoomName + " " + roomPosition.name;
            }
            cell_choice_address_house_text.setText(houseRoomName);
        }
    }

    private void initDialog() {
        // A new village invalidates the earlier house and room, so both are cleared and the label
        // returns to the prompt.
        cityDialog = new CityVillageDialog(mContext) {
            @Override
            public void onClickListItem(int position) {
                // position indexes cityInfos, the same list handed to setList in selectCity, so it
                // stays valid until the next refill.
                cityPosition = cityInfos.get(position);
                cell_choice_address_city_text.setText(cityPosition.getCityCounty());
                cell_choice_address_village_text.setText(cityPosition.getVillageName());

                cell_choice_address_city_text.setVisibility(View.VISIBLE);
                //切换小区后清除
                cell_choice_address_house_text.setText("请选择房屋/房间");
                housePosition = null;
                roomPosition = null;
            }
        };

        listDialog = new ListDialog(mContext) {
            @Override
            public void onClickListItem(int position) {
                // Choosing a house always clears the room. Type "1" with isClickRoom set waits for
                // the room dialog. Every other case reports at once with an empty room id and
                // name.
                housePosition = houseList.get(position);
                roomPosition = null;
                if ("1".equals(housePosition.type)) {
                    if (isClickRoom) {
                        getRoomList();
                    } else {

                        cell_choice_address_house_text.setText(housePosition.name);
                        onClickAddr(housePosition.id, "");
                        if (obtainAllAddress != null) {
                            // The listener's first two values are the village name and the village
                            // id.
                            obtainAllAddress.obtainAllAddressListener(cityPosition.getVillageName(), cityPosition.getId(), housePosition.name, housePosition.id, "", "");
                        }
                    }
                } else {
                    cell_choice_address_house_text.setText(housePosition.name);
                    onClickAddr(housePosition.id, "");
                    if (obtainAllAddress != null) {
                        obtainAllAddress.obtainAllAddressListener(cityPosition.getVillageName(), cityPosition.getId(), housePosition.name, housePosition.id, "", "");
                    }
                }
            }
        };

        listRoomDialog = new ListDialog(mContext) {
            @Override
            public void onClickListItem(int position) {
                // This completes a three-step choice. The room may be the "公共区域" entry with id
                // "-1" that getRoomList adds.
                roomPosition = roomList.get(position);
                cell_choice_address_house_text.setText(housePosition.name + " " + roomPosition.name);
                onClickAddr(housePosition.id, roomPosition.id);
                if (obtainAllAddress != null) {
                    obtainAllAddress.obtainAllAddressListener(cityPosition.getVillageName(), cityPosition.getId(), housePosition.name, housePosition.id, roomPosition.name, roomPosition.id);
                }
            }
        };
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cell_choice_address_city:
                    selectCity();
                    break;
                case R.id.cell_choice_address_house:
                    // Guards getHouse, which reads cityPosition.getId() without any check of its
                    // own.
                    if (cityPosition == null || cityPosition.getId() == null || "".equals(cityPosition.getId())) {
                        ToastView.setToasd(mContext, "请先选择小区");
                    } else {
                        getHouse();
                    }
                    break;
            }
        }
    };

    private List<CityVillageInfo> cityInfos = new ArrayList<>();
    private List<TextInfo> houseList = new ArrayList<>();
    private List<TextInfo> roomList = new ArrayList<>();

    //获取小区列表
    public void selectCity() {
        String url = MyUrl.select_city_url;
        Map<String, String> params = new HashMap<>();
        params.put("ownerId", MyStaticData.staff_owner_id);

        new MyHttpConn(mContext).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONArray data = json.optJSONArray("data");
                // A missing "data" array gives size 0, so the list is cleared and the dialog still
                // opens empty.
                int size = data == null ? 0 : data.length();
                cityInfos.clear();
                String provinceId = "";
                String provinceName = "";
                String cityId = "";
                String cityName = "";
                String countyId = "";
                String countyName = "";
                for (int i = 0; i < size; i++) {
                    JSONObject countryJson = data.optJSONObject(i);
                    provinceId = countryJson.optString("provinceId");
                    provinceName = countryJson.optString("provinceName");
                    cityId = countryJson.optString("cityId");
                    cityName = countryJson.optString("cityName");
                    countyId = countryJson.optString("countyId");
                    countyName = countryJson.optString("countyName");
                    JSONArray villageList = countryJson.optJSONArray("villageList");
                    if (villageList != null) {
                        int villSize = villageList.length();
                        for (int j = 0; j < villSize; j++) {
                            JSONObject villJson = villageList.optJSONObject(j);
                            String id = villJson.optString("id");
                            String name = villJson.optString("name");
                            CityVillageInfo cityInfo = new CityVillageInfo();
                            cityInfo.setId(id);
                            cityInfo.setProvinceId(provinceId);
                            cityInfo.setProvinceName(provinceName);
                            cityInfo.setCityId(cityId);
                            cityInfo.setCityName(cityName);
                            cityInfo.setCountyId(countyId);
                            cityInfo.setCountyName(countyName);
                            cityInfo.setVillageName(name);
                            // The city and county names are joined with two spaces for the single
                            // label line.
                            cityInfo.setCityCounty(cityName + "  " + countyName);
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

    //获取房屋列表
    private void getHouse() {
        String url = MyUrl.house_select_url;
        Map<String, String> params = new HashMap<>();
        params.put("villageId", cityPosition.getId());
        params.put("ownerId", MyStaticData.staff_owner_id);

        new MyHttpConn(mContext).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONArray data = json.optJSONArray("data");
                houseList.clear();
                if (data != null) {
                    int lent = data.length();
                    for (int i = 0; i < lent; i++) {
                        JSONObject jsonObj = data.optJSONObject(i);
                        TextInfo info = new TextInfo();
                        info.id = jsonObj.optString("id");
                        info.name = jsonObj.optString("name");
                        info.type = jsonObj.optString("type");
                        // Type "1" gets the "（分租）" suffix. Every other value, including a missing
                        // type, gets "（整租）".
                        if ("1".equals(info.type)) {
                            info.name = info.name + "（分租）";
                        } else {
                            info.name = info.name + "（整租）";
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

    //获取房间列表
    private void getRoomList() {
        String url = MyUrl.romm_list_url;
        Map<String, String> params = new HashMap<>();
        params.put("houseId", housePosition.id);
        params.put("ownerId", MyStaticData.staff_owner_id);

        new MyHttpConn(mContext).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONArray data = json.optJSONArray("data");
                roomList.clear();
                // A "公共区域" entry with id "-1" always comes first. Two rooms from the server
                // therefore give a list of three, with the server rooms at indexes 1 and 2.
                TextInfo publicInfo = new TextInfo();
                publicInfo.id = "-1";
                publicInfo.name = "公共区域";
                roomList.add(publicInfo);
                if (data != null) {
                    int size = data.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject dataStr = data.optJSONObject(i);
                        TextInfo info = new TextInfo();
                        info.id = dataStr.optString("id");
                        info.name = dataStr.optString("name");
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

    /**
     * Receives the house id and the room id. The room id is an empty string when no room was
     * chosen.
     */
    public abstract void onClickAddr(String houseId, String roomId);

    /**
     * Only non-empty ids overwrite state, so an empty roomId leaves any earlier room selection in
     * place. No request is made, and the labels are refreshed from memory.
     */
    public void setContent(String villageId, String villageName, String houseId, String houseName, String roomId, String roomName) {//设置小区的ID
        if (!MyPublic.isEmpty(villageId)) {
            if (cityPosition == null) {
                cityPosition = new CityVillageInfo();
            }
            cityPosition.setVillageName(villageName);
            cityPosition.setId(villageId);
        }
        if (!MyPublic.isEmpty(houseId)) {
            if (housePosition == null) {
                housePosition = new TextInfo();
            }
            housePosition.id = houseId;
            housePosition.name = houseName;
        }
        if (!MyPublic.isEmpty(roomId)) {
            if (roomPosition == null) {
                roomPosition = new TextInfo();
            }
            roomPosition.id = roomId;
            roomPosition.name = roomName;
        }
        fillData();
    }

    /**
     * Like setContent but without a room. For type "1" it also fetches rooms and opens the room
     * dialog when the reply arrives, after fillData has already updated the labels.
     */
    public void selectRoom(String villageId, String villageName, String houseId, String houseName, String type) {//设置小区的ID
        if (!MyPublic.isEmpty(villageId)) {
            if (cityPosition == null) {
                cityPosition = new CityVillageInfo();
            }
            cityPosition.setVillageName(villageName);
            cityPosition.setId(villageId);
        }
        if (!MyPublic.isEmpty(houseId)) {
            if (housePosition == null) {
                housePosition = new TextInfo();
            }
            housePosition.id = houseId;
            housePosition.name = houseName;
            if ("1".equals(type)) {
                getRoomList();
            }
        }
        fillData();
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    //    清除重置数据
    public void clearData() {
        // Fresh empty objects replace the selections instead of null, and the labels return to
        // their prompts with the city line hidden.
        cityPosition = new CityVillageInfo();
        housePosition = new TextInfo();
        roomPosition = new TextInfo();

        cell_choice_address_house_text.setText("请选择房屋/房间");
        cell_choice_address_village_text.setText("请选择小区");
        cell_choice_address_city_text.setVisibility(View.GONE);
    }

    //不可点击
    public void setUnableClick() {
        cell_choice_address_city.setOnClickListener(null);
        cell_choice_address_house.setOnClickListener(null);
    }

    //获取到更多的地址
    public void setObtainAllAddress(ObtainAllAddress obtainAllAddress) {
        this.obtainAllAddress = obtainAllAddress;
    }

    public void setListAdd(boolean listAdd) {
        isListAdd = listAdd;
    }

    //关闭弹框
    public void dismissDialog() {
        // Closes all three dialogs through MyPublic.dialogDismiss.
        MyPublic.dialogDismiss(cityDialog);
        MyPublic.dialogDismiss(listDialog);
        MyPublic.dialogDismiss(listRoomDialog);
    }

    //获取到更多的地址
    public interface ObtainAllAddress {
        /**
         * Argument order: village name, village id, house name, house id, room name, room id. The
         * room values are empty strings when no room applies.
         */
        void obtainAllAddressListener(String cityName, String cityId, String houseName, String houseId, String roomName, String roomId);
    }
}
