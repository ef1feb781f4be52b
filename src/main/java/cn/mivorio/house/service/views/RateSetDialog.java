/*
 * Presents an editable rate form for one OperateRateInfo and hands the checked values to a
 * subclass. The info's prototype selects the layout. "0" shows a rate in yuan per kWh with a
 * max-power field, and "1" adds a max-duration field to that. Any other value shows a per-minute
 * rate with only the duration field. fillData loads the current values and resetData loads the
 * defaults; onSure checks the visible fields, puts "-1" in unused ones, calls onClickSure and
 * dismisses. The soft keyboard opens when an input is tapped, and it is closed for all three
 * inputs whenever the dialog is dismissed.
 */
package cn.mivorio.house.service.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.bean.OperateRateInfo;
import cn.mivorio.house.service.utils.KeyBoardUtils;

import com.galvonex.views.ToastView;

public abstract class RateSetDialog extends Dialog {

    private Resources resourse;
    private DisplayMetrics metrics;
    private Context context;
    private TextView dialog_rate_set_rate_name;
    private TextView dialog_rate_set_sure_button;
    private TextView dialog_rate_set_cancel_button;
    private View dialog_rate_set_rate;
    private View dialog_rate_set_pw;
    private View dialog_rate_set_time;
    private EditText dialog_rate_set_rate_value;
    private EditText dialog_rate_set_pw_value;
    private EditText dialog_rate_set_time_value;
    private TextView dialog_rate_set_pw_name;
    private TextView dialog_rate_set_time_name;
    private TextView dialog_rate_set_rate_unit;
    private TextView dialog_rate_set_pw_unit;
    private TextView dialog_rate_set_time_unit;
    private View dialog_rate_set_main;
    /**
     * Null when built with a constructor that takes no info. fillData and resetData then do
     * nothing, and setContent can supply the info later.
     */
    private OperateRateInfo info;
    private TextView dialog_rate_set_reset;

    public RateSetDialog(Context context) {
        super(context, R.style.mydialog);
        init(context);
    }

    public RateSetDialog(Context context, OperateRateInfo info) {
        super(context, R.style.mydialog);
        this.info = info;
        init(context);
    }

