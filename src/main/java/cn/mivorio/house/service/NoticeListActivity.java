/*
 * Shows system messages from MyUrl.notification_url. The parsed NotificationInfo objects are kept
 * in list, while the ArrayAdapter holds only their titles, in the same order. A tapped row's
 * position therefore indexes straight into list, and that NotificationInfo is passed to
 * NoticeActivity.
 */
package cn.mivorio.house.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivorio.house.service.bean.NotificationInfo;
import cn.mivorio.house.service.utils.MyHttpConn;
import cn.mivorio.house.service.utils.MyUrl;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 系统消息: the messages from notification/index; a tapped one opens NoticeActivity.
 */
public class NoticeListActivity extends BaseActivity {
    private List<NotificationInfo> list = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_list);
        ((TextView) findViewById(R.id.cell_title_name)).setText("系统消息");
        findViewById(R.id.cell_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        ListView notice_list = (ListView) findViewById(R.id.notice_list);
        // The empty view stays up while the adapter has no rows, including until the response
        // arrives.
        notice_list.setEmptyView(findViewById(R.id.notice_list_empty));
        adapter = new ArrayAdapter<>(this, R.layout.item_text, R.id.item_text_name, new ArrayList<String>());
        notice_list.setAdapter(adapter);
        notice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // NotificationInfo is Serializable, so the whole message travels in the extra
                // notice_data.
                intent.putExtra("notice_data", list.get(position));
                startIntent(intent, NoticeActivity.class);
            }
        });
        getNotices();
    }

    private void getNotices() {
        new MyHttpConn(this).getData(MyUrl.notification_url, new HashMap<String, String>(), new MyHttpConn.OnResponseListener() {
            @Override
            public void success(JSONObject json) {
                // Replaces list rather than adding to it; the click handler reads the field, so it
                // sees the new list.
                list = gson.fromJson(json.optJSONArray("data").toString(), new TypeToken<List<NotificationInfo>>() {
                }.getType());
                // Cleared before refilling so titles from an earlier load never remain; each add
                // updates the ListView.
                adapter.clear();
                for (NotificationInfo info : list) {
                    adapter.add(info.getTitle());
                }
            }

            // On failure both list and the shown titles stay as they were.
            @Override
            public void error(String status, int code) {
            }
        });
    }
}
