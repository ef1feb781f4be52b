/*
 * Binds a list of OperateRateInfo rate configurations to item_operate_rate_manager rows, each
 * showing the configuration name and a one-line summary. getView recycles rows through a
 * ViewHolder kept in the row's tag and inflates a new row only when none is offered. initData
 * picks which fields go into the summary from the prototype code, so different codes show rates
 * per kWh, rates per minute, maximum power, maximum duration or an automatic power-off setting.
 */
package cn.mivorio.house.service.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.bean.OperateRateInfo;

import java.util.List;

public class OperateRateManagerAdapter extends BaseAdapter {

    private Activity context;
    private List<OperateRateInfo> list;
    private LayoutInflater inflater;

    public OperateRateManagerAdapter(Activity context, List<OperateRateInfo> list) {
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
            // A null parent means layout_ attributes on the item layout's root are not applied.
            convertView = inflater.inflate(R.layout.item_operate_rate_manager, null);
            initHolder(holder, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initData(holder, position);
        return convertView;
    }

    private void initHolder(ViewHolder holder, View convertView) {
        holder.item_orm_name = (TextView) convertView.findViewById(R.id.item_orm_name);
        holder.item_orm_value = (TextView) convertView.findViewById(R.id.item_orm_value);

        convertView.setTag(holder);
    }

    private void initData(ViewHolder holder, int position) {
        OperateRateInfo info = list.get(position);
        holder.item_orm_name.setText(info.getConfigName());

        // Starting from empty means a prototype matching no branch, null included, clears any text
        // a recycled row still shows.
        String orm_value = "";
        // "0" shows the energy rate and maximum power; "1" adds the maximum single duration in
        // minutes; "2" to "5" show the per-minute time rate and maximum duration; "50" and "51"
        // show maximum power and the power-off setting.
        if ("0".equals(info.getPrototype())) {
            orm_value = "费率：" + info.getPowerRate() + "元/度，最大功率：" + info.getMaxPower() + "千瓦";
        } else if ("1".equals(info.getPrototype())) {
            orm_value = "费率：" + info.getPowerRate() + "元/度，最大功率：" + info.getMaxPower() + "千瓦，单次最大时长：" + info.getMaxTime() + "分钟";
        } else if ("2".equals(info.getPrototype()) || "3".equals(info.getPrototype()) || "4".equals(info.getPrototype()) || "5".equals(info.getPrototype())) {
            orm_value = "计时费率：" + info.getTimeRate() + "元/分钟，单次最大时长：" + info.getMaxTime() + "分钟";
        } else if ("50".equals(info.getPrototype()) || "51".equals(info.getPrototype())) {
            orm_value = "最大功率：" + info.getMaxPower() + "千瓦";
            // In this branch the time rate field acts as a switch and the max time is read as
            // days: timeRate "1" with maxTime "3" appends that power is cut automatically after 3
            // days without contact.
            if ("1".equals(info.getTimeRate())) {
                orm_value = orm_value + "，允许自动断电，失联" + info.getMaxTime() + "天自动断电";
            } else {
                orm_value = orm_value + "，不允许自动断电";
            }
        }
        holder.item_orm_value.setText(orm_value);
    }

    private class ViewHolder {
        TextView item_orm_name;
        TextView item_orm_value;
    }
}
