/*
 * Lists villages through LineAdapter: the village name as title, and the stored cityCounty text as
 * detail, which is not built from the city and county names here.
 */
package cn.mivorio.house.service.adapter;

import android.content.Context;

import cn.mivorio.house.service.bean.CityVillageInfo;

import java.util.List;

/**
 * Villages: name, and the city and county they lie in.
 */
public class CityVillageAdapter extends LineAdapter<CityVillageInfo> {
    public CityVillageAdapter(Context context, List<CityVillageInfo> list) {
        super(context, list);
    }

    @Override
    protected String title(CityVillageInfo item) {
        return item.getVillageName();
    }

    @Override
    protected String detail(CityVillageInfo item) {
        return item.getCityCounty();
    }
}
