/*
 * Adapts a list of AddressInfo to a ListView, with one row per place showing its name and the
 * place's id as the row id. The list is held by reference, so changes to it appear once the view
 * refreshes.
 */
package com.galvonex.myaddress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The places of one level of the address picker.
 */
public class AddressAreaAdapter extends BaseAdapter {
    private List<AddressInfo> list;
    private LayoutInflater inflater;

    public AddressAreaAdapter(Context context, List<AddressInfo> list) {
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
        // The row id is the place id, which an item click listener receives as its id argument.
        return list.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the ListView offers one; only the name text is set per row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_text, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_text_name)).setText(list.get(position).name);
        return convertView;
    }
}
