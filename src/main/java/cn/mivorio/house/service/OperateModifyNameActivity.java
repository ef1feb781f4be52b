/*
 * Lets the user rename a device, either by typing or by building the name from an area grid and a
 * type grid. The name is sent over the shared socket connection, and the screen waits for a
 * changeName reply. The text field and both grids share selection state: choice1, choice2 and the
 * isChoiced flags record it, a text watcher drops it on ordinary edits, and isClickTwo lets a type
 * tap write the combined name without losing it. Save trims and checks the text, shows a wait
 * dialog and sends the request; the reply closes the screen with the new name as its result.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.adapter.TextButtonAdapter;
import cn.mivorio.house.service.bean.TextInfo;
import cn.mivorio.house.service.interfaces.SoceketToDataInterface;
import cn.mivorio.house.service.utils.KeyBoardUtils;
import cn.mivorio.house.service.utils.SocketDataManager;
import cn.mivorio.house.service.views.LinkWaitDialog;

import com.galvonex.views.NoScrollGirdView;
import com.galvonex.views.ToastView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改设备名称
 * 废弃
 */
@Deprecated
public class OperateModifyNameActivity extends BaseActivity {
    private Intent intent;
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_name, cell_title_sure;
    /**
     * The word placed into the title and into the empty-name toast.
     */
    private String operateName = "设备";

    private EditText operate_modify_name_edit;
    private ImageView operate_modify_name_clear;

    private View operate_modify_name_type;
    private NoScrollGirdView operate_modify_name_gird1, operate_modify_name_gird2;
    private TextButtonAdapter adapter1, adapter2;

    private List<TextInfo> infoList1, infoList2;

    private String device_name;
    private String content;
    /**
     * 0 shows the area and type picker; any other value hides it.
     */
    private int device_type;

    /**
     * Indexes of the selected area and type cells, with -1 meaning none; each is mirrored by
     * isChoiced on the matching TextInfo.
     */
    private int choice1, choice2;
    /**
     * Set just before a type cell writes the combined name, so that text change keeps both
     * selections. The watcher resets it to false after every change.
     */
    private boolean isClickTwo;
    //长连接
    private SocketDataManager socketDat;

