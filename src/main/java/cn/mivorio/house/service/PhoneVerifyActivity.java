/*
 * First step of a password reset. The user enters an 11-character phone number and asks for an SMS
 * code, then enters the code and moves on to PasswordResetActivity, which receives both values as
 * Intent extras. One shared click listener sends each button to getCode or submit by view id.
 * After a successful send response, a Handler countdown disables the code button for 60 one-second
 * ticks and then restores it. onDestroy cancels any tick that is still pending.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.utils.DataUtil;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyUrl;

import com.galvonex.views.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PhoneVerifyActivity extends BaseActivity {
    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;

    private EditText phone_verify_phone;
    private EditText phone_verify_code;
    private TextView phone_verify_code_button;
    private TextView phone_verify_button;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);
        initTitle();
        initView();
    }

    private void initTitle() {
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);

        cell_title_name.setText("验证手机");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        phone_verify_phone = (EditText) findViewById(R.id.phone_verify_phone);
        phone_verify_code = (EditText) findViewById(R.id.phone_verify_code);
        phone_verify_code_button = (TextView) findViewById(R.id.phone_verify_code_button);
        phone_verify_button = (TextView) findViewById(R.id.phone_verify_button);


        // Both buttons share onclick. The countdown task later detaches and reattaches this same
        // listener on the code button, so this field is the only thing that re-enables sending.
        phone_verify_code_button.setOnClickListener(onclick);
        phone_verify_button.setOnClickListener(onclick);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.phone_verify_code_button:
                    //短信验证码
                    getCode();
                    break;
                case R.id.phone_verify_button:
                    //重设密码
                    submit();
                    break;
            }
        }
    };

    /**
     * The length check counts characters only, so any 11-character trimmed input passes, whatever
     * characters it contains. The number is passed through DataUtil.toDenseString before sending,
     * whereas submit forwards the plain trimmed text.
     */
    private void getCode() {
        String mobile = phone_verify_phone.getText().toString().trim();

        if ("".equals(mobile)) {
            ToastView.setToasd(PhoneVerifyActivity.this, "请输入手机号码");
        } else if (mobile.length() != 11) {
            ToastView.setToasd(PhoneVerifyActivity.this, "请输入正确的手机号码。");
        } else {
            //请求网络
            String url = MyUrl.sms_send_url;
            Map<String, String> params = new HashMap<>();
            params.put("mobile", DataUtil.toDenseString(mobile));

            MyHttpConn myHttpConn = new MyHttpConn(PhoneVerifyActivity.this);
            myHttpConn.postData(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {

                    // The countdown starts only after a success response, so a failed send leaves
                    // the button clickable. A second answer keeps the one countdown running.
                    handler.removeCallbacks(task);
                    handler.post(task);
                    ToastView.setToasd(PhoneVerifyActivity.this, "发送成功");

                }

                @Override
                public void error(String msg, int code) {

                }
            });

        }
    }

    /**
     * submit only checks that the phone and code fields are filled and that the phone is 11
     * characters long. It does not require that getCode ran or that the code is correct;
     * verification is left to the reset request.
     */
    private void submit() {
        String mobile = phone_verify_phone.getText().toString().trim();
        String code = phone_verify_code.getText().toString().trim();

        if ("".equals(mobile)) {
            ToastView.setToasd(PhoneVerifyActivity.this, "请输入手机号码");
        } else if (mobile.length() != 11) {
            ToastView.setToasd(PhoneVerifyActivity.this, "请输入正确的手机号码。");
        } else if ("".equals(code)) {
            ToastView.setToasd(PhoneVerifyActivity.this, "请输入手机验证码");
        } else {

            // The reset screen is started without finishing this one, so pressing back returns
            // here with the entered phone number and code still in place.
            Intent intent = new Intent();
            intent.setClass(PhoneVerifyActivity.this, PasswordResetActivity.class);
            intent.putExtra("phone_mobile", mobile);
            intent.putExtra("validate_code", code);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }

    /**
     * new Handler() binds to the looper of the thread that creates the activity, which is the main
     * thread for normally launched activities, so task can update views directly.
     */
    private Handler handler = new Handler();
    /**
     * A counter shared with task. It falls from 60 and returns to 60 when the countdown ends.
     * Trace: the first run shows "60s" and leaves 59; runs 2 to 60 show 59s down to 1s; run 61,
     * about 60 seconds after the start, finds 0 and restores the button.
     */
    int phoneTime = 60;
    Runnable task = new Runnable() {
        @Override
        public void run() {
            if (phoneTime > 0) {
                phone_verify_code_button.setText(phoneTime + "s");
                phoneTime--;

                phone_verify_code_button.setTextColor(getResources().getColor(R.color.main_gray_text));
                phone_verify_code_button.setBackgroundResource(R.drawable.main_gray_bg);
                // Clearing the listener on each tick stops the code button from sending another
                // request during the countdown. The gray styling is applied again on every tick,
                // but only the first tick changes how it looks.
                phone_verify_code_button.setOnClickListener(null);

                handler.postDelayed(task, 1000);
            } else {
                phone_verify_code_button.setText("获取验证码");

                phone_verify_code_button.setTextColor(getResources().getColor(R.color.white));
                phone_verify_code_button.setBackgroundResource(R.drawable.main_color_bg);
                // Reattaching onclick and resetting phoneTime to 60 makes a later successful send
                // start a full countdown again.
                phone_verify_code_button.setOnClickListener(onclick);
                phoneTime = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops a delayed tick from running after the activity is
        // destroyed, and ends the repeating postDelayed chain.
        handler.removeCallbacks(task);
    }
}
