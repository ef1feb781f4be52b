/*
 * Collects a house's location, village, building/unit/room text, rental type and room names, posts
 * them to the server and hands the saved result back as a HouseInfo. Each resume reloads the
 * owner's counties and their villages into cityList, addrList and areaMap, then rebuilds the
 * pickers from them. The city and area taps choose from those lists, or fall back to the free
 * address picker and a free-text village dialog. The chosen ids and names live in shared fields
 * that addHouse reads to build the request. sendData posts the house, addHouseRoom then posts the
 * rooms when the type is split, and finishMineActiviy closes the screen with the filled info.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.adapter.RoomTextAdapter;
import cn.mivorio.house.service.bean.CityInfo;
import cn.mivorio.house.service.bean.HouseInfo;
import cn.mivorio.house.service.bean.RoomInfo;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.views.ListAddDialog;
import cn.mivorio.house.service.views.MyEditDialog;
import cn.mivorio.house.service.views.MyPromptDialog;

import com.google.gson.Gson;
import com.galvonex.myaddress.UIAddressView;
import com.galvonex.views.NoScrollListview;
import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainHouseAddActivity extends BaseActivity {

    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;

    private TextView main_house_add_city;
    private TextView main_house_add_area;
    private EditText main_house_add_lou;
    private EditText main_house_add_remark;
    private View main_house_add_part;
    private View main_house_add_toget;
    private ImageView main_house_add_part_radio;
    private ImageView main_house_add_toget_radio;
    private View main_house_add_room;
    private View main_house_add_room_add;
    private NoScrollListview main_house_add_room_list;

    /**
     * Rental type sent as "type": 1 is split (分租, the room section is shown) and 0 is whole (整租,
     * the room section is hidden); it starts at 1.
     */
    private int way_temp = 1;
    /**
     * Read from the launching intent with a default of 0; only the value 1 switches the title to
     * the edit text, and any other value shows the add title.
     */
    private int entry_temp = 0;

    private UIAddressView addressView;

    private ListAddDialog addrDialog;
    private ListAddDialog areaDialog;
    private MyEditDialog editDialog;

    private MyEditDialog roomDialog;
    private RoomTextAdapter roomAdapter;

    /**
     * Ids of the chosen province, city and county; dir_id is the county, and 0 means no county has
     * been chosen yet, which the area tap and addHouse both check.
     */
    private int pro_id;
    private int dir_id;
    private int city_id;

    private String pro_name;
    private String city_name;
    private String dir_name;
    /**
     * Server id of an existing village picked from the list; it is null when the user typed a new
     * name or switched to another county.
     */
    private String village_id;


    /**
     * County id as a string, used as the key into areaMap; it is kept equal to "" + dir_id
     * whenever a county is picked.
     */
    private String countyId;
    private String villageName;

    /**
     * Room names added through roomDialog; they are sent only when way_temp is 1.
     */
    private List<RoomInfo> roomLists;

    /**
     * cityList and addrList are filled in the same order, so position i in addrDialog indexes
     * cityList for the full location of that county.
     */
    private List<CityInfo> cityList;
    /**
     * Maps a county id string to that county's villages; a county with no villages maps to an
     * empty list.
     */
    private Map<String, List<TextInfo>> areaMap;
    private List<TextInfo> addrList;

    private String house_id;
    private Gson gson;
    private Intent intent;

    /**
     * Accumulates what was sent and the ids the server returns; a non-empty id marks the house as
     * already created, which changes what Save does next.
     */
    private HouseInfo info = new HouseInfo();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_house_add);

        intent = getIntent();
        entry_temp = intent.getIntExtra("entry_temp", 0);

        house_id = intent.getStringExtra("house_id");

        gson = new Gson();
        addrList = new ArrayList<>();
        cityList = new ArrayList<CityInfo>();
        areaMap = new HashMap<String, List<TextInfo>>();

        roomLists = new ArrayList<>();

        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running selectCity on every resume reloads the counties and rebuilds the dialogs each
        // time the screen comes back into view.
        selectCity();
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

        cell_title_sure.setVisibility(View.VISIBLE);
        if (entry_temp == 1) {
            cell_title_name.setText("编辑房屋");
        }else {
            cell_title_name.setText("添加房屋");
        }
        cell_title_sure.setText("保存");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        cell_title_sure.setOnClickListener(onclick);
    }


    private void initView() {

        main_house_add_city = (TextView) findViewById(R.id.main_house_add_city);
        main_house_add_area = (TextView) findViewById(R.id.main_house_add_area);
        main_house_add_lou = (EditText) findViewById(R.id.main_house_add_lou);
        main_house_add_remark = (EditText) findViewById(R.id.main_house_add_remark);

        main_house_add_toget = findViewById(R.id.main_house_add_toget);
        main_house_add_part = findViewById(R.id.main_house_add_part);
        main_house_add_toget_radio = (ImageView) findViewById(R.id.main_house_add_toget_radio);
        main_house_add_part_radio = (ImageView) findViewById(R.id.main_house_add_part_radio);

        main_house_add_room = findViewById(R.id.main_house_add_room);
        main_house_add_room_add = findViewById(R.id.main_house_add_room_add);
        main_house_add_room_list = (NoScrollListview) findViewById(R.id.main_house_add_room_list);

        main_house_add_city.setOnClickListener(onclick);
        main_house_add_area.setOnClickListener(onclick);

        main_house_add_toget.setOnClickListener(onclick);
        main_house_add_part.setOnClickListener(onclick);

        main_house_add_room_add.setOnClickListener(onclick);

        // Requesting focus on the city label keeps the initial focus off the two EditTexts.
        main_house_add_city.setFocusable(true);
        main_house_add_city.setFocusableInTouchMode(true);
        main_house_add_city.requestFocus();
    }

    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.main_house_add_city:
                    // With no preloaded counties the free address picker opens; otherwise the
                    // known-county list opens, and its sure button leads to the same picker. Both
                    // objects stay null until the first county load succeeds, so taps before then
                    // do nothing.
                    if (addrList.size() == 0) {
                        if (addressView != null) {
                            addressView.showPopup();
                        }
                    } else {
                        if (addrDialog != null) {
                            addrDialog.show();
                        }
                    }
                    break;
                case R.id.main_house_add_area:
                    // If the chosen county has no known villages, the user has to type a new
                    // village name, which needs a county first (dir_id not 0); otherwise the
                    // village list for countyId is shown.
                    if (countyId == null || "".equals(countyId) || !areaMap.containsKey(countyId) || areaMap.get(countyId).size() == 0) {

                        if (dir_id == 0) {
                            ToastView.setToasd(MainHouseAddActivity.this, "请选择所在城市");
                        } else if (editDialog != null) {
                            editDialog.show();
                        }

                    } else {
                        showAreaDialog();
                    }
                    break;

                case R.id.main_house_add_part:

                    // Tapping the option that is already selected changes nothing.
                    if (way_temp != 1) {
                        way_temp = 1;
                        main_house_add_part_radio.setImageResource(R.mipmap.selected);
                        main_house_add_toget_radio.setImageResource(R.mipmap.selectno);
                        main_house_add_room.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.main_house_add_toget:
                    if (way_temp != 0) {
                        way_temp = 0;
                        main_house_add_toget_radio.setImageResource(R.mipmap.selected);
                        main_house_add_part_radio.setImageResource(R.mipmap.selectno);
                        main_house_add_room.setVisibility(View.GONE);
                    }
                    break;
                case R.id.main_house_add_room_add:

                    // The text is cleared so the previous room name does not appear in the next
                    // entry.
                    if (roomDialog != null) {
                        roomDialog.setContentText("");
                        roomDialog.show();
                    }

                    break;
                case R.id.cell_title_sure:
                    addHouse();
                    break;
            }
        }
    };


    /**
     * Called after each county load, so every dialog is built again over the freshly filled lists;
     * addrDialog shares the addrList instance that selectCity clears and refills.
     */
    private void initDialog() {
        addressView = new UIAddressView(MainHouseAddActivity.this) {
            @Override
            public void successData(int pro_id, int city_id, int dir_id, String name_pro, String name_city, String name_dir) {
                // Choosing the same county again keeps the current village. A different county
                // clears the village id and name and resets the village label.
                if (dir_id != MainHouseAddActivity.this.dir_id) {

                    MainHouseAddActivity.this.pro_id = pro_id;
                    MainHouseAddActivity.this.dir_id = dir_id;
                    MainHouseAddActivity.this.city_id = city_id;

                    pro_name = name_pro;
                    city_name = name_city;
                    dir_name = name_dir;

                    countyId = "" + dir_id;

                    main_house_add_city.setText(name_pro + name_city + name_dir);
                    main_house_add_area.setText("点击选择");

                    village_id = null;
                    villageName = null;
                }
            }
        };
        // The item position comes from addrList, but the same position in cityList gives the
        // matching province, city and county.
        addrDialog = new ListAddDialog(MainHouseAddActivity.this, addrList) {
            @Override
            public void onClickSure() {
                addressView.showPopup();
            }

            @Override
            public void onClickItem(int position) {
                CityInfo cityInfo = cityList.get(position);
                main_house_add_city.setText(addrList.get(position).name);
                main_house_add_area.setText("点击选择");

                pro_id = cityInfo.getProvinceId();
                pro_name = cityInfo.getProvinceName();

                city_id = cityInfo.getCityId();
                city_name = cityInfo.getCityName();

                dir_id = cityInfo.getCountyId();
                dir_name = cityInfo.getCountyName();

                // Updated so that the next area tap looks up this county's villages in areaMap.
                countyId = "" + dir_id;

                village_id = null;
                villageName = null;
            }
        };

        editDialog = new MyEditDialog(this, "添加新小区", "请输入小区名称") {
            @Override
            public void onClickSure(String content) {
                // Clearing village_id makes addHouse send the full location and this typed name
                // instead of a village id.
                village_id = null;
                villageName = content;
                main_house_add_area.setText(content);
            }
        };

        // Each confirm appends a RoomInfo holding only a name; an equal name is added again as a
        // separate room.
        roomDialog = new MyEditDialog(this, "添加房间", "请输入房间名称") {
            @Override
            public void onClickSure(String content) {
                RoomInfo roomInfo = new RoomInfo();
                roomInfo.setName(content);
                roomLists.add(roomInfo);
                initRoomAdapter();
            }
        };
    }


    /**
     * The adapter is created once over roomLists, and later calls only notify it, so it must keep
     * seeing the same list instance.
     */
    private void initRoomAdapter() {
        if (roomAdapter == null) {
            roomAdapter = new RoomTextAdapter(mContext, roomLists);
            main_house_add_room_list.setAdapter(roomAdapter);
        } else {
            roomAdapter.notifyDataSetChanged();
        }
    }

    private void showAreaDialog() {
        if (countyId == null || "".equals(countyId)) {
            countyId = "0";
        }
        // A new dialog is built on every call, so it always lists the villages of the current
        // countyId; its sure button opens the free-text village dialog.
        areaDialog = new ListAddDialog(MainHouseAddActivity.this, areaMap.get(countyId), "+添加新小区") {
            @Override
            public void onClickSure() {
                editDialog.show();
            }

            @Override
            public void onClickItem(int position) {
                TextInfo textInfo = areaMap.get(countyId).get(position);
                village_id = textInfo.id;
                villageName = textInfo.name;
                main_house_add_area.setText(textInfo.name);
            }
        };
        areaDialog.show();
    }


    /**
     * Checks run in this order: building text, then an already created house, then the village or
     * location; the first failing check shows a toast and stops.
     */
    private void addHouse() {
        String houseContent = main_house_add_lou.getText().toString().trim();
        String remark = main_house_add_remark.getText().toString().trim();

        if ("".equals(houseContent)) {
            ToastView.setToasd(MainHouseAddActivity.this, "请输入楼/单元/房号");
        } else if (info.getId() != null && !"".equals(info.getId())) {
            // The house was created and only its rooms failed, so only the rooms are sent again.
            addHouseRoom(info.getId());
        } else {

            Map<String, String> params = new HashMap<>();

            // A picked village is sent by id alone; without one, a county and a village name are
            // both required, and the full province, city and county ids and names go with the
            // name.
            if (village_id != null && !"".equals(village_id)) {
                params.put("villageId", village_id);
                info.setVillageId(village_id);
            } else {
                if (dir_id == 0) {
                    ToastView.setToasd(MainHouseAddActivity.this, "请先选择所在城市");
                    return;
                }
                if (villageName == null || "".equals(villageName)) {
                    ToastView.setToasd(MainHouseAddActivity.this, "请选择小区");
                    return;
                }
                params.put("countyId", "" + dir_id);
                params.put("countyName", dir_name);
                params.put("cityId", "" + city_id);
                params.put("cityName", city_name);
                params.put("provinceId", "" + pro_id);
                params.put("provinceName", pro_name);

                params.put("villageName", villageName);
            }

            // info keeps the whole location even when the request only carries the village id.
            info.setVillageName(villageName);
            info.setProvinceId("" + pro_id);
            info.setProvinceName(pro_name);
            info.setCityId("" + city_id);
            info.setCityName(city_name);
            info.setCountyId("" + dir_id);
            info.setCountyName(dir_name);

            // way_temp goes out as the type, and the shown name gets a suffix; for example
            // "3-1-201" with way_temp 0 becomes "3-1-201（整租）", and with 1 it becomes
            // "3-1-201（分租）".
            params.put("type", "" + way_temp);
            params.put("name", houseContent);
            params.put("remark", remark);
            info.setType("" + way_temp);
            if (way_temp == 0) {
                info.setName(houseContent + "（整租）");
                info.setHouseName(houseContent + "（整租）");
            } else if (way_temp == 1) {
                info.setName(houseContent + "（分租）");
                info.setHouseName(houseContent + "（分租）");
            }
            String url = MyUrl.add_house_url;

            // sendData adds ownerId to these params before posting.
            sendData(url, params);

        }
    }


    private void sendPromptDialog(final String url, final Map<String, String> params) {
        String myTitle;
        String myContent;

        if (way_temp == 0) {
            myTitle = "您修改了房屋租赁方式：“分租”变更为“整租”";
            myContent = "变更后：\n该房屋下的所有房间信息将被删除；\n当前各房间入住房客将变更为“未入住”房客；";
        } else {
            myTitle = "您修改了房屋租赁方式：“整租”变更为“分租”";
            myContent = "变更后：\n该房屋可添加多个房间，并进行分别管理；\n当前入住房客将变更为“未入住”房客；";
        }
        MyPromptDialog mDialog = new MyPromptDialog(MainHouseAddActivity.this, myTitle, myContent) {
            @Override
            public void onClickSure() {
                sendData(url, params);
            }
        };
        mDialog.setContentColor(getResources().getColor(R.color.main_color));

        mDialog.show();
    }


    private void sendData(final String url, Map<String, String> params) {
        // Every post through this method carries the owner id from MyStaticData.
        params.put("ownerId", MyStaticData.staff_owner_id);

        new MyHttpConn(MainHouseAddActivity.this).postData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject data) {

                // The response's data object gives the new house id and its village id; a village
                // created from a typed name gets its id here.
                JSONObject dataJso = data.optJSONObject("data");

                String id = dataJso.optString("id");
                info.setId(id);
                info.setVillageId(dataJso.optString("villageId"));

                // Rooms are posted only for a split house with at least one room; otherwise the
                // screen finishes right after the house is saved.
                if (way_temp == 1) {
                    int lent = roomLists.size();
                    if (lent > 0) {
                        addHouseRoom(id);
                    } else {
                        finishMineActiviy();
                    }
                } else {
                    finishMineActiviy();
                }

            }

            @Override
            public void error(String msg, int code) {
            }
        });
    }


    /**
     * Loads the owner's counties, each with its village list, and rebuilds all lookup lists from
     * the response.
     */
    private void selectCity() {
        String url = MyUrl.select_city_url;

        Map<String, String> params = new HashMap<>();
        params.put("ownerId", MyStaticData.staff_owner_id);

        new MyHttpConn(MainHouseAddActivity.this, false).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject data) {
                JSONArray countys = data.optJSONArray("data");
                // called on every resume, so drop the entries of the previous load
                cityList.clear();
                addrList.clear();
                int size = countys.length();
                for (int i = 0; i < size; i++) {
                    JSONObject countyJson = countys.optJSONObject(i);
                    CityInfo cityInfo = gson.fromJson(countyJson.toString(), CityInfo.class);
                    cityList.add(cityInfo);

                    // The label is city plus county; when the city name is "市辖区", province plus
                    // county is used instead, for example province P, city "市辖区", county C gives
                    // "PC".
                    String county_name = cityInfo.getCityName() + cityInfo.getCountyName();
                    if ("市辖区".equals(cityInfo.getCityName())) {
                        county_name = cityInfo.getProvinceName() + cityInfo.getCountyName();
                    }
                    addrList.add(new TextInfo("" + cityInfo.getCountyId(), county_name));

                    List<TextInfo> textInfos = new ArrayList<TextInfo>();

                    JSONArray villages = countyJson.optJSONArray("villageList");
                    // A county without a villageList still gets an empty entry, so the area tap
                    // falls back to the free-text village dialog.
                    if (villages != null) {

                        int villSize = villages.length();
                        for (int j = 0; j < villSize; j++) {
                            JSONObject villJson = villages.optJSONObject(j);
                            String id = villJson.optString("id");
                            String name = villJson.optString("name");

                            textInfos.add(new TextInfo(id, name));
                        }
                    }

                    // The key is the county id as a string, the same form that countyId holds.
                    areaMap.put("" + cityInfo.getCountyId(), textInfos);
                }

                // The dialogs are built only after a successful load, so they stay null if it
                // never succeeds.
                initDialog();

            }

            @Override
            public void error(String msg, int code) {
            }
        });
    }

    private void fillData() {
        countyId = info.getCountyId();
        dir_name = info.getCountyName();
        dir_id = MyPublic.stringToInt(info.getCountyId());
        city_id = MyPublic.stringToInt(info.getCityId());
        city_name = info.getCityName();
        pro_id = MyPublic.stringToInt(info.getProvinceId());
        pro_name = info.getProvinceName();
        village_id = info.getVillageId();


        main_house_add_city.setText(info.getProvinceName() + info.getCityName() + info.getCountyName());
        main_house_add_area.setText(info.getVillageName());
        main_house_add_lou.setText(info.getName());

        if (way_temp == 0) {
            main_house_add_toget_radio.setImageResource(R.mipmap.selected);
            main_house_add_part_radio.setImageResource(R.mipmap.selectno);
        } else {
            main_house_add_part_radio.setImageResource(R.mipmap.selected);
            main_house_add_toget_radio.setImageResource(R.mipmap.selectno);
        }
        main_house_add_remark.setText(info.getRemark());

        roomLists = info.getRoomList();
        initRoomAdapter();
    }


    /**
     * Posts all room names under indexed keys; for example rooms A and B give roomList[0].name=A
     * and roomList[1].name=B, plus the house id and ownerId.
     */
    private void addHouseRoom(String house_id) {
        String url = MyUrl.houses_room_add_url;

        int lent;
        Map<String, String> params = new HashMap<String, String>();
        lent = roomLists.size();

        params.put("id", house_id);
        for (int i = 0; i < lent; i++) {
            RoomInfo roomInfo = roomLists.get(i);
            params.put("roomList[" + i + "].name", roomInfo.getName());
        }
        params.put("ownerId", MyStaticData.staff_owner_id);
        new MyHttpConn(mContext).postData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject data) {
                // The screen closes only after the rooms are saved; until then info keeps its id,
                // so pressing Save again resends only the rooms.
                finishMineActiviy();
            }

            @Override
            public void error(String msg, int code) {
            }
        });
    }


    /**
     * Returns info under the "house_info" extra with result code 10089, then closes through the
     * base class.
     */
    private void finishMineActiviy() {
        Intent intentR = new Intent();
        intentR.putExtra("house_info", info);

        setResult(10089, intentR);
        finishActivity();
    }
}
