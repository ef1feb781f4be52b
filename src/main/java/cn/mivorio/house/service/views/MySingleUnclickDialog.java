/*
 * Shows a one-button dialog that taps outside cannot close, and whose back key also finishes the
 * hosting activity. When onCreate runs, it checks the shared MyStaticData.isDowning flag. If the
 * flag is set, the button becomes a grey label without a listener and the body text is not filled
 * in. Otherwise the content and optional color are applied, and the button calls the subclass's
 * onSureClick, which decides whether to dismiss.
 */
package cn.mivorio.house.service.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.utils.MyStaticData;

public abstract class MySingleUnclickDialog extends AlertDialog {

    private Resources resourse;
    private DisplayMetrics metrics;
    private int temp = 0;
    private Context context;
    private String title;
    private String content;
    private TextView dialog_prompt_single_title;
    private TextView dialog_prompt_single_content;
    private TextView dialog_prompt_single_button;
    private View dialog_prompt_single_bai;
    private boolean isClear = false;
    /**
     * Zero, the default, keeps the layout's text color.
     */
    private int contentColor;

    public MySingleUnclickDialog(Context context) {
        super(context, R.style.mydialog);
        init(context);
    }

    protected MySingleUnclickDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public MySingleUnclickDialog(Context context, String title, String content) {
        super(context, R.style.mydialog);
        this.title = title;
        this.content = content;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        resourse = context.getResources();
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSizeMode();
        // Taps outside the window do not close it; the back key is handled separately in
        // onKeyDown.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_prompt_single);
        initView();
    }

    private void initView() {
        dialog_prompt_single_title = (TextView) findViewById(R.id.dialog_prompt_single_title);
        dialog_prompt_single_content = (TextView) findViewById(R.id.dialog_prompt_single_content);
        dialog_prompt_single_button = (TextView) findViewById(R.id.dialog_prompt_single_button);
        dialog_prompt_single_bai = findViewById(R.id.dialog_prompt_single_bai);

        if (isClear) {
            dialog_prompt_single_bai.setVisibility(View.GONE);
        } else {
            dialog_prompt_single_bai.setVisibility(View.VISIBLE);
        }
        dialog_prompt_single_title.setText(title);
        // The download flag is read only once, here. If it changes later, the dialog does not
        // update unless setButtonNoClick is called.
        if (MyStaticData.isDowning) {
            setButtonNoClick();
        } else {
            dialog_prompt_single_content.setText(content);
            if (contentColor != 0) {
                dialog_prompt_single_content.setTextColor(contentColor);
            }
            dialog_prompt_single_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSureClick();
                }

            });
        }
    }

    private void setSizeMode() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (metrics.widthPixels * 9 / 11);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flage = false;
        // Back dismisses the dialog, finishes the activity and sets MyStaticData.isVersionFrist.
        // It then returns true so the event is consumed. The cast requires the dialog to be built
        // with an Activity context; otherwise it throws ClassCastException.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            ((Activity) context).finish();
            MyStaticData.isVersionFrist = true;
            flage = true;
        } else {
            flage = super.onKeyDown(keyCode, event);
        }
        return flage;
    }

    /**
     * Needs the views found in initView, so it must be called after onCreate; before that,
     * dialog_prompt_single_button is null. It shows a downloading notice, greys the button and
     * removes its click listener.
     */
    public void setButtonNoClick() {
        dialog_prompt_single_button.setText("正在下载，请勿关闭程序");
        dialog_prompt_single_button.setTextColor(resourse
                .getColor(R.color.main_text9));
        dialog_prompt_single_button.setBackgroundResource(R.drawable.main_gray_bg);
        dialog_prompt_single_button.setOnClickListener(null);
    }

    /**
     * Takes effect only if set before onCreate, and only when no download is running at that
     * moment.
     */
    public void setContentColor(int color) {
        this.contentColor = color;
    }

    public void setClearJianju(boolean isClear) {
        this.isClear = isClear;
    }

    public abstract void onSureClick();

}
