/*
 * Adds nothing to TextAdapter, so dialog rows are TextAdapter's left-aligned name rows.
 */
package cn.mivorio.house.service.adapter;

import android.content.Context;

import cn.mivorio.house.service.bean.TextInfo;

import java.util.List;

/**
 * Rows of a dialog's list.
 */
public class DialogTextAdapter extends TextAdapter {
    public DialogTextAdapter(Context context, List<TextInfo> list) {
        super(context, list);
    }
}
