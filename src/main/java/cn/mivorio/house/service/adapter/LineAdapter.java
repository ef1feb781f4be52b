/*
 * Backs a ListView with a list given at construction, showing each item in an item_lines row whose
 * two texts come from the subclass's title and detail.
 */
package cn.mivorio.house.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.service.R;

import java.util.List;

/**
 * Rows of a title and a detail line, made from each item by the subclass.
 */
public abstract class LineAdapter<T> extends BaseAdapter {
    private List<T> list;
    private LayoutInflater inflater;

    public LineAdapter(Context context, List<T> list) {
        // The list is held, not copied, so the owner's later changes show after
        // notifyDataSetChanged.
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /** The row's title. */
    protected abstract String title(T item);

    /** The row's detail line. */
    protected abstract String detail(T item);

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
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views, and both texts are reset below, so no earlier item's
        // text remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lines, parent, false);
        }
        T item = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_lines_title)).setText(title(item));
        ((TextView) convertView.findViewById(R.id.item_lines_detail)).setText(detail(item));
        return convertView;
    }
}
