/*
 * Shows consumption log rows through LineAdapter, with the pay-way code turned into text by
 * MyStaticData.payWayMap.
 */
package cn.mivorio.house.service.adapter;

import android.content.Context;

import cn.mivorio.house.service.bean.OperateBillInfo;
import cn.mivorio.house.service.utils.MyStaticData;

import java.util.List;

/**
 * 消费日志 rows: amount and time, and how it was paid.
 */
public class OperateBillAdapter extends LineAdapter<OperateBillInfo> {
    public OperateBillAdapter(Context context, List<OperateBillInfo> list) {
        super(context, list);
    }

    @Override
    protected String title(OperateBillInfo item) {
        // Money 12.5 and time t give "¥12.5  t"; the money string is shown as received,
        // unformatted.
        return "¥" + item.getMoney() + "  " + item.getCreateTime();
    }

    @Override
    protected String detail(OperateBillInfo item) {
        return MyStaticData.payWayMap.get(item.getPayWay());
    }
}
