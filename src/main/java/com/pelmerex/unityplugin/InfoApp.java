package com.pelmerex.unityplugin;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One promoted app of the "more games" list. The list itself comes from the config ApiManager
 * stores: its ad_list entries without a "relation", the ones whose images ApiManager saves.
 */
public class InfoApp {
    private static final List<InfoApp> instance = new ArrayList<InfoApp>();

    String app_id;
    String name;

    InfoApp(String app_id, String name) {
        this.app_id = app_id;
        this.name = name;
    }

    public static List<InfoApp> getInstance() {
        return instance;
    }

    /**
     * Refills the list from the stored config. With no config yet the list stays empty; an
     * unreadable entry ends the list there.
     */
    public static void load(Context context) {
        instance.clear();
        String data = context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE).getString(Constants.tag_data, null);
        if (data == null) {
            return;
        }
        try {
            JSONArray ad_list = new JSONArray(new JSONObject(data).getString("ad_list"));
            for (int i = 0; i < ad_list.length(); i++) {
                JSONObject item = ad_list.getJSONObject(i);
                if (item.isNull("relation")) {
                    String app_id = item.getString("app_id");
                    instance.add(new InfoApp(app_id, item.optString("name", app_id)));
                }
            }
        } catch (Exception e) {
            Log.d(Constants.TAG, "Error read list more game" + e);
        }
    }

    /** The icon ApiManager saved for this app; it may not exist. */
    File iconFile(Context context) {
        return new File(context.getCacheDir(), app_id.replace(".", "_"));
    }

    File bannerFile(Context context) {
        return new File(context.getCacheDir(), app_id.replace(".", "_") + "_banner");
    }

    String storeUrl() {
        return "https://play.google.com/store/apps/details?id=" + app_id;
    }
}
