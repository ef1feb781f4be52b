package com.galvonex.myaddress;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A place of the region tree in assets data/district.txt: its id, name, and the places under it
 * (sub, when hasChild is 1).
 */
public class AddressInfo {
    public int id;
    public String name;
    public int hasChild;
    public JSONArray sub;

    public AddressInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static AddressInfo fromJson(JSONObject json) {
        AddressInfo info = new AddressInfo(json.optInt("id"), json.optString("name"));
        info.sub = json.optJSONArray("sub");
        info.hasChild = info.sub != null && info.sub.length() > 0 ? 1 : 0;
        return info;
    }
}
