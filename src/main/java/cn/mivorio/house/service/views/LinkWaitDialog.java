/*
 * Shows a modal connecting dialog with a text and an image that runs a loading animation while it
 * is visible. Subclasses supply keyDismiss, which runs when the back key closes the dialog.
 * Touches outside the dialog do not close it.
 */
package cn.mivorio.house.service.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.R;

public abstract class LinkWaitDialog extends AlertDialog {

    private TextView dialog_link_wait_text ;
    private ImageView dialog_link_wait_image ;
    private Context context;
    private Animation animation;

    public LinkWaitDialog(Context context) {
        super(context, R.style.my_dialog);
        this.context=context;
    }

    protected LinkWaitDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_link_wait);

        initView();
    }

    /**
     * 组件初始化
     */
    private void initView() {
        dialog_link_wait_text =(TextView)findViewById(R.id.dialog_link_wait_text);
        dialog_link_wait_image =(ImageView)findViewById(R.id.dialog_link_wait_image);
        animation = AnimationUtils.loadAnimation(context,R.anim.loading_animation);
    }

    @Override
    public void show() {
        // The first show triggers onCreate, which finds the image and loads the animation, so the
        // animation can only start after super.show(). The null check covers views that were never
        // created.
        super.show();

        if(animation !=null&& dialog_link_wait_image !=null){
            dialog_link_wait_image.startAnimation(animation);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        temp=0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBack=false;
        // Back runs keyDismiss, then dismiss, and returns true so the key is consumed. Other keys
        // keep the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            keyDismiss();
            dismiss();
            isBack=true;
        }else{
            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
    }

    /**
     * 按键点击时被调用
     */
    public abstract void keyDismiss();

    private Handler handler=new Handler();
    private String[] contents={"连接中...","连接中.","连接中.."};
    private int temp=0;

    private Runnable task=new Runnable() {
        @Override
        public void run() {
            dialog_link_wait_text.setText(contents[temp%3]);
            temp++;
        }
    };
}
