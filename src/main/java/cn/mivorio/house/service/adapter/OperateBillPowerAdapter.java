/*
 * Shows a meter's consumption rows through LineAdapter, with the status code turned into a
 * billing-mode text by MyStaticData.consumptionStatusMap.
 */
package cn.mivorio.house.service.adapter;

import android.content.Context;

import cn.mivorio.house.service.bean.OperateBillInfo;
import cn.mivorio.house.service.utils.MyStaticData;

import java.util.List;

/**
 * A meter's consumption records: energy and time, and the billing mode.
 */
public class OperateBillPowerAdapter extends LineAdapter<OperateBillInfo> {
    public OperateBillPowerAdapter(Context context, List<OperateBillInfo> list) {
        super(context, list);
    }

    @Override
    protected String title(OperateBillInfo item) {
        // Power 3.2 and time t give "3.2 kWh  t"; the power string is shown as received.
        return item.getPower() + " kWh  " + item.getCreateTime();
    }

    @Override
    protected String detail(OperateBillInfo item) {
        return MyStaticData.consumptionStatusMap.get(item.getStatus());
    }
}
