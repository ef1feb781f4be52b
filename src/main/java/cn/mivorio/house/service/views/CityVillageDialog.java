/*
 * An abstract dialog that lists CityVillageInfo entries through CityVillageAdapter. A subclass
 * supplies onClickListItem, which receives the tapped row's position before the dialog dismisses
 * itself. setList may be called before or after the dialog is shown: before onCreate it only
 * stores the list for onCreate to bind, and afterwards it rebinds the ListView at once.
 */
package cn.mivorio.house.service.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.adapter.CityVillageAdapter;
import cn.mivorio.house.service.bean.CityVillageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of villages to choose from; a tap hands its position on and closes the dialog.
 */
public abstract class CityVillageDialog extends AlertDialog {
    /**
     * Starts empty so that onCreate can bind an adapter even if setList was never called.
     */
    private List<CityVillageInfo> list = new ArrayList<>();
    private ListView dialog_list_view;

    public CityVillageDialog(Context context) {
        super(context, R.style.mydialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);
        dialog_list_view = (ListView) findViewById(R.id.dialog_list_view);
        dialog_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickListItem(position);
                // The callback runs first, while the dialog is still showing.
                dismiss();
            }
        });
        dialog_list_view.setAdapter(new CityVillageAdapter(getContext(), list));
    }

    public abstract void onClickListItem(int position);

    public void setList(List<CityVillageInfo> list) {
        this.list = list;
        // Null until onCreate has inflated the layout, so an early call only stores the list.
        if (dialog_list_view != null) {
            dialog_list_view.setAdapter(new CityVillageAdapter(getContext(), list));
        }
    }
}
