/*
 * Signs the user in with a mobile number and password. Opening the screen wipes any stored access
 * token. submitData checks the inputs and posts them. On success it stores the new token and
 * number in MyStaticData and in the shared preferences file, then replaces this screen with
 * MainActivity. The other two links open registration and phone verification.
 */
package cn.mivorio.house.service;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.utils.KeyBoardUtils;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.utils.PermissionsUtil;

import com.galvonex.views.ToastView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_sure, cell_title_name, login_button, login_regist, login_forget;
    private EditText login_username, login_password;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        preferences = getSharedPreferences("oolock_service_data",
                Activity.MODE_PRIVATE);
        initTitle();
        initView();
        // Every time this screen is created it starts signed out, including after sign-out from
        // InformationActivity: the token is cleared both in preferences and in memory.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("access_token", "");
        editor.commit();
        MyStaticData.access_token = "";
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

        cell_title_back.setVisibility(View.GONE);
        cell_title_name.setText("登录");
    }

    private void initView() {
        login_username = (EditText) findViewById(R.id.login_username);
        login_password = (EditText) findViewById(R.id.login_password);
        login_button = (TextView) findViewById(R.id.login_button);
        login_regist = (TextView) findViewById(R.id.login_regist);
        login_forget = (TextView) findViewById(R.id.login_forget);

        login_button.setOnClickListener(onclick);
        login_regist.setOnClickListener(onclick);
        login_forget.setOnClickListener(onclick);

        // Pre-fills the number held in MyStaticData.mobile, which submitData sets after a
        // successful login.
        login_username.setText(MyStaticData.mobile);
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_button:
                    // The login request is sent only when PermissionsUtil.requestMid returns true.
                    if(PermissionsUtil.requestMid(mContext)){
                        submitData();
                    }
                    break;
                case R.id.login_regist:
                    startIntent(RegistActivity.class);
                    break;
                case R.id.login_forget:
                    startIntent(PhoneVerifyActivity.class);
                    break;
            }
        }
    };

    /**
     * The checks run in order, and the first failure shows its toast and stops: empty number,
     * number not exactly 11 characters, empty password, password under 6 characters. For example,
     * a 10-character number fails the second check, and the password "abc12" fails the last one
     * while "abc123" passes.
     */
    private void submitData() {
        final String mobile = login_username.getText().toString().trim();
        String password = login_password.getText().toString().trim();
        if ("".equals(mobile)) {
            ToastView.setToasd(this,"请输入手机号码");
        } else if (mobile.length() != 11) {
            ToastView.setToasd(this,"请输入正确的手机号码。");
        } else if ("".equals(password)) {
            ToastView.setToasd(this,"请输入密码");
        } else if (password.length() < 6) {
            ToastView.setToasd(this,"请输入正确的密码格式。密码不少于6位。");
        } else {
            KeyBoardUtils.closeKeybord(login_username, this);
            String url = MyUrl.login_url;
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobile", mobile);
            params.put("password", password);
            new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    MyStaticData.istoLogin = true;
                    JSONObject data = json.optJSONObject("data");
                    String access_token = data.optString("access_token");
                    MyStaticData.access_token = access_token;
                    MyStaticData.mobile = mobile;

                    // The editor collects the token and the number, but commit() is the last call
                    // in this callback, after MainActivity has been started and this screen
                    // finished.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("access_token", access_token);
                    editor.putString("mobile", mobile);
                    clearFile();
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    editor.commit();
                }

                @Override
                public void error(String msg, int code) {
                }
            });
        }
    }

    @Override
    public void startIntent(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes this screen and also asks BaseApplication to remove the activity that
            // MainActivity registered under the key "MainActivity".
            LoginActivity.this.finish();
            BaseApplication.removeActivity("MainActivity");
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }
    /**
     * Deletes the owners entry under the app's yghc external files directory. File.delete removes
     * only a file or an empty directory and returns false otherwise.
     */
    private void clearFile() {
        File file = new File(getExternalFilesDir("yghc") + File.separator + "owners");
        file.delete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
