/*
 * Shows start-up log rows through LineAdapter, turning the task and status codes into text with
 * MyStaticData's cardTaskMap and cardStatusMap.
 */
package cn.mivorio.house.service.adapter;

import android.content.Context;

import cn.mivorio.house.service.bean.CardOperateInfo;
import cn.mivorio.house.service.utils.MyStaticData;

import java.util.List;

/**
 * 启动日志 rows: the card task and time, and the card's state.
 */
public class OperateAwakenAdapter extends LineAdapter<CardOperateInfo> {
    public OperateAwakenAdapter(Context context, List<CardOperateInfo> list) {
        super(context, list);
    }

    @Override
    protected String title(CardOperateInfo item) {
        // Task text and time are joined by two spaces; the detail line likewise puts the card
        // number before the status text.
        return MyStaticData.cardTaskMap.get(item.getTask()) + "  " + item.getCreateTime();
    }

    @Override
    protected String detail(CardOperateInfo item) {
        return "卡号 " + item.getCardNo() + "  " + MyStaticData.cardStatusMap.get(item.getStatus());
    }
}
