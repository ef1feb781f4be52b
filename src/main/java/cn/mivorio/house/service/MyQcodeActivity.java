/*
 * Shows a QR code for the signed-in user. It fetches the user's details from the server and parses
 * them into UserInfo with Gson. It then encodes a small JSON payload with a fixed addType of
 * "service" and the user's real name and mobile number, and draws it into my_qcode_icon.
 */
package cn.mivorio.house.service;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.UserInfo;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.utils.QRCodeUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQcodeActivity extends BaseActivity {

    private ImageView cell_title_back;
    private ImageView cell_title_commit;
    private TextView cell_title_name;
    private TextView cell_title_sure;

    private ImageView my_qcode_icon;

    private Gson gson;

    private UserInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qcode);

        gson = new Gson();

        initTitle();

        my_qcode_icon = (ImageView) findViewById(R.id.my_qcode_icon);

        getUserInfo();
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

        cell_title_name.setText("我的二维码");
        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void getUserInfo() {
        String url = MyUrl.user_info_url;

        Map<String, String> params = new HashMap<>();

        // The request sends no parameters, and the QR code is drawn only from its success
        // callback.
        new MyHttpConn(MyQcodeActivity.this).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject data) {
                JSONObject dataJso = data.optJSONObject("data");

                // info is set only here, so generateQcode draws nothing until this response
                // arrives.
                info = gson.fromJson(dataJso.toString(), UserInfo.class);

                generateQcode();
            }

            @Override
            public void error(String msg, int code) {
            }
        });

    }


    private void generateQcode() {
        if (info != null) {
            // The payload has the form {"addType":"service","info":{"realname":...,"mobile":...}}.
            // If a put fails, the exception is printed and whatever was built so far is still
            // encoded.
            JSONObject json = new JSONObject();
            try {
                json.put("addType", "service");
                JSONObject infoJson = new JSONObject();
                infoJson.put("realname", info.getRealname());
                infoJson.put("mobile", info.getMobile());

                json.put("info", infoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON text is passed with width and height of 720 each, and the image goes into
            // my_qcode_icon.
            QRCodeUtil.createQRImage(json.toString(), 720, 720
                    , my_qcode_icon);
        }
    }
}
