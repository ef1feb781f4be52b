/*
 * Final step of a password reset that works from a phone number and an SMS code. onCreate reads
 * both from the Intent extras "phone_mobile" and "validate_code", and the user then enters a new
 * password twice. submit checks the two password fields locally and posts mobile, password and
 * smsCode to MyUrl.forget_password_url. The extras are stored in fields before any click can
 * happen, so submit can read them. On success it shows a toast and sends the user to
 * LoginActivity.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyUrl;

import com.galvonex.views.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordResetActivity extends BaseActivity {
    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;

    private EditText reset_password_new;
    private EditText reset_password_repeat;
    private TextView reset_password_button;

    /**
     * Set once in onCreate from the launching Intent. getStringExtra returns null when the caller
     * left out an extra, and that value then goes into the request map unchanged.
     */
    private Intent intent;
    private String mobile;
    private String validateCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_reset);

        intent = getIntent();
        mobile = intent.getStringExtra("phone_mobile");
        validateCode = intent.getStringExtra("validate_code");

        initTitle();
        initView();
    }

    private void initTitle() {
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);

        cell_title_name.setText("重设密码");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        reset_password_new = (EditText) findViewById(R.id.reset_password_new);
        reset_password_repeat = (EditText) findViewById(R.id.reset_password_repeat);
        reset_password_button = (TextView) findViewById(R.id.reset_password_button);

        reset_password_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Checks run in this order: new empty, new shorter than 6 characters after trimming, repeat
     * empty, mismatch. Only the first failure is reported.
     */
    private void submit() {
        String newPsd = reset_password_new.getText().toString().trim();
        String rePsd = reset_password_repeat.getText().toString().trim();

        if ("".equals(newPsd)){
            ToastView.setToasd(this,"请输入新密码");
        }else if (newPsd.length() < 6){
            ToastView.setToasd(this,"请输入正确的密码格式。密码不少于6位。");
        }else if ("".equals(rePsd)){
            ToastView.setToasd(this,"请重新输入新密码");
        }else if (!newPsd.equals(rePsd)){
            ToastView.setToasd(this,"两次输入的密码不相符，请重新输入");
            // On a mismatch both fields are cleared, so the user re-enters both values. The other
            // failures leave the typed text in place.
            reset_password_new.setText("");
            reset_password_repeat.setText("");
        }else{

            //请求网络
            String url = MyUrl.forget_password_url;
            Map<String, String> params = new HashMap<>();
            // The SMS code is not checked here; it is only forwarded as smsCode together with the
            // mobile number received from the earlier screen.
            params.put("mobile", mobile);
            params.put("password", newPsd);
            params.put("smsCode", validateCode);

            MyHttpConn myHttpConn = new MyHttpConn(this);
            myHttpConn.postData(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    ToastView.setToasd(PasswordResetActivity.this,"设定成功");

                    Intent intent1 = new Intent();
                    intent1.setClass(PasswordResetActivity.this, LoginActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task's
                    // back stack, every activity above it, including this one, is removed.
                    // Otherwise a new login screen is started on top.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                }

                @Override
                public void error(String msg, int code) {

                }
            });

        }
    }

}
