/*
 * Lets a user change their password by checking the current, new and repeated password fields on
 * the device, then posting the current and new passwords to MyUrl.update_password_url. onCreate
 * sets the layout first so that initTitle and initView can find their views. The title bar's back
 * button closes the screen with a slide animation. Validation stops at the first rule that fails
 * and shows one toast for it, so the user sees one problem at a time. On a success response the
 * screen shows a toast and calls finishActivity.
 */
package cn.mivorio.house.service;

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

public class PasswordModifyActivity extends BaseActivity {
    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;

    private EditText password_modify_old;
    private EditText password_modify_new;
    private EditText password_modify_repeat;
    private TextView password_modify_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_modify);

        initTitle();
        initView();
    }

    private void initTitle() {
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);

        cell_title_name.setText("修改密码");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initView() {
        password_modify_old = (EditText) findViewById(R.id.password_modify_old);
        password_modify_new = (EditText) findViewById(R.id.password_modify_new);
        password_modify_repeat = (EditText) findViewById(R.id.password_modify_repeat);
        password_modify_button = (TextView) findViewById(R.id.password_modify_button);

        password_modify_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Each field is trimmed before checking, so leading and trailing spaces neither count toward
     * the six-character minimum nor get sent. Checks run in this order: old empty, old under 6,
     * new empty, new under 6, repeat empty, new not equal to repeat. For example, old "abc123"
     * with new and repeat both "12345" passes the old-password checks, then stops at the
     * new-password length rule because "12345" has length 5.
     */
    private void submit() {
        String oldPsd = password_modify_old.getText().toString().trim();
        String newPsd = password_modify_new.getText().toString().trim();
        String rePsd = password_modify_repeat.getText().toString().trim();

        if ("".equals(oldPsd)){
            ToastView.setToasd(this,"请输入当前密码");
        }else if (oldPsd.length() < 6){
            ToastView.setToasd(this,"请输入正确的密码格式。密码不少于6位。");
        }else if ("".equals(newPsd)){
            ToastView.setToasd(this,"请输入新密码");
        }else if (newPsd.length() < 6){
            ToastView.setToasd(this,"请输入正确的密码格式。新密码不少于6位。");
        }else if ("".equals(rePsd)){
            ToastView.setToasd(this,"请再次输入新密码");
        }else if (!newPsd.equals(rePsd)){
            ToastView.setToasd(this,"两个输入的密码不相符");
        }else{

            //请求网络
            String url = MyUrl.update_password_url;
            // Only the old and new values go into the request; the repeat field is used only for
            // the local match check.
            Map<String, String> params = new HashMap<>();
            params.put("oldPassword", oldPsd);
            params.put("password", newPsd);

            MyHttpConn myHttpConn = new MyHttpConn(this);
            myHttpConn.postData(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    ToastView.setToasd(PasswordModifyActivity.this,"修改成功");

                    finishActivity();
                }

                @Override
                public void error(String msg, int code) {

                }
            });

        }
    }

}