    //等待对话框
    private LinkWaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_modify_name);
        intent = getIntent();
        device_type = intent.getIntExtra("device_type", 0);
        device_name = intent.getStringExtra("device_name");
        //当点击2的时候，不需要更改文字
        isClickTwo = false;
        //长连接
        socketDat = SocketDataManager.getInstance();
        //等待框
        waitDialog = new LinkWaitDialog(this) {
            @Override
            public void keyDismiss() {

            }
        };
        // These must be -1 before initView runs. Its setText fires the watcher, and clear1 and
        // clear2 only avoid reading the still-null lists because the index test fails first on -1;
        // the default 0 would pass it.
        choice1 = -1;
        choice2 = -1;
        //初始化标题
        initTitle();
        initView();
        //初始化适配器
        initAdapter();

        //长连接
        socketDevice();
    }

    /**
     * 标题信息
     */
    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

        cell_title_name.setText("设定" + operateName + "名称");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        cell_title_sure.setVisibility(View.VISIBLE);
        cell_title_sure.setText("保存");
        cell_title_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyBoard();
                modifyDeviceName();
            }
        });
    }

    private void initView() {
        //编辑的文本框
        operate_modify_name_edit = (EditText) findViewById(R.id.operate_modify_name_edit);
        operate_modify_name_clear = (ImageView) findViewById(R.id.operate_modify_name_clear);
        operate_modify_name_type = findViewById(R.id.operate_modify_name_type);



        operate_modify_name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if ("".equals(operate_modify_name_edit.getText().toString().trim())) {
                    operate_modify_name_clear.setVisibility(View.GONE);
                } else {
                    operate_modify_name_clear.setVisibility(View.VISIBLE);
                }
                // Any text change not caused by a type-cell tap drops both selections, so typed or
                // cleared text never keeps an old highlight.
                if (!isClickTwo) {
                    if (choice1 > -1) {
                        clear1();
                    }
                    if(choice2>-1){
                        clear2();
                    }
                }
                isClickTwo = false;
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        operate_modify_name_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                operate_modify_name_edit.setText("");
            }
        });
        //选择区域的根布局
        if (device_type == 0) {
            operate_modify_name_type.setVisibility(View.VISIBLE);
        } else {
            operate_modify_name_type.setVisibility(View.GONE);
        }
        // Runs with no selection yet, so the prefilled name clears nothing and only sets the clear
        // icon's visibility.
        operate_modify_name_edit.setText(device_name);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        operate_modify_name_gird1 = (NoScrollGirdView) findViewById(R.id.operate_modify_name_gird1);
        operate_modify_name_gird2 = (NoScrollGirdView) findViewById(R.id.operate_modify_name_gird2);
        infoList1 = new ArrayList<TextInfo>();
        infoList2 = new ArrayList<TextInfo>();
        // Fixed lists of four areas and five types; the name of each cell is the text a tap writes
        // into the field.
        infoList1.add(new TextInfo("0", "客厅", 0));
        infoList1.add(new TextInfo("1", "厨房", 0));
        infoList1.add(new TextInfo("2", "卫生间", 0));
        infoList1.add(new TextInfo("3", "卧室", 0));
        infoList2.add(new TextInfo("0", "电", 0));
        infoList2.add(new TextInfo("1", "冷水", 0));
        infoList2.add(new TextInfo("2", "热水", 0));
        infoList2.add(new TextInfo("3", "洗衣机",  0));
        infoList2.add(new TextInfo("4", "燃气",  0));
        adapter1 = new TextButtonAdapter(this, infoList1);
        adapter2 = new TextButtonAdapter(this, infoList2);
        operate_modify_name_gird1.setAdapter(adapter1);
        operate_modify_name_gird2.setAdapter(adapter2);
        operate_modify_name_gird1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                closeKeyBoard();
                TextInfo info = infoList1.get(i);
                // setText runs the watcher first, which clears any earlier area and type. choice1
                // is assigned only afterwards so the watcher cannot wipe the new choice, and the
                // following clear1 finds nothing left to clear.
                operate_modify_name_edit.setText(info.name);
                //清除已选项
                clear1();
                choice1 = i;
                clear2();
                info.isChoiced = 1;
                adapter1.notifyDataSetChanged();
            }
        });
        operate_modify_name_gird2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                closeKeyBoard();
                // A type needs an area first, because the field text is built from
                // infoList1.get(choice1).
                if(choice1<0){
                    ToastView.setToasd(mContext,"请先选择区域");
                }else{
                    isClickTwo = true;
                    clear2();
                    TextInfo info = infoList2.get(i);
                    // For area 客厅 and type 电, the field becomes 客厅, two spaces, then 电.
                    operate_modify_name_edit.setText(infoList1.get(choice1).name+"  "+info.name);
                    choice2 = i;
                    info.isChoiced = 1;
                    adapter2.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 清除选中
     */
    private void clear1() {
        // Bounds-checked unmark of the area cell. It tolerates a missing adapter and returns
        // choice1 to -1.
        if (choice1 >= 0&&choice1<infoList1.size()) {
            infoList1.get(choice1).isChoiced = 0;
            if (adapter1 != null) {
                adapter1.notifyDataSetChanged();
            }
            choice1 = -1;
        }
    }

    /**
     * 清除选中
     */
    private void clear2() {
        // Same as clear1, for the type grid.
        if (choice2 >= 0&&choice2<infoList2.size()) {
            infoList2.get(choice2).isChoiced = 0;
            if (adapter2 != null) {
                adapter2.notifyDataSetChanged();
            }
            choice2 = -1;
        }
    }

    /**
     * 关闭键盘
     */
    private void closeKeyBoard() {
        KeyBoardUtils.closeKeybord(operate_modify_name_edit, mContext);
    }



    /**
     * 设备返回数据
     */
    private void socketDevice() {
        // Registers this screen's handler on the shared SocketDataManager instance. Only
        // responseSendData acts, and only its type field is checked.
        socketDat.setSoceketToDataInterface(new SoceketToDataInterface() {

            @Override
            public void responseData(int temp, String headJson) {

            }
            @Override
            public void responseSendData(int temp, String headJson) {
                JSONObject json = null;
                try {
                    // An unparseable reply leaves json null and is ignored, so the wait dialog
                    // stays up.
                    json = new JSONObject(headJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    String type = json.optString("type");
                    if ("changeName".equals(type)) {
                        if (waitDialog.isShowing()) {
                            waitDialog.dismiss();
                        }
                        // Returns the saved text under device_content with result code 10576.
                        // content is the value captured when Save was tapped.
                        Intent intentY = new Intent();
                        intentY.putExtra("device_content", content);
                        setResult(10576, intentY);
                        finish();
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
            }
        });
    }

    /**
     * 修改设备名称
     */
    private void modifyDeviceName() {
        //设备名称
        content = operate_modify_name_edit.getText().toString().trim();
        // The text is trimmed before the check, so a whitespace-only name is refused with a toast
        // and nothing is sent.
        if("".equals(content)){
            ToastView.setToasd(mContext,"请输入"+operateName+"名称");
        }else{
            waitDialog.show();
            // The wait dialog stays up until a changeName reply arrives, since its keyDismiss
            // override does nothing.
            socketDat.modifyDeviceName(null, content);
        }
    }
}
