/*
 * Lists landlords to choose from; each row's title is the realname and its detail line the mobile
 * number, laid out by LineAdapter.
 */
package cn.mivorio.house.service.adapter;

import android.content.Context;

import cn.mivorio.house.service.bean.AccountIDInfo;

import java.util.List;

/**
 * Landlords: name and mobile.
 */
public class AccountIDSelectAdapter extends LineAdapter<AccountIDInfo> {
    public AccountIDSelectAdapter(Context context, List<AccountIDInfo> list) {
        super(context, list);
    }

    @Override
    protected String title(AccountIDInfo item) {
        return item.getRealname();
    }

    @Override
    protected String detail(AccountIDInfo item) {
        return item.getMobile();
    }
}
