/*
 * Backs an adapter view with a list of TextInfo, showing each name in an item_text row aligned by
 * gravity, which subclasses change in their constructors.
 */
package cn.mivorio.house.service.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.bean.TextInfo;

import java.util.List;

/**
 * Rows of a list, each showing a TextInfo's name.
 */
public class TextAdapter extends BaseAdapter {
    private List<TextInfo> list;
    private LayoutInflater inflater;
    /**
     * Applied to every row in getView, so a subclass that sets it in its constructor changes all
     * rows; the default is left-aligned and vertically centred.
     */
    protected int gravity = Gravity.START | Gravity.CENTER_VERTICAL;

    public TextAdapter(Context context, List<TextInfo> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused; text and gravity are set each time, so nothing carries
            // over.
            convertView = inflater.inflate(R.layout.item_text, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.item_text_name);
        name.setText(list.get(position).name);
        name.setGravity(gravity);
        return convertView;
    }
}
