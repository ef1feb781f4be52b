/*
 * Shows a titled text-input dialog with one confirm button and no cancel button, and touches
 * outside it do not close it. The title, hint and preset text come from the constructors or
 * setContentText, and initView applies them after the layout is set. Confirm dismisses the dialog
 * and then hands the trimmed input to the subclass's onClickSure. If the input is empty it shows a
 * toast and the dialog stays open. Callers can raise the keyboard with openKeybord, and dismiss
 * closes it again.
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

public abstract class MyEditUnclickDialog extends Dialog {

    private TextView dialog_edit_unclick_title, dialog_edit_unclick_button;
    private EditText dialog_edit_unclick_content;
    private Context context;
    private Resources resourse;
    private DisplayMetrics metrics;
    private String title, hintStr;
    private String content;
    private View dialog_edit_unclick_main;

    public MyEditUnclickDialog(Context context) {
        super(context, R.style.mydialog);
        init(context);
    }

    protected MyEditUnclickDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    //构造方法
    public MyEditUnclickDialog(Context context, String title) {
        super(context, R.style.mydialog);
        this.title = title;
        init(context);
    }

    //构造方法
    public MyEditUnclickDialog(Context context, String title, String hintStr) {
        super(context, R.style.mydialog);
        this.title = title;
        this.hintStr = hintStr;
        init(context);
    }

    /**
     * 初始化数据
     * @param content
     */
    public MyEditUnclickDialog(Context context, String title, String hintStr, String content) {
        super(context, R.style.mydialog);
        this.title = title;
        this.hintStr = hintStr;
        this.content = content;
        init(context);
    }

    /**
     * 初始化组件对象
     * @param context
     */
    private void init(Context context) {
        this.context = context;
        resourse = context.getResources();
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is called before super.onCreate and setContentView because requestWindowFeature
        // must come before content is added to the window. The window gets 9/11 of the screen
        // width and wraps its height.
        setSizeMode();
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_edit_unclick);

        // The flag is set once the layout is in place but before initView looks up the field, so
        // setContentText still checks the field for null.
        isCreaded = true;

        initView();
    }

    /**
     * 界面组件初始化
     */
    private void initView() {
        dialog_edit_unclick_main = findViewById(R.id.dialog_edit_unclick_main);
        dialog_edit_unclick_title = (TextView) findViewById(R.id.dialog_edit_unclick_title);
        dialog_edit_unclick_content = (EditText) findViewById(R.id.dialog_edit_unclick_content);
        dialog_edit_unclick_button = (TextView) findViewById(R.id.dialog_edit_unclick_button);

        if (hintStr != null && !"".equals(hintStr)) {
            dialog_edit_unclick_content.setHint(hintStr);
        }

        if (title != null && !"".equals(title)) {
            dialog_edit_unclick_title.setText(title);
        }

        // Preset text from the four-argument constructor or from an early setContentText is
        // written here; null or empty text keeps the layout's text.
        if (content != null && !"".equals(content)) {
            dialog_edit_unclick_content.setText(content);
        }

        dialog_edit_unclick_button.setOnClickListener(onclick);
        dialog_edit_unclick_content.setOnClickListener(onclick);

        // The root view of the layout gets FrameLayout params with the same 9/11 screen width as
        // the window.
        dialog_edit_unclick_main.setLayoutParams(new FrameLayout.LayoutParams(metrics.widthPixels*9/11,LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void dismiss() {
        KeyBoardUtils.closeKeybord(dialog_edit_unclick_content, context);
        super.dismiss();
    }

    private void setSizeMode() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = metrics.widthPixels * 9 / 11;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the input field and the confirm button use this listener. Tapping the field
            // focuses it and opens the keyboard.
            switch (view.getId()) {
                case R.id.dialog_edit_unclick_content:
                    dialog_edit_unclick_content.requestFocus();
                    dialog_edit_unclick_content.setFocusable(true);
                    KeyBoardUtils.openKeybord(dialog_edit_unclick_content, context);
                    break;
                case R.id.dialog_edit_unclick_button:
                    // The input is trimmed before the check, so "  12 " is passed on as "12" and
                    // input of only spaces counts as empty.
                    String content = dialog_edit_unclick_content.getText().toString().trim();
                    if ("".equals(content)) {
                        ToastView.setToasd(context, "请输入内容");
                    } else {
                        // The keyboard and window are closed before the subclass receives the
                        // text.
                        dismiss();
                        onClickSure(content);
                    }
                    break;
            }
        }
    };

    private boolean isCreaded = false;

    /**
     * 设置内容
     *
     * @param content
     */
    public void setContentText(String content) {
        // Before onCreate this only stores the text for initView; afterwards it also replaces the
        // field's current text.
        this.content = content;

        if (isCreaded && dialog_edit_unclick_content != null) {
            dialog_edit_unclick_content.setText(content);
        }
    }

    /**
     * 打开软键盘
     */
    public void openKeybord(){
        // The field is looked up in onCreate, so this is only meaningful after the dialog has
        // first been shown.
        KeyBoardUtils.openKeybord(dialog_edit_unclick_content,context);
    }

    public abstract void onClickSure(String content);

}
