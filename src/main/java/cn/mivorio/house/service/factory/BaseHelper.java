/*
 * Base for view helpers. It holds the host Activity and a root view, scopes findViewById to that
 * root, and closes the Activity with the push_left slide animation.
 */
package cn.mivorio.house.service.factory;

import android.app.Activity;
import android.view.View;

import cn.mivorio.house.service.R;

public class BaseHelper {
    protected Activity mContext;
    protected View mainView;

    public BaseHelper(Activity context, View mainView) {
        mContext = context;
        this.mainView=mainView;
    }

    public View findViewById(int id){
        return mainView.findViewById(id);
    }

    public void finish() {
        mContext.finish();
        mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