    protected RateSetDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Caches the screen metrics that setSizeMode and initView use for the 9/11 width.
     */
    private void init(Context context) {
        this.context = context;
        resourse = context.getResources();
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setSizeMode runs before super.onCreate and setContentView because requestWindowFeature
        // must be called before content is added to the window.
        setSizeMode();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate_set);
        initView();
    }

    private void initView() {
        dialog_rate_set_main = findViewById(R.id.dialog_rate_set_main);
        dialog_rate_set_rate_name = (TextView) findViewById(R.id.dialog_rate_set_rate_name);
        dialog_rate_set_rate_value = (EditText) findViewById(R.id.dialog_rate_set_rate_value);
        dialog_rate_set_sure_button = (TextView) findViewById(R.id.dialog_rate_set_sure_button);
        dialog_rate_set_cancel_button = (TextView) findViewById(R.id.dialog_rate_set_cancel_button);
        dialog_rate_set_rate_name = (TextView) findViewById(R.id.dialog_rate_set_rate_name);
        dialog_rate_set_rate_unit = (TextView) findViewById(R.id.dialog_rate_set_rate_unit);
        dialog_rate_set_pw_name = (TextView) findViewById(R.id.dialog_rate_set_pw_name);
        dialog_rate_set_pw_unit = (TextView) findViewById(R.id.dialog_rate_set_pw_unit);
        dialog_rate_set_time_name = (TextView) findViewById(R.id.dialog_rate_set_time_name);
        dialog_rate_set_time_unit = (TextView) findViewById(R.id.dialog_rate_set_time_unit);
        dialog_rate_set_reset = (TextView) findViewById(R.id.dialog_rate_set_reset);
        dialog_rate_set_pw_value = (EditText) findViewById(R.id.dialog_rate_set_pw_value);
        dialog_rate_set_time_value = (EditText) findViewById(R.id.dialog_rate_set_time_value);
        dialog_rate_set_rate = findViewById(R.id.dialog_rate_set_rate);
        dialog_rate_set_pw = findViewById(R.id.dialog_rate_set_pw);
        dialog_rate_set_time = findViewById(R.id.dialog_rate_set_time);
        dialog_rate_set_sure_button.setOnClickListener(onclick);
        dialog_rate_set_cancel_button.setOnClickListener(onclick);
        dialog_rate_set_rate_value.setOnClickListener(onclick);
        dialog_rate_set_pw_value.setOnClickListener(onclick);
        dialog_rate_set_time_value.setOnClickListener(onclick);
        dialog_rate_set_reset.setOnClickListener(onclick);
        // The root view also gets the 9/11 width, for example 883 px on a 1080 px screen. It uses
        // FrameLayout.LayoutParams to match the window's content frame, where setContentView
        // placed the view.
        dialog_rate_set_main
                .setLayoutParams(new FrameLayout.LayoutParams(metrics.widthPixels * 9 / 11,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        // Fields are filled only after every view is found. With no info, the inputs keep the
        // layout's defaults.
        fillData();
    }

    private void fillData() {
        if (info != null) {
            // Prototype is compared as a string. Only "0" and "1" are matched exactly; any other
            // value, null included, falls to the per-minute branch.
            if ("0".equals(info.getPrototype())) {
                dialog_rate_set_rate_unit.setText("（元/度）");
                dialog_rate_set_pw.setVisibility(View.VISIBLE);
                // Hiding the unused row does not clear its text. onSure later replaces that value
                // with "-1", so leftover text there is never sent.
                dialog_rate_set_time.setVisibility(View.GONE);
                dialog_rate_set_rate_value.setText(info.getPowerRate());
                dialog_rate_set_pw_value.setText(info.getMaxPower());
            } else if ("1".equals(info.getPrototype())) {
                dialog_rate_set_rate_unit.setText("（元/度）");
                dialog_rate_set_pw.setVisibility(View.VISIBLE);
                dialog_rate_set_time.setVisibility(View.VISIBLE);
                dialog_rate_set_rate_value.setText(info.getPowerRate());
                dialog_rate_set_pw_value.setText(info.getMaxPower());
                dialog_rate_set_time_value.setText(info.getMaxTime());
            } else {
                dialog_rate_set_rate_unit.setText("（元/分钟）");
                dialog_rate_set_pw.setVisibility(View.GONE);
                dialog_rate_set_time.setVisibility(View.VISIBLE);
                dialog_rate_set_rate_value.setText(info.getTimeRate());
                dialog_rate_set_time_value.setText(info.getMaxTime());
            }
        }
    }

    /**
     * Mirrors fillData branch for branch but reads the default getters. The reset button therefore
     * only restores default values on screen, and the user still has to confirm to report them.
     */
    private void resetData() {
        if (info != null) {
            if ("0".equals(info.getPrototype())) {
                dialog_rate_set_rate_unit.setText("（元/度）");
                dialog_rate_set_pw.setVisibility(View.VISIBLE);
                dialog_rate_set_time.setVisibility(View.GONE);
                dialog_rate_set_rate_value.setText(info.getDefaultPowerRate());
                dialog_rate_set_pw_value.setText(info.getDefaultMaxPower());
            } else if ("1".equals(info.getPrototype())) {
                dialog_rate_set_rate_unit.setText("（元/度）");
                dialog_rate_set_pw.setVisibility(View.VISIBLE);
                dialog_rate_set_time.setVisibility(View.VISIBLE);
                dialog_rate_set_rate_value.setText(info.getDefaultPowerRate());
                dialog_rate_set_pw_value.setText(info.getDefaultMaxPower());
                dialog_rate_set_time_value.setText(info.getDefaultMaxTime());
            } else {
                dialog_rate_set_rate_unit.setText("（元/分钟）");
                dialog_rate_set_pw.setVisibility(View.GONE);
                dialog_rate_set_time.setVisibility(View.VISIBLE);
                dialog_rate_set_rate_value.setText(info.getDefaultTimeRate());
                dialog_rate_set_time_value.setText(info.getDefaultMaxTime());
            }
        }
    }

    @Override
    public void dismiss() {
        // Each input's keyboard is closed before the window goes away, whichever field had focus.
        // This covers the cancel button, a successful onSure and any outside dismiss call.
        KeyBoardUtils.closeKeybord(dialog_rate_set_rate_value, context);
        KeyBoardUtils.closeKeybord(dialog_rate_set_pw_value, context);
        KeyBoardUtils.closeKeybord(dialog_rate_set_time_value, context);
        super.dismiss();
    }

    private void setSizeMode() {
        // Removes the title area that a plain Dialog would otherwise show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 以下语句用来定义对话框的大小
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (metrics.widthPixels * 9 / 11);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    /**
     * A non-null dialog_rate_set_main means initView has run, so the views are refreshed now.
     * Otherwise the new info is picked up by fillData during onCreate.
     */
    public void setContent(OperateRateInfo info) {
        this.info = info;
        if (dialog_rate_set_main != null) {
            fillData();
        }
    }

    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The sure button does not dismiss directly. onSure dismisses only when every check
            // passes, and on a failed check the dialog stays open.
            switch (v.getId()) {
                case R.id.dialog_rate_set_sure_button:
                    onSure();
                    break;
                case R.id.dialog_rate_set_cancel_button:
                    dismiss();
                    break;
                case R.id.dialog_rate_set_rate_value:
                    // Tapping an input focuses it and explicitly opens the soft keyboard for that
                    // field.
                    dialog_rate_set_rate_value.requestFocus();
                    dialog_rate_set_rate_value.setFocusable(true);
                    KeyBoardUtils.openKeybord(dialog_rate_set_rate_value,
                            context);
                    break;
                case R.id.dialog_rate_set_pw_value:
                    dialog_rate_set_pw_value.requestFocus();
                    dialog_rate_set_pw_value.setFocusable(true);
                    KeyBoardUtils.openKeybord(dialog_rate_set_pw_value, context);
                    break;
                case R.id.dialog_rate_set_time_value:
                    dialog_rate_set_time_value.requestFocus();
                    dialog_rate_set_time_value.setFocusable(true);
                    KeyBoardUtils.openKeybord(dialog_rate_set_time_value,
                            context);
                    break;
                // Reset only rewrites the fields from defaults; nothing is reported until the user
                // confirms.
                case R.id.dialog_rate_set_reset:
                    resetData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks an empty rate first, then the fields that the prototype shows. For "0", max power is
     * required and time becomes "-1". For "1", both power and time are required. Otherwise time is
     * required and power becomes "-1". For example, prototype "2" with rate "0.5" and time "30"
     * calls onClickSure with power "-1" and time "30".
     */
    private void onSure() {
        String rate = dialog_rate_set_rate_value.getText().toString().trim();
        String pw = dialog_rate_set_pw_value.getText().toString().trim();
        String time = dialog_rate_set_time_value.getText().toString().trim();
        // Each failed check shows a toast and returns, leaving the dialog open with the user's
        // input unchanged.
        if (rate == null || rate.length() == 0) {
            ToastView.setToasd(context, "请输入费率");
            return;
        } else {
            if ("0".equals(info.getPrototype())) {
                if (pw == null || pw.length() == 0) {
                    ToastView.setToasd(context, "请输入最大功率");
                    return;
                }
                time = "-1";
            } else if ("1".equals(info.getPrototype())) {
                if (pw == null || pw.length() == 0) {
                    ToastView.setToasd(context, "请输入最大功率");
                    return;
                }
                if (time == null || time.length() == 0) {
                    ToastView.setToasd(context, "请输入单次使用最大时长");
                    return;
                }
            } else {
                if (time == null || time.length() == 0) {
                    ToastView.setToasd(context, "请输入单次使用最大时长");
                    return;
                }
                pw = "-1";
            }
            // Values are passed as trimmed strings without numeric parsing, and the dialog closes
            // only after the callback returns.
            onClickSure(info.getPrototype(), info.getConfigType(),
                    info.getConfigName(), rate, pw, time, info);
            dismiss();
        }
    }

    /**
     * Receives the prototype, config type and config name from info, along with the entered rate,
     * power and time. A value of "-1" marks a field that does not apply to this prototype.
     */
    public abstract void onClickSure(String prototype, String configType,
            String configName, String rate, String powerValue, String time,
            OperateRateInfo info);
}
