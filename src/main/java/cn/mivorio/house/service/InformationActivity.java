/*
 * Shows and edits the signed-in user's account profile. onCreate fetches the profile from the
 * server into info, and fillData copies it into the form. The title's save text posts the edited
 * fields and closes the screen once the server accepts them. Tapping the avatar opens a picker
 * dialog after two permission checks. The cropped picture arrives in getCropperImage and is
 * uploaded to an OSS bucket, and the public URL kept in imageUrl is then posted as the new avatar.
 * sex_temp carries the chosen gender between fillData, the gender rows and updateUser, and
 * imageUrl decides in finishBack whether a result code is set.
 */
package cn.mivorio.house.service;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.UserInfo;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyImageLoader;
import cn.mivorio.house.service.utils.MyPublic;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;
import cn.mivorio.house.service.utils.PermissionsUtil;
import cn.mivorio.house.service.utils.QRCodeUtil;
import cn.mivorio.house.service.utils.UploadFilesUtils;
import cn.mivorio.house.service.views.UploadOneImageDialog;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.kevin.imagecrop.PictureSelectActivity;
import com.galvonex.utils.UriToFile;
import com.galvonex.views.RoundedImageView;
import com.galvonex.views.ToastView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends PictureSelectActivity, whose getCropperImage callback is where a newly cropped avatar
 * enters this screen.
 */
