package cn.mivorio.house.service.adapter;

import android.content.Context;
import android.view.Gravity;

import cn.mivorio.house.service.bean.TextInfo;

import java.util.List;

/**
 * Rows with their names centred, for pop-up menus.
 */
public class TextMiddleAdapter extends TextAdapter {
    public TextMiddleAdapter(Context context, List<TextInfo> list) {
        super(context, list);
        gravity = Gravity.CENTER;
    }
}
