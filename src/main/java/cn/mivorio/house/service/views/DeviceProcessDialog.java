/*
 * Shows a progress dialog with a status text, a row of five step indicators and an animated dot
 * suffix. Callers update it through setProcessText, which sets the text and colours the leading
 * step indicators; this works only once onCreate has looked up the views. From onStart a handler
 * timer cycles the dots. On dismiss the dialog notifies the OnCancelDialog listener, stops the
 * timer and then closes the window.
 */
package cn.mivorio.house.service.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mivorio.house.service.R;

public class DeviceProcessDialog extends AlertDialog {

    private View[] steps = new View[5];
    private Context context;
    private DisplayMetrics metrics;
    private Resources resourse;
    private TextView dialog_device_process_text,dialog_device_process_dot;
    private View dialog_device_process_line;
    private OnCancelDialog onCancelDialog;

    public DeviceProcessDialog(Context context) {
        super(context, R.style.mydialog);
        init(context);
    }

    protected DeviceProcessDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        resourse=context.getResources();
        metrics=context.getResources().getDisplayMetrics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSizeMode();
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_device_process);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first dot change comes 1500 ms after each show. After that the runnable re-posts
        // itself every 500 ms until the dialog is dismissed.
        handler.postDelayed(timeTask,1500);
    }

    /**
     * 界面组件对象初始化
     */
    private void initView() {
        dialog_device_process_text=(TextView) findViewById(R.id.dialog_device_process_text);
        dialog_device_process_line=findViewById(R.id.dialog_device_process_line);
        dialog_device_process_dot=(TextView) findViewById(R.id.dialog_device_process_dot);

        steps[0]=findViewById(R.id.dialog_device_process_step0);
        steps[1]=findViewById(R.id.dialog_device_process_step1);
        steps[2]=findViewById(R.id.dialog_device_process_step2);
        steps[3]=findViewById(R.id.dialog_device_process_step3);
        steps[4]=findViewById(R.id.dialog_device_process_step4);
    }

    /**
     * 设置模式大小
     */
    private void setSizeMode() {
        WindowManager.LayoutParams params=getWindow().getAttributes();
        // The width is 9/11 of the screen and is multiplied before dividing, so integer division
        // rounds only once: a 1080 px wide screen gives 9720/11 = 883 px.
        params.width=metrics.widthPixels*9/11;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    /**
     * Handler() binds to the looper of the thread that builds the dialog, so the dot runnable runs
     * on that thread.
     */
    private Handler handler=new Handler();
    /**
     * This is the index of the next dot pattern and cycles 0, 1, 2. It is not reset on dismiss, so
     * showing the dialog again resumes the cycle where it stopped.
     */
    private int timeTemp=0;

    /**
     * 定时任务
     */
    Runnable timeTask=new Runnable() {
        @Override
        public void run() {
            // Index 0 gives three dots, 1 gives one dot and 2 gives two dots, so the first tick
            // after a fresh start shows three dots.
            if(timeTemp==0){
                dialog_device_process_dot.setText("...");
            }else if(timeTemp==1){
                dialog_device_process_dot.setText(".");
            }else if(timeTemp==2){
                dialog_device_process_dot.setText("..");
            }

            timeTemp++;
            if(timeTemp==3){
                timeTemp=0;
            }

            handler.postDelayed(timeTask,500);
        }
    };

    @Override
    public void dismiss() {
        // The listener runs before the timer is removed, and it is used without a null test, so
        // setOnCancelDialog must be called before any dismiss.
        onCancelDialog.dismissDialog();
        handler.removeCallbacks(timeTask);
        super.dismiss();
    }

    /**
     * 设置进度文字
     * @param textName
     */
    public void setProcessText(String textName,int step){
        // Call this only after onCreate, because the text and step views are looked up there.
        dialog_device_process_text.setText(textName);
        setStep(step);
        dialog_device_process_text.postInvalidate();
    }

    /**
     * 设置步骤
     * @param step
     */
    private void setStep(int step){
        // Indicators with an index below step get the main colour and the rest get the background
        // colour: step 2 fills indices 0 and 1, step 0 fills none, and any step of 5 or more fills
        // all five.
        for(int i=0;i<5;i++){
            if(step>i){
                steps[i].setBackgroundResource(R.color.main_color);
            }else{
                steps[i].setBackgroundResource(R.color.main_bg);
            }
            steps[i].postInvalidate();
        }
    }

    /**
     * 取消Dialog被调用的方法
     */
    public interface OnCancelDialog{
        public void dismissDialog();

    }

    public void setOnCancelDialog(OnCancelDialog onCancelDialog) {
        this.onCancelDialog = onCancelDialog;
    }
}
