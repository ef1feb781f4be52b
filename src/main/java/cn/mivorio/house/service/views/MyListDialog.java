/*
 * Shows a selectable list of TextInfo rows in a window sized to its row count. A tap passes the
 * row position to the subclass's onClickListItem and then dismisses the dialog. After the window
 * closes, dismiss notifies an optional ListDialog.ListDialogDismiss listener. setList and
 * notifiyData swap in new rows, and once the dialog exists they rebuild the adapter and resize the
 * window. addTextInfos builds a fixed two-entry list.
 */
package cn.mivorio.house.service.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.adapter.DialogTextAdapter;
import cn.mivorio.house.service.bean.TextInfo;

import com.galvonex.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class MyListDialog extends AlertDialog {

    private ListView dialog_list_view;
    private Context context;
    private DisplayMetrics metrics;
    private Resources resourse;
    private DialogTextAdapter adapter;
    private List<TextInfo> list;
    private ListDialog.ListDialogDismiss dialogDismiss;

    public MyListDialog(Context context) {
        super(context, R.style.mydialog);
        init(context);
    }

    protected MyListDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public MyListDialog(Context context, List<TextInfo> list){
        super(context, R.style.mydialog);
        this.list=list;
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        resourse=context.getResources();
        metrics=context.getResources().getDisplayMetrics();

        // This is the row height in pixels plus one extra pixel, used by setSizeMode.
        dpItem=DisplayUtil.dip2px(context,54)+1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreate=true;
        setContentView(R.layout.dialog_list);

        // setSizeMode reads list.size(), so a list must be given before the dialog is first shown.
        setSizeMode();

        initView();
    }

    /**
     * 初始化界面组件
     */
    private void initView() {
        dialog_list_view=(ListView) findViewById(R.id.dialog_list_view);
        dialog_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickListItem(position);
                dismiss();
            }
        });

        if(list!=null){
            adapter=new DialogTextAdapter(context,list);
            dialog_list_view.setAdapter(adapter);
        }
    }

    /**
     * 刷新数据
     * @param list
     */
    public void  notifiyData(List<TextInfo> list){
        setList(list);
    }

    private boolean isCreate=false;

    /**
     * Before onCreate this only stores the list for initView. Afterwards it builds a new adapter
     * and resizes the window, so passing the same list again still refreshes the rows.
     */
    public void setList(List<TextInfo> list) {
        this.list = list;

        if(isCreate==true){
            adapter=new DialogTextAdapter(context,list);
            dialog_list_view.setAdapter(adapter);

            setSizeMode();
        }
    }

    private int dpItem;
    private void setSizeMode() {
        int size=list.size();

        int paramHeight=metrics.heightPixels*3/5;//控制最大高度
        // The height is the rows plus a fixed 60 dp part: with dpItem 163 and dip2px(context,60)
        // returning 180, four rows give 652+180 = 832 px. It is capped at three fifths of the
        // screen height, 1152 px on a 1920 px screen, and the width is 7/11 of the screen.
        int dialogHeight=dpItem*size+ DisplayUtil.dip2px(context,60);//设置高度
        WindowManager.LayoutParams params=getWindow().getAttributes();
        params.width=metrics.widthPixels*7/11;
        params.height=Math.min(paramHeight,dialogHeight);
        getWindow().setAttributes(params);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener is optional and runs only after the window has been dismissed.
        if(dialogDismiss!=null){
            dialogDismiss.onDismiss();
        }
    }

    public abstract void onClickListItem(int id);


    public ListDialog.ListDialogDismiss getDialogDismiss() {
        return dialogDismiss;
    }

    public void setDialogDismiss(ListDialog.ListDialogDismiss dialogDismiss) {
        this.dialogDismiss = dialogDismiss;
    }

    private int temp=0;

    /**
     * 主备服务器
     * @return
     */
    public static List<TextInfo> addTextInfos(){
        // Ids "0" and "1" label the default server entry and the backup server entry, in that
        // order.
        List<TextInfo> list=new ArrayList<>();
        list.add(new TextInfo("0","默认服务器"));
        list.add(new TextInfo("1","备用服务器"));
        return list;
    }

    /**
     * 消失触发事件
     */
    public interface ListDialogDismiss {

        public void onDismiss();

    }
}
