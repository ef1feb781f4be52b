/*
 * Shows a list of TextInfo rows above a bottom text button, in a window sized to fit its rows.
 * Subclasses supply onClickItem, which gets the tapped row's position, and onClickSure for the
 * bottom button; either click then dismisses the dialog. The list can come from a constructor or
 * from setList later. Once the dialog exists, setList rebuilds the adapter and resizes the window.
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
import android.widget.TextView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.adapter.DialogTextAdapter;
import cn.mivorio.house.service.bean.TextInfo;

import com.galvonex.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAddDialog extends AlertDialog {

    private ListView dialog_list_add_view;
    private Context context;
    private DisplayMetrics metrics;
    private Resources resourse;
    private TextView dialog_list_add_text;
    private DialogTextAdapter adapter;
    private List<TextInfo> list;
    private int temp=0;
    private String bottomButton;

    public ListAddDialog(Context context) {
        super(context,R.style.mydialog);
        init(context);
    }

    protected ListAddDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public ListAddDialog(Context context, String bottomButton){
        super(context,R.style.mydialog);
        this.bottomButton=bottomButton;
        init(context);
    }

    public ListAddDialog(Context context, List<TextInfo> list){
        super(context,R.style.mydialog);
        this.list=list;
        init(context);
    }

    public ListAddDialog(Context context, List<TextInfo> list, String bottomButton){
        super(context,R.style.mydialog);
        this.list=list;
        this.bottomButton=bottomButton;
        init(context);
    }


    private void init(Context context) {
        this.context=context;
        resourse=context.getResources();
        metrics=context.getResources().getDisplayMetrics();

        // These are the row height and the bottom-button height in pixels, computed once here and
        // read by setSizeMode; each row gets one extra pixel.
        dpItem= DisplayUtil.dip2px(context,54)+1;
        dpBottom=DisplayUtil.dip2px(context,48);

        // A missing list becomes an empty one, so setSizeMode can still size a dialog with no
        // rows.
        if(list==null){
            list=new ArrayList<>();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_list_add);

        // The window size is set only on the first onCreate; later sizes come from setList.
        if(isCread == false) {
            setSizeMode();
            isCread=true;
        }

        initView();

    }

    /**
     * 组件初始化
     */
    private void initView() {
        dialog_list_add_text=(TextView) findViewById(R.id.dialog_list_add_text);
        dialog_list_add_view=(ListView) findViewById(R.id.dialog_list_add_view);

        dialog_list_add_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickItem(position);
                dismiss();
            }
        });

        if(list!=null){
            adapter=new DialogTextAdapter(context,list);
            dialog_list_add_view.setAdapter(adapter);
        }

        dialog_list_add_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSure();
                dismiss();
            }
        });

        // Without a non-empty label the button keeps the text given by the layout.
        if(bottomButton!=null && !"".equals(bottomButton)){
            dialog_list_add_text.setText(bottomButton);
        }
    }

    /**
     * This flag is raised after the first onCreate, and setList uses it to tell whether the views
     * and window already exist.
     */
    private boolean isCread=false;

    /**
     * Before onCreate this only stores the list. After onCreate it shows the new list and resizes
     * the window. The list must not be null.
     */
    public void setList(List<TextInfo> list) {
        this.list = list;

        if(isCread){
            adapter=new DialogTextAdapter(context,list);
            dialog_list_add_view.setAdapter(adapter);
            setSizeMode();
        }
    }

    private int dpItem,dpBottom;

    private void setSizeMode(){
        int size=list.size();

        int paramHeight=metrics.heightPixels*4/5;//控最大高度
        // The height is the rows plus the bottom button plus size+3 px. With dpItem 163, dpBottom
        // 144 and three rows this is 489+144+6 = 639 px. It is capped at four fifths of the screen
        // height, which is 1536 px on a 1920 px screen.
        int dialogHeight=dpItem*size+dpBottom+(size+3);//设置高度
        WindowManager.LayoutParams params=getWindow().getAttributes();
        params.width=metrics.widthPixels*9/11;
        params.height=Math.min(paramHeight,dialogHeight);
        getWindow().setAttributes(params);
    }

    public abstract void onClickItem(int id);
    public abstract void onClickSure();
}
