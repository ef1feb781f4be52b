package cn.mivorio.house.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;

/**
 * Base of the app's screens: mContext and gson are ready once onCreate has run, and screens are
 * opened with the push_right animation and closed with push_left.
 */
public class BaseActivity extends Activity {
    protected Activity mContext;
    protected Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        gson = new Gson();
    }

    public void startIntent(Class<?> cls) {
        startIntent(new Intent(), cls);
    }

    public void startIntent(Intent intent, Class<?> cls) {
        intent.setClass(this, cls);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void startIntentForResult(Intent intent, Class<?> cls, int requestCode) {
        intent.setClass(this, cls);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void finishActivity() {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
