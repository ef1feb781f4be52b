/*
 * Binds a list of OperateInfo device records to item_operate rows. getView reuses a recycled row
 * when one is offered, recovering its child views from the ViewHolder stored as the row's tag, and
 * otherwise inflates a row and fills a new holder. In both cases initData rewrites the name,
 * address, warning icon visibility and device icon, so nothing from the item that last used the
 * row stays visible. The address comes from the first usable source among several record fields.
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
import cn.mivorio.house.service.bean.OperateInfo;
import cn.mivorio.house.service.utils.MyImageLoader;

import java.util.List;

public class OperateAdapter extends BaseAdapter {

    private Activity context;
    private List<OperateInfo> list;
    private LayoutInflater inflater;

    public OperateAdapter(Activity context, List<OperateInfo> list) {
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
        // The position doubles as the id, so ids follow list order and change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means layout_ attributes on the item layout's root view
            // are not applied.
            convertView = inflater.inflate(R.layout.item_operate, null);
            initHolder(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initData(holder, position);
        return convertView;
    }

    private void initHolder(ViewHolder holder, View convertView) {
        holder.item_operate_man_icon = (ImageView) convertView.findViewById(R.id.item_operate_man_icon);
        holder.item_operate_name = (TextView) convertView.findViewById(R.id.item_operate_name);
        holder.item_operate_address = (TextView) convertView.findViewById(R.id.item_operate_address);
        holder.item_operate_warn_icon = convertView.findViewById(R.id.item_operate_warn_icon);

        // The tag is how a recycled row later gives back its holder without repeating the
        // findViewById lookups.
        convertView.setTag(holder);
    }

    private void initData(ViewHolder holder, int position) {
        OperateInfo info = list.get(position);
        holder.item_operate_name.setText(info.getDeviceName());

        // Fallback order: a non-empty address is shown as is; otherwise a non-empty house name
        // gives city, village and house joined by two spaces, plus the room when it is not null;
        // otherwise a placeholder. Example: city "A", village "B", house "3", room null gives "A
        // B  3".
        if (info.getAddress() != null && !"".equals(info.getAddress())) {
            holder.item_operate_address.setText(info.getAddress());
        } else if (info.getHouseName() != null && !"".equals(info.getHouseName())) {
            String address = info.getCityName() + "  " + info.getVillageName() + "  " + info.getHouseName();
            if (info.getRoomName() != null) {
                address = address + "  " + info.getRoomName();
            }
            holder.item_operate_address.setText(address);
        } else {
            holder.item_operate_address.setText("-- --");
        }

        // Only flag "0" shows the warning icon; any other value, null included, hides it, and both
        // branches are set because a recycled row may still show the previous item's state.
        if ("0".equals(info.getFlag())) {
            holder.item_operate_warn_icon.setVisibility(View.VISIBLE);
        } else {
            holder.item_operate_warn_icon.setVisibility(View.GONE);
        }

        int nameLent = info.getNo().length();
        MyImageLoader.loader(holder.item_operate_man_icon, "assets://device_icon/" + info.getNo().substring(nameLent - 2, nameLent) + ".png");
    }

    private class ViewHolder {
        ImageView item_operate_man_icon;
        TextView item_operate_name;
        TextView item_operate_address;
        View item_operate_warn_icon;
    }
}
