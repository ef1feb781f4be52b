/*
 * Shows a one-button notice dialog with a title and body given at construction. Its single button
 * only dismisses the dialog, and no result is reported to the caller. In onCreate the window is
 * sized before the layout is inflated, using screen metrics that init caches.
 */
package cn.mivorio.house.service.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivorio.house.service.R;

public class MyPromptSingleDialog extends AlertDialog {

    private Resources resourse;
    private DisplayMetrics metrics;
    private int temp = 0;
    private Context context;
    private String title;
    private String content;

    private TextView dialog_prompt_single_title;
    private TextView dialog_prompt_single_content;
    private TextView dialog_prompt_single_button;

    public MyPromptSingleDialog(Context context) {
        super(context, R.style.mydialog);
        init(context);
    }

    protected MyPromptSingleDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    public MyPromptSingleDialog(Context context, String title, String content) {
        super(context, R.style.mydialog);
        this.title = title;
        this.content = content;
        init(context);
    }

    /**
     * Caches the screen metrics that setSizeMode needs; every constructor calls this.
     */
    private void init(Context context) {
        this.context = context;
        resourse = context.getResources();
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSizeMode();
        setContentView(R.layout.dialog_prompt_single);
        initView();
    }

    private void initView() {
        dialog_prompt_single_title = (TextView) findViewById(R.id.dialog_prompt_single_title);
        dialog_prompt_single_content = (TextView) findViewById(R.id.dialog_prompt_single_content);
        dialog_prompt_single_button = (TextView) findViewById(R.id.dialog_prompt_single_button);

        // A null title or content leaves the text view empty, since TextView.setText treats null
        // as empty text. The context-only constructors leave both fields null.
        dialog_prompt_single_title.setText(title);
        dialog_prompt_single_content.setText(content);
        dialog_prompt_single_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setSizeMode() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is 9/11 of the screen width in whole pixels. For example, 720 px gives 720*9/11 =
        // 589. Height wraps the content.
        lp.width = (metrics.widthPixels * 9 / 11);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }
}
