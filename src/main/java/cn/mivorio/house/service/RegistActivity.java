/*
 * Account registration. The user enters a phone number, an SMS code, a name and a password typed
 * twice. The code button requests an SMS, and the agreement link opens HelperActivity with a terms
 * title and MyUrl.tos_url. The register button, when PermissionsUtil.requestMid returns true,
 * checks the form and posts it to MyUrl.regist_url. A successful registration returns an
 * access_token, which is saved in MyStaticData and in the "oolock_service_data" preferences before
 * MainActivity opens. After a successful send, a Handler countdown locks the code button for 60
 * seconds, in the same way as the phone verification screen. Unlike the other screens, this one
 * extends Activity directly.
 */
package cn.mivorio.house.service;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.utils.DataUtil;
import cn.mivorio.house.service.utils.KeyBoardUtils;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.utils.PermissionsUtil;

import com.galvonex.views.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegistActivity extends Activity {
    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;

    private EditText regist_phone;
    private EditText regist_code;
    private EditText regist_name;
    private EditText regist_password;
    private EditText regist_password_more;
    private TextView regist_code_button;
    private TextView regist_agreement;
    private TextView regist_button;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        // Opened in onCreate, before any click can run submit, whose success callback writes the
        // token here.
        preferences = getSharedPreferences("oolock_service_data", MODE_PRIVATE);

        initTitle();
        initView();
    }

    private void initTitle() {
        cell_title_back = (ImageView)findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView)findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView)findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView)findViewById(R.id.cell_title_sure);

        cell_title_name.setText("注册");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        regist_phone = (EditText)findViewById(R.id.regist_phone);
        regist_code = (EditText)findViewById(R.id.regist_code);
        regist_name = (EditText)findViewById(R.id.regist_name);
        regist_password = (EditText)findViewById(R.id.regist_password);
        regist_password_more = (EditText)findViewById(R.id.regist_password_more);
        regist_code_button = (TextView)findViewById(R.id.regist_code_button);
        regist_agreement = (TextView)findViewById(R.id.regist_agreement);
        regist_button = (TextView)findViewById(R.id.regist_button);

        regist_code_button.setOnClickListener(onclick);
        regist_agreement.setOnClickListener(onclick);
        regist_button.setOnClickListener(onclick);
    }

    /**
     * One listener for all three clickable views, told apart by view id. The countdown task also
     * removes and restores it on the code button.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.regist_code_button:
                    //短信验证码
                    getCode();
                    break;
                case R.id.regist_agreement:
                    //服务条款
                    Intent intentD = new Intent();
                    intentD.setClass(RegistActivity.this,HelperActivity.class);
                    intentD.putExtra("web_title","服务条款");
                    intentD.putExtra("web_url", MyUrl.tos_url);
                    startActivity(intentD);
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                    break;
                case R.id.regist_button:
                    //注册
                    if (PermissionsUtil.requestMid(RegistActivity.this)) {
                        submit();
                    }

                    break;
            }
        }
    };

    private void getCode() {
        String mobile = regist_phone.getText().toString().trim();

        if ("".equals(mobile)){
            ToastView.setToasd(RegistActivity.this,"请输入手机号码");
        }else if (mobile.length() != 11){
            ToastView.setToasd(RegistActivity.this,"请输入正确的手机号码。");
        }else{

            //请求网络
            String url = MyUrl.sms_send_url;
            Map<String, String> params = new HashMap<>();
            // The phone number is passed through DataUtil.toDenseString before sending, while
            // submit puts the plain trimmed text into the registration request.
            params.put("mobile", DataUtil.toDenseString(mobile));

            MyHttpConn myHttpConn = new MyHttpConn(RegistActivity.this);
            myHttpConn.postData(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {

                    // The countdown starts only on a success response, so a failed send leaves the
                    // code button clickable.
                    handler.post(task);
                    JSONObject data = json.optJSONObject("data");
                }

                @Override
                public void error(String msg, int code) {

                }
            });

        }
    }

    /**
     * Checks run in this order: mobile empty, mobile not 11 characters, code empty, name empty,
     * password empty, password under 6, confirmation empty, mismatch. For example, a 10-character
     * number stops at the second rule before any other field is looked at. The name only has to be
     * non-empty.
     */
    private void submit() {
        String mobile = regist_phone.getText().toString().trim();
        String code = regist_code.getText().toString().trim();
        String name = regist_name.getText().toString().trim();
        String password = regist_password.getText().toString().trim();
        String password_more = regist_password_more.getText().toString().trim();

        if ("".equals(mobile)){
            ToastView.setToasd(RegistActivity.this,"请输入手机号码");
        }else if (mobile.length() != 11){
            ToastView.setToasd(RegistActivity.this,"请输入正确的手机号码。");
        }else if ("".equals(code)){
            ToastView.setToasd(RegistActivity.this,"请输入手机验证码");
        }else if ("".equals(name)){
            ToastView.setToasd(RegistActivity.this,"请输入姓名");
        }else if ("".equals(password)){
            ToastView.setToasd(RegistActivity.this,"请输入密码");
        }else if (password.length() < 6){
            ToastView.setToasd(RegistActivity.this,"请输入正确的密码格式。密码不少于6位。");
        }else if ("".equals(password_more)){
            ToastView.setToasd(RegistActivity.this,"请再次确认密码");
        }else if (!password.equals(password_more)){
            ToastView.setToasd(RegistActivity.this,"两次输入的密码不相符，请重新输入");
        }else{

            // This runs only after every check has passed, so the keyboard stays in whatever state
            // it was in while the user corrects a field after a toast.
            KeyBoardUtils.closeKeybord(regist_phone,RegistActivity.this);

            //请求网络
            String url = MyUrl.regist_url;
            Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("password", password);
            params.put("smsCode",code);
            params.put("realname",name);

            MyHttpConn myHttpConn = new MyHttpConn(RegistActivity.this);
            myHttpConn.postData(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {

                    JSONObject data = json.optJSONObject("data");
                    String access_token = data.optString("access_token");
                    // The token is set in memory first, then saved with commit. commit writes
                    // synchronously, so the value is stored before MainActivity starts.
                    MyStaticData.access_token = access_token;

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("access_token",access_token);
                    editor.commit();

                    Intent intent = new Intent();
                    intent.setClass(RegistActivity.this,MainActivity.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the back stack has
                    // every activity above it, including this one, removed. This activity is not
                    // finished explicitly.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);

                }

                @Override
                public void error(String msg, int code) {

                }
            });

        }
    }

    /**
     * Handler created when the activity is constructed, so it is bound to that thread's looper and
     * task runs where it can update views.
     */
    private Handler handler = new Handler();
    /**
     * Counts down from 60, one value per tick. After the tick that shows "1s" it is 0, the next
     * tick restores the button, and the counter is reset to 60 for the next send.
     */
    int phoneTime = 60;
    Runnable task = new Runnable() {
        @Override
        public void run() {
            if (phoneTime > 0) {
                regist_code_button.setText(phoneTime + "s");
                phoneTime--;

                regist_code_button.setTextColor(getResources().getColor(R.color.main_gray_text));
                regist_code_button.setBackgroundResource(R.drawable.main_gray_bg);
                // Clearing the listener during the countdown stops the code button from sending
                // another SMS request.
                regist_code_button.setOnClickListener(null);

                handler.postDelayed(task, 1000);
            } else {
                regist_code_button.setText("获取验证码");

                regist_code_button.setTextColor(getResources().getColor(R.color.white));
                regist_code_button.setBackgroundResource(R.drawable.main_color_bg);
                // Reattaching onclick re-enables the button; the other two views kept the listener
                // the whole time.
                regist_code_button.setOnClickListener(onclick);
                phoneTime = 60;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending tick so the repeating postDelayed chain stops once the activity is
        // destroyed.
        handler.removeCallbacks(task);
    }
}
