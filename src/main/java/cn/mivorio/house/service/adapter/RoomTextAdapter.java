/*
 * Lists RoomInfo rooms as item_room rows that can be renamed or removed in place, working on the
 * same List object the caller passed in, so the caller sees every removal and rename. getView
 * recycles rows through a ViewHolder kept in the row's tag. Each bind installs new delete and edit
 * listeners that capture the current position and item. Delete removes the entry and refreshes;
 * edit opens a MyEditDialog prefilled with the name, and confirming writes the entered text back
 * into the RoomInfo and refreshes.
 */
package cn.mivorio.house.service.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.bean.RoomInfo;
import cn.mivorio.house.service.views.MyEditDialog;

import java.util.List;

public class RoomTextAdapter extends BaseAdapter {

    private Activity context;
    private List<RoomInfo> list;
    private LayoutInflater inflater;
    /**
     * Holds only the most recent dialog; each edit click replaces it with a new one.
     */
    private MyEditDialog roomDialog;

    public RoomTextAdapter(Activity context, List<RoomInfo> list) {
        this.context = context;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_room, null);
            initHolder(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initData(holder, position);
        return convertView;
    }

    private void initHolder(ViewHolder holder, View convertView) {
        holder.item_room_name = (TextView) convertView.findViewById(R.id.item_room_name);
        holder.item_room_delete = (ImageView) convertView.findViewById(R.id.item_room_delete);
        holder.item_room_edit = (ImageView) convertView.findViewById(R.id.item_room_edit);

        convertView.setTag(holder);
    }

    private void initData(ViewHolder holder, final int position) {
        final RoomInfo info = list.get(position);
        holder.item_room_name.setText(info.getName());

        // Listeners are replaced on every bind, so a recycled row never keeps a listener from its
        // previous item.
        holder.item_room_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at the last bind; the refresh rebinds rows so
                // later clicks use the shifted positions. Example: deleting row 1 of [A, B, C]
                // removes B, and C's row is then rebound with position 1.
                list.remove(position);
                notifyDataSetChanged();
            }
        });

        holder.item_room_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomDialog = new MyEditDialog(context, "编辑房间", "请输入房间名称") {
                    @Override
                    public void onClickSure(String content) {
                        // The dialog's text is stored exactly as returned, with no trimming or
                        // empty check here.
                        info.setName(content);
                        notifyDataSetChanged();
                    }
                };
                // The field is prefilled after the dialog is built so editing starts from the
                // current name.
                roomDialog.setContentText(info.getName());
                roomDialog.show();
            }
        });
    }

    private class ViewHolder {
        TextView item_room_name;
        ImageView item_room_delete;
        ImageView item_room_edit;
    }
}