public class InformationActivity extends PictureSelectActivity {
    private Activity mContext;
    private ImageView cell_title_back, cell_title_commit;
    private TextView cell_title_sure, cell_title_name, information_quit,information_id;
    private EditText information_name,information_email, information_qq,information_idno;
    private ImageView information_sex_man_radio, information_sex_girl_radio,information_qcode;
    private View information_sex_man, information_sex_girl, information_repassword;
    private RoundedImageView information_header;
    private SharedPreferences preferences;
    /**
     * 0 while the male row is selected, 1 while the female row is; updateUser sends it as sex_temp
     * + 1.
     */
    private int sex_temp=0;
    private UploadFilesUtils uploadFilesUtils;
    private Gson gson=new Gson();
    private UploadOneImageDialog uploadOneImageDialog;
    /**
     * Profile parsed from the server; it stays null until getUserInfo succeeds, which is why
     * generateQcode checks it first.
     */
    private UserInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        mContext=this;
        uploadFilesUtils=new UploadFilesUtils(this);
        // LoginActivity writes the access token to this same preferences file; the sign-out action
        // clears it here.
        preferences=getSharedPreferences("oolock_service_data", Activity.MODE_PRIVATE);
        initTitle();
        initView();
        gson=new Gson();
        // Runs after initView because the response handler writes into the views found there.
        getUserInfo();
    }

    private void initTitle() {
        cell_title_back = (ImageView) findViewById(R.id.cell_title_back);
        cell_title_commit = (ImageView) findViewById(R.id.cell_title_commit);
        cell_title_name = (TextView) findViewById(R.id.cell_title_name);
        cell_title_sure = (TextView) findViewById(R.id.cell_title_sure);

        cell_title_sure.setVisibility(View.VISIBLE);
        cell_title_name.setText("账号信息");
        cell_title_sure.setText("保存");

        cell_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishBack();
            }
        });
        cell_title_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUser();
            }
        });
    }

    private void initView() {
        information_quit = (TextView) findViewById(R.id.information_quit);
        information_id = (TextView) findViewById(R.id.information_id);
        information_name = (EditText) findViewById(R.id.information_name);
        information_repassword =  findViewById(R.id.information_repassword);
        information_sex_man =  findViewById(R.id.information_sex_man);
        information_sex_girl =  findViewById(R.id.information_sex_girl);
        information_sex_man_radio = (ImageView) findViewById(R.id.information_sex_man_radio);
        information_sex_girl_radio = (ImageView) findViewById(R.id.information_sex_girl_radio);
        information_qcode = (ImageView) findViewById(R.id.information_qcode);
        information_qq = (EditText) findViewById(R.id.information_qq);
        information_idno = (EditText) findViewById(R.id.information_idno);
        information_email = (EditText) findViewById(R.id.information_email);

        information_header = (RoundedImageView) findViewById(R.id.information_header);

        information_quit.setOnClickListener(onclick);
        information_repassword.setOnClickListener(onclick);
        information_sex_man.setOnClickListener(onclick);
        information_sex_girl.setOnClickListener(onclick);
        information_header.setOnClickListener(onclick);

        // Gives the read-only id label the initial focus, so none of the EditText fields is
        // focused when the screen opens.
        information_id.setFocusable(true);
        information_id.setFocusableInTouchMode(true);
        information_id.requestFocus();

        // Built once and reused for every avatar tap; onDestroy dismisses it if it is still
        // showing.
        uploadOneImageDialog=new UploadOneImageDialog(this);
    }


    /**
     * Requests the profile with no parameters, maps the response's data object onto UserInfo with
     * Gson, stores it in info and shows it through fillData. The error callback is empty, so a
     * failed request leaves the form blank.
     */
    private void getUserInfo(){
        String url = MyUrl.user_info_url;
        Map<String,String> params = new HashMap<String, String>();
        new MyHttpConn(this).getData(url, params, new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                JSONObject data=json.optJSONObject("data");
                info=gson.fromJson(data.toString(),UserInfo.class);
                fillData();
            }

            @Override
            public void error(String msg, int code) {

            }
        });
    }
    private void fillData(){
        information_id.setText(info.getUsername());
        information_name.setText(info.getRealname());
        // Only the string "1" selects the male row; any other value selects the female row. For
        // example, "1" gives sex_temp 0 and "2" gives sex_temp 1.
        if("1".equals(info.getGrender())){
            sex_temp=0;
            information_sex_man_radio.setImageResource(R.mipmap.selected);
            information_sex_girl_radio.setImageResource(R.mipmap.selectno);
        }else{
            sex_temp=1;
            information_sex_girl_radio.setImageResource(R.mipmap.selected);
            information_sex_man_radio.setImageResource(R.mipmap.selectno);
        }
        information_qq.setText(info.getQq());
        information_email.setText(info.getEmail());
        information_idno.setText(info.getIdNumber());

        MyImageLoader.loaderHeader(information_header,info.getAvatar());
    }
    /**
     * Posts only the avatar field, and only once an upload has set imageUrl. On success, the
     * header view, a toast and MyStaticData.head_avatar all take the new URL.
     */
    private void uploadHeader(){
        if(!MyPublic.isEmpty(imageUrl)){
            String url = MyUrl.user_update_url;
            Map<String,String>params=new HashMap<>();
            params.put("avatar",imageUrl);
            new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    MyImageLoader.loader(information_header, imageUrl);
                    ToastView.setToasd(mContext,"头像更新成功");
                    MyStaticData.head_avatar=imageUrl;
                }

                @Override
                public void error(String msg, int code) {
                }
            });
        }
    }

    /**
     * Real name is required. Email, QQ and ID number are sent only when non-empty, so blank fields
     * are left out of the request rather than sent as empty values. The screen closes only from
     * the success callback.
     */
    private void updateUser(){
        final String realname=information_name.getText().toString().trim();
        String email=information_email.getText().toString().trim();
        String qq=information_qq.getText().toString().trim();
        String idNumber=information_idno.getText().toString().trim();
        if("".equals(realname)){
            ToastView.setToasd(this,"请输入真实姓名");
        }else{
            String url = MyUrl.user_update_url;
            Map<String,String>params=new HashMap<>();
            params.put("realname",realname);
            // Maps the selection back to the server's codes: sex_temp 0 is sent as "1" and 1 is
            // sent as "2".
            params.put("grender",(sex_temp+1)+"");
            if(!"".equals(email)){
                // A non-empty email that fails the format check stops the whole save before any
                // request is made.
                if(!com.galvonex.utils.MyPublic.isEmail(email)){
                    ToastView.setToasd(this,"您输入正确的邮箱格式");
                    return;
                }
                params.put("email",email);
            }
            if(!"".equals(qq)){
                params.put("qq",qq);
            }
            if(!"".equals(idNumber)){
                params.put("idNumber",idNumber);
            }
            new MyHttpConn(this).postData(url, params, new MyHttpConn.OnResponseListener() {
                @Override
                public void success(JSONObject json) {
                    finishBack();
                }

                @Override
                public void error(String msg, int code) {
                }
            });
        }
    }

    /**
     * Builds a JSON object with addType "service" and the whole profile, re-serialized by Gson,
     * under info. It then renders that object as a 720 by 720 QR image into information_qcode, and
     * does nothing before info has loaded.
     */
    private void generateQcode(){
        if(info!=null){
            JSONObject json = new JSONObject();
            try {
                json.put("addType", "service");
                json.put("info", new JSONObject(gson.toJson(info)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            QRCodeUtil.createQRImage(json.toString(), 720, 720, information_qcode);
        }
    }

    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intentY;
            switch (v.getId()) {
                // Sign-out clears the token in memory and in preferences, closes this screen and
                // opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP.
                case R.id.information_quit:
                    MyStaticData.access_token="";
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("access_token", "");
                    editor.commit();
                    intentY=new Intent();
                    InformationActivity.this.finish();
                    intentY.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentY.setClass(mContext,LoginActivity.class);
                    startActivity(intentY);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.information_sex_man:
                    // Only a change of selection swaps the two radio images; tapping the row that
                    // is already selected leaves everything as it is.
                    if (sex_temp == 1) {
                        sex_temp = 0;
                        information_sex_man_radio.setImageResource(R.mipmap.selected);
                        information_sex_girl_radio.setImageResource(R.mipmap.selectno);
                    }
                    break;
                case R.id.information_sex_girl:
                    if (sex_temp == 0) {
                        sex_temp = 1;
                        information_sex_girl_radio.setImageResource(R.mipmap.selected);
                        information_sex_man_radio.setImageResource(R.mipmap.selectno);
                    }
                    break;
                case R.id.information_repassword:
                    intentY=new Intent();
                    intentY.setClass(mContext, PasswordModifyActivity.class);
                    startActivity(intentY);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.information_header:
                    // Both checks must return true for the picker to open. Because of the &&, the
                    // camera check runs only after the storage check has returned true.
                    if(PermissionsUtil.requestMyPermission(mContext,"yg_readsd",Manifest.permission.READ_EXTERNAL_STORAGE,"读写手机存储")&&PermissionsUtil.requestMyPermission(mContext,"yg_camera",Manifest.permission.CAMERA,"手机相机")){
                        uploadOneImageDialog.show();
                    }
                    break;
            }
        }
    };
    /**
     * Public URL of the last avatar uploaded on this screen. The empty string means no upload has
     * finished yet, and uploadHeader and finishBack both test for it.
     */
    private String imageUrl = "";
    @Override
    protected void getCropperImage(Bitmap bitmap, Uri resultUri) {
        super.getCropperImage(bitmap, resultUri);
        if (resultUri != null) {
            String imageFile = UriToFile.getImageAbsolutePath(this,resultUri);
            // The object name is the current milliseconds followed by an unpadded random number
            // from 0 to 999. For example, time 123456 with random 7 gives img_1234567.jpg.
            String lastFileName = "img_" + System.currentTimeMillis()
                    + (new Random().nextInt(1000)) + ".jpg";
            // fileType 0 tells uploadFile to delete the local cropped file after a successful
            // upload.
            uploadFile("sample-bucket", lastFileName, imageFile, 0);
        }
    }
    /**
     * Uploads the file at uploadFilePath to the given bucket under uploadObject, through the OSS
     * client held by uploadFilesUtils. The progress callback is empty and a failure only prints
     * the client exception. After a failed upload, imageUrl is unchanged and no avatar update is
     * sent.
     */
    public void uploadFile(String testBucket, final String uploadObject, final String uploadFilePath, final int fileType) {
        PutObjectRequest put = new PutObjectRequest(testBucket, uploadObject, uploadFilePath);
        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

            }
        });
        uploadFilesUtils.oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The URL is built from a fixed host and ignores the bucket argument, so it only
                // matches uploads to that bucket.
                imageUrl = "https://sample-bucket.storage.example/" + uploadObject;
                // The toast and the avatar request are posted to the main thread, while the file
                // deletion below stays on the callback's thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastView.setToasd(mContext,"上传成功，正在更新头像");
                        uploadHeader();
                    }
                });
                if (fileType == 0) {
                    File file = new File(uploadFilePath);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
            }
        });
    }

    private void finishBack() {
        if (imageUrl != null && !"".equals(imageUrl)) {
            // The result code is set only after an avatar upload succeeded on this screen;
            // otherwise the default result is left as it is.
            setResult(10783);
        }
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishBack so it sets the same result and left-slide animation as the
        // title's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing before the activity is destroyed avoids a
        // leaked window.
        if(uploadOneImageDialog!=null&&uploadOneImageDialog.isShowing()){
            uploadOneImageDialog.dismiss();
        }
    }
}
