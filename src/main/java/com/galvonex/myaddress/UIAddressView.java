/*
 * Builds a bottom popup, three fifths of the screen tall, with three tabs and one list that shows
 * the places of the current level, starting with the top level read from district.txt. Choosing a
 * place with children fills the next level from its sub array, clears deeper choices and moves on.
 * Choosing a place without children, or any place at the third level, closes the popup and calls
 * successData. A tab tap reshows that tab's level. levels, chosen and level are the shared state
 * that showLevel and choose keep in step.
 */
package com.galvonex.myaddress;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A bottom popup that picks a province, then a city, then a district from assets
 * data/district.txt, and reports the three ids and names to successData. ids holds the id of the
 * place last chosen.
 */
public abstract class UIAddressView {
    /**
     * Static, so every picker shares it, and it keeps the last chosen id after the popup closes.
     */
    public static int ids = 0;
    private final Activity mContext;
    private final PopupWindow popup;
    private final TextView[] tabs = new TextView[3];
    private final ListView list;
    private final List<List<AddressInfo>> levels = new ArrayList<>();
    private final AddressInfo[] chosen = new AddressInfo[3];
    /**
     * Index 0 to 2 of the level the list is showing; choose uses it to tell which level a tap
     * belongs to.
     */
    private int level;

    public UIAddressView(Activity context) {
        mContext = context;
        View mainView = context.getLayoutInflater().inflate(R.layout.cell_address_area, null);
        // The height is three fifths of the screen, e.g. a 2000 px tall screen gives 1200 px; true
        // makes the popup focusable.
        popup = new PopupWindow(mainView, ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDisplayMetrics().heightPixels * 3 / 5, true);
        popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_tranl)));
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.popup_animation);
        int[] tabIds = {R.id.cell_address_pro, R.id.cell_address_city, R.id.cell_address_area};
        for (int i = 0; i < 3; i++) {
            final int tab = i;
            tabs[i] = (TextView) mainView.findViewById(tabIds[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLevel(tab);
                }
            });
            // One empty list per level: level 0 is filled below, and the deeper levels are filled
            // by choose.
            levels.add(new ArrayList<AddressInfo>());
        }
        mainView.findViewById(R.id.cell_address_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        list = (ListView) mainView.findViewById(R.id.cell_address_area_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(position);
            }
        });
        // A file that cannot be read or parsed gives an empty array, so the picker opens with an
        // empty list instead of failing.
        addAll(levels.get(0), readDistricts());
        showLevel(0);
    }

    /** Called once a district is chosen, after the popup closes. */
    public abstract void successData(int pro_id, int city_id, int dir_id, String name_pro, String name_city, String name_dir);

    public void showPopup() {
        popup.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private JSONArray readDistricts() {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                mContext.getAssets().open("data/district.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                text.append(line);
            }
            return new JSONArray(text.toString());
        } catch (IOException | JSONException e) {
            return new JSONArray();
        }
    }

    private static void addAll(List<AddressInfo> places, JSONArray json) {
        // A null array, as from a place without sub, adds nothing.
        for (int i = 0; json != null && i < json.length(); i++) {
            places.add(AddressInfo.fromJson(json.optJSONObject(i)));
        }
    }

    private void showLevel(int shown) {
        level = shown;
        for (int i = 0; i < 3; i++) {
            // A tab shows when it is at or above the current level, or when its level already has
            // a choice; after picking a province and a city and then tapping the province tab, the
            // city tab stays visible and the district tab is hidden.
            tabs[i].setVisibility(i <= shown || chosen[i] != null ? View.VISIBLE : View.GONE);
            tabs[i].setTextColor(mContext.getResources().getColor(i == shown ? R.color.lipo_addr_red : R.color.lipo_addr_text));
        }
        // A new adapter on each call, over that level's live list.
        list.setAdapter(new AddressAreaAdapter(mContext, levels.get(shown)));
    }

    private void choose(int position) {
        AddressInfo place = levels.get(level).get(position);
        chosen[level] = place;
        ids = place.id;
        tabs[level].setText(place.name);
        // A third-level place ends the pick even if it has sub entries.
        if (level < 2 && place.hasChild == 1) {
            // A new choice clears everything below it, so picking another province drops the city
            // and district chosen before.
            for (int i = level + 1; i < 3; i++) {
                chosen[i] = null;
                levels.get(i).clear();
                tabs[i].setText("请选择");
            }
            addAll(levels.get(level + 1), place.sub);
            showLevel(level + 1);
            return;
        }
        // The popup is dismissed before successData runs, as the abstract method's comment states.
        popup.dismiss();
        int[] id = new int[3];
        String[] name = {"", "", ""};
        // Levels below the last choice stay 0 with empty names: a province without children
        // reports city and district ids of 0.
        for (int i = 0; i <= level; i++) {
            id[i] = chosen[i].id;
            name[i] = chosen[i].name;
        }
        successData(id[0], id[1], id[2], name[0], name[1], name[2]);
    }
}
