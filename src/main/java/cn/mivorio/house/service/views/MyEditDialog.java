/*
 * Shows a titled text-input dialog with cancel and confirm buttons. The title and hint come from
 * the constructors and any preset text from setContentText; initView applies them once the layout
 * exists. Confirm dismisses the dialog and then passes the trimmed input to the subclass's
 * onClickSure. If the input is empty it shows a toast and the dialog stays open. Every dismiss
 * first asks KeyBoardUtils to close the soft keyboard.
 */
package cn.mivorio.house.service.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.utils.KeyBoardUtils;

import com.galvonex.views.ToastView;

public abstract class MyEditDialog extends Dialog {

    private TextView dialog_edit_title,dialog_edit_cancel_button,dialog_edit_sure_button;
    private EditText dialog_edit_content;
    private Context context;
    private Resources resourse;
    private DisplayMetrics metrics;
    private String title,hintStr;
    private LinearLayout dialog_edit_main;
    private String content;

    public MyEditDialog(Context context) {
        super(context,R.style.mydialog);
        init(context);
    }

    protected MyEditDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }
    //构造方法
    public MyEditDialog(Context context,String title){
        super(context,R.style.mydialog);
        this.title=title;
        init(context);
    }
    //构造方法
    public MyEditDialog(Context context,String title,String hintStr){
        super(context,R.style.mydialog);
        this.title=title;
        this.hintStr=hintStr;
        init(context);
    }

    /**
     * 初始化组件
     * @param context
     */
    private void init(Context context) {
        this.context=context;
        resourse=context.getResources();
        metrics=context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is raised before the views exist, which is why setContentText also checks the
        // edit field for null.
        isCread=true;
        // This runs before super.onCreate and setContentView because requestWindowFeature must be
        // called before content is added to the window.
        setSizeMode();
        super.onCreate(savedInstanceState);

        setContentView( R.layout.dialog_edit);

        initView();
    }

    /**
     * 界面组件初始化
     */
    private void initView() {
        dialog_edit_main=(LinearLayout) findViewById(R.id.dialog_edit_main);
        dialog_edit_title=(TextView) findViewById(R.id.dialog_edit_title);
        dialog_edit_content=(EditText) findViewById(R.id.dialog_edit_content);
        dialog_edit_cancel_button=(TextView) findViewById(R.id.dialog_edit_cancel_button);
        dialog_edit_sure_button=(TextView) findViewById(R.id.dialog_edit_sure_button);

        // A null or empty hint, title or preset text leaves the layout's own value in place.
        if(hintStr!=null && !"".equals(hintStr)){
            dialog_edit_content.setHint(hintStr);
        }

        if(title!=null && !"".equals(title)){
            dialog_edit_title.setText(title);
        }
        if(content!=null && !"".equals(content)){
            dialog_edit_content.setText(content);
        }
        dialog_edit_cancel_button.setOnClickListener(onclick);
        dialog_edit_sure_button.setOnClickListener(onclick);
        dialog_edit_content.setOnClickListener(onclick);

        // The inner layout gets FrameLayout params with the same 9/11 screen width that
        // setSizeMode gives the window.
        dialog_edit_main.setLayoutParams(new FrameLayout.LayoutParams(metrics.widthPixels*9/11,LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void dismiss() {
        KeyBoardUtils.closeKeybord(dialog_edit_content,context);
        super.dismiss();
    }

    /**
     * 设置模式大小
     */
    private void setSizeMode() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params=getWindow().getAttributes();
        params.width=metrics.widthPixels*9/11;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    /**
     * 组件点击事件
     */
    private View.OnClickListener onclick=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks from the cancel button, the edit field and the confirm button all arrive here
            // and are told apart by view id.
            switch(view.getId()){
                case R.id.dialog_edit_cancel_button:
                    dismiss();
                    break;
                case R.id.dialog_edit_content:
                    dialog_edit_content.requestFocus();
                    dialog_edit_content.setFocusable(true);
                    KeyBoardUtils.openKeybord(dialog_edit_content,context);
                    break;
                case R.id.dialog_edit_sure_button:
                    // The input is trimmed, so text of spaces only counts as empty: "  ab " is
                    // passed on as "ab", while "   " only shows the toast.
                    String content=dialog_edit_content.getText().toString().trim();
                    if("".equals(content)){
                        ToastView.setToasd(context,"请输入内容");
                    }else{
                        // The dialog is dismissed, and closeKeybord is called, before onClickSure
                        // receives the text.
                        dismiss();
                        onClickSure(content);
                    }
                    break;
            }
        }
    };

    private boolean isCread=false;
    /**
     * 设置编辑内容
     * @param content
     */
    public void setContentText(String content){
        this.content=content;
        // Before onCreate the text is only stored for initView to apply; afterwards it replaces
        // the field's text at once.
        if(isCread && dialog_edit_content!=null){
            dialog_edit_content.setText(content);
        }
    }

    public abstract void onClickSure(String content);
}
