/*
 * Builds a two-button confirmation dialog. The constructors and setters store its title, body
 * text, button labels and body styling in fields, and these are applied once when onCreate
 * inflates the layout. Because initView reads those fields only at creation, every setter except
 * setContent must run before the dialog is first shown to have any effect. Subclasses supply
 * onClickSure for the confirm button, and an optional CancleClick listener is told about the
 * cancel button. Both buttons close the dialog.
 */
package cn.mivorio.house.service.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivorio.house.service.R;

public abstract class MyPromptDialog extends AlertDialog {

    private Resources resourse;
    private DisplayMetrics metrics;
    private int temp = 0;
    private Context context;
    private String title;
    private String content;
    /**
     * Used only when content is null or empty, as decided in initView.
     */
    private Spanned spanContent;
    private TextView dialog_prompt_title;
    private TextView dialog_prompt_content;
    private TextView dialog_prompt_sure_button;
    private TextView dialog_prompt_cancel_button;
    private View dialog_prompt_bai;
    private String cancelButton;
    private String sureButton;
    /**
     * Zero means unset, so a color value of 0 (fully transparent) can never be applied to the body
     * text.
     */
    private int contentColor = 0;
    /**
     * Zero keeps the layout's text size; any other value goes to TextView.setTextSize, which reads
     * it as sp.
     */
    private int contentSize = 0;
    private CancleClick cancleClick;
    private boolean isClear;

    public MyPromptDialog(Context context) {
        super(context, R.style.mydialog);
        init(context);
    }

    protected MyPromptDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public MyPromptDialog(Context context, String title, Spanned content) {
        super(context, R.style.mydialog);
        this.title = title;
        spanContent = content;
        init(context);
    }

    public MyPromptDialog(Context context, String title, String content) {
        super(context, R.style.mydialog);
        this.title = title;
        this.content = content;
        init(context);
    }

    /**
     * Caches the display metrics so that setSizeMode can size the window from the screen width.
     */
    private void init(Context context) {
        this.context = context;
        resourse = context.getResources();
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is sized before the layout is inflated, using the metrics cached by init.
        setSizeMode();
        setContentView(R.layout.dialog_prompt);
        initView();
    }

    private void initView() {
        dialog_prompt_title = (TextView) findViewById(R.id.dialog_prompt_title);
        dialog_prompt_content = (TextView) findViewById(R.id.dialog_prompt_content);
        dialog_prompt_cancel_button = (TextView) findViewById(R.id.dialog_prompt_cancel_button);
        dialog_prompt_sure_button = (TextView) findViewById(R.id.dialog_prompt_sure_button);
        dialog_prompt_bai = findViewById(R.id.dialog_prompt_bai);
        // isClear is set through setClearJianju and decides whether dialog_prompt_bai takes up
        // space: GONE removes it from the layout, and VISIBLE keeps it.
        if (isClear) {
            dialog_prompt_bai.setVisibility(View.GONE);
        } else {
            dialog_prompt_bai.setVisibility(View.VISIBLE);
        }

        dialog_prompt_title.setText(title);
        // A plain string wins over spanned text. If content is "Hi" and a Spanned is also stored,
        // "Hi" is shown; the Spanned is used only when content is null or "". If neither is set,
        // the layout's own text stays.
        if (content != null && !"".equals(content)) {
            dialog_prompt_content.setText(content);
        } else if (spanContent != null) {
            dialog_prompt_content.setText(spanContent);
        }
        if (contentColor != 0) {
            dialog_prompt_content.setTextColor(contentColor);
        }
        if (contentSize != 0) {
            dialog_prompt_content.setTextSize(contentSize);
        }
        // A null label leaves the layout's default button text in place.
        if (cancelButton != null) {
            dialog_prompt_cancel_button.setText(cancelButton);
        }
        if (sureButton != null) {
            dialog_prompt_sure_button.setText(sureButton);
        }
        dialog_prompt_cancel_button.setOnClickListener(onclick);
        dialog_prompt_sure_button.setOnClickListener(onclick);
    }

    private void setSizeMode() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is 9/11 of the screen width in pixels, with integer division. For example, 1080 px
        // gives 1080*9/11 = 883. Height follows the content.
        lp.width = (metrics.widthPixels * 9 / 11);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    public void setContentColor(int color) {
        this.contentColor = color;
    }

    public void setContentSize(int size) {
        this.contentSize = size;
    }

    public void setButtonContent(String cancel, String sure) {
        cancelButton = cancel;
        sureButton = sure;
    }

    /**
     * Unlike the other setters, this one also updates the live view, so it works after the dialog
     * is shown. Before onCreate it only stores the text for initView.
     */
    public void setContent(String content) {
        this.content = content;
        if (dialog_prompt_content != null) {
            dialog_prompt_content.setText(content);
        }
    }

    public void setCancleClick(CancleClick cancleClick) {
        this.cancleClick = cancleClick;
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirm dismisses before calling onClickSure, so the subclass runs with the dialog
            // already closed. Cancel notifies the listener first, while the dialog is still
            // showing, and then dismisses.
            switch (v.getId()) {
                case R.id.dialog_prompt_sure_button:
                    dismiss();
                    onClickSure();
                    break;
                case R.id.dialog_prompt_cancel_button:
                    if (cancleClick != null) {
                        cancleClick.onClickCancel();
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public abstract void onClickSure();

    public void setClearJianju(boolean isClear) {
        this.isClear = isClear;
    }

    public interface CancleClick {
        public void onClickCancel();
    }

}
