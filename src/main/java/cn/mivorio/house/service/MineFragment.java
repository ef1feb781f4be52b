/*
 * Builds the mine tab: six rows share one click listener that opens the matching screen, and the
 * user's profile is fetched each time the view is made. A fetched name and avatar are stored in
 * MyStaticData, and showHeader paints the header from there, so onActivityResult can repaint it
 * from whatever was stored without another request.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.UserInfo;
import cn.mivorio.house.service.factory.APPUploadHelper;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyImageLoader;
import cn.mivorio.house.service.utils.MyStaticData;
import cn.mivorio.house.service.utils.MyUrl;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的 tab of MainActivity (main_fragment2): the user's avatar and name, and the account's screens.
 */
public class MineFragment extends Fragment {
    /**
     * Request code for InformationActivity; onActivityResult acts only on this code paired with
     * result 10783.
     */
    private static final int REQUEST_INFORMATION = 1078;
    private ImageView mine_header;
    private TextView mine_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        mine_header = (ImageView) view.findViewById(R.id.mine_header);
        mine_name = (TextView) view.findViewById(R.id.mine_name);
        // Each id here needs a case in onclick, or its row does nothing when tapped.
        int[] rows = {R.id.mine_information, R.id.mine_qcode, R.id.mine_notice, R.id.mine_helper, R.id.mine_version, R.id.mine_about};
        for (int row : rows) {
            view.findViewById(row).setOnClickListener(onclick);
        }
        getUserInfo();
        return view;
    }

    /**
     * Field initializers run when the fragment is constructed, so onclick is set before
     * onCreateView hands it to the rows.
     */
    private View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mine_information:
                    // Started through the fragment rather than the activity, so the result comes
                    // back to this fragment's onActivityResult.
                    startActivityForResult(new Intent(getActivity(), InformationActivity.class), REQUEST_INFORMATION);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case R.id.mine_qcode:
                    open(new Intent(), MyQcodeActivity.class);
                    break;
                case R.id.mine_notice:
                    open(new Intent(), NoticeListActivity.class);
                    break;
                case R.id.mine_helper:
                    Intent helper = new Intent();
                    helper.putExtra("web_title", "操作说明");
                    helper.putExtra("web_url", MyUrl.readme_url);
                    open(helper, HelperActivity.class);
                    break;
                case R.id.mine_version:
                    APPUploadHelper.getVersion(getActivity(), true);
                    break;
                case R.id.mine_about:
                    open(new Intent(), AboutAdminActivity.class);
                    break;
            }
        }
    };

    /**
     * The same steps as BaseActivity.startIntent, done here because a Fragment lacks that method.
     */
    private void open(Intent intent, Class<?> cls) {
        intent.setClass(getActivity(), cls);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void getUserInfo() {
        new MyHttpConn(getActivity(), false).getData(MyUrl.user_info_url, new HashMap<String, String>(), new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // Gson maps the data object's fields onto UserInfo by name.
                UserInfo info = new Gson().fromJson(json.optJSONObject("data").toString(), UserInfo.class);
                MyStaticData.user_name = info.getRealname();
                MyStaticData.head_avatar = info.getAvatar();
                showHeader();
            }

            // A failed request leaves the name and avatar as they were.
            @Override
            public void error(String status, int code) {
            }
        });
    }

    private void showHeader() {
        mine_name.setText(MyStaticData.user_name);
        MyImageLoader.loaderHeader(mine_header, MyStaticData.head_avatar);
    }

    /**
     * InformationActivity answers 10783 after a new avatar was saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INFORMATION && resultCode == 10783) {
            showHeader();
        }
    }
}
