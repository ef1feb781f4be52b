/*
 * Extends TextAdapter's rows with centred text, and with a background and text colour picked from
 * each TextInfo's isChoiced value, where 1 means chosen.
 */
package cn.mivorio.house.service.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mivorio.house.service.R;
import cn.mivorio.house.service.bean.TextInfo;

import java.util.List;

/**
 * A grid of word buttons; the chosen ones (isChoiced 1) are highlighted.
 */
public class TextButtonAdapter extends TextAdapter {
    public TextButtonAdapter(Context context, List<TextInfo> list) {
        super(context, list);
        // Set after super(), replacing TextAdapter's default before any row is made.
        gravity = Gravity.CENTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        boolean chosen = ((TextInfo) getItem(position)).isChoiced == 1;
        // Both cases set background and colour, so a recycled row that was chosen loses its
        // highlight when reused for an unchosen item.
        view.setBackgroundResource(chosen ? R.drawable.main_color_bg : R.drawable.main_search_border);
        ((TextView) view.findViewById(R.id.item_text_name)).setTextColor(view.getResources()
                .getColor(chosen ? R.color.white : R.color.main_text3));
        return view;
    }
}
