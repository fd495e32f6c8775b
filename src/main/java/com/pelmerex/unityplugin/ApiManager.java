/*
 * Gets a device id, registers it with a remote service, stores the returned configuration and
 * caches promotional images. load_config runs the flow: it reuses an id kept as a directory name
 * in the public Documents folder, or creates one there, then posts the package name and id. It
 * saves the response's data object to private preferences and hands its ad_list array to
 * convertDataAdList, which writes icon and banner PNGs into the cache directory. Callers must
 * invoke load_config before other members use sharedPref or packageName, and it blocks on network
 * I/O.
 */
package com.pelmerex.unityplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.quavivex.utils.ServerUrls;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiManager {
    private SharedPreferences sharedPref;
    private String packageName;
    private String uuid;
    private Context context;

    public ApiManager(Context context) {
        this.context = context;
    }

    /**
     * Any failure after the id step is logged and swallowed. If it happens before apply,
     * preferences keep their previous value.
     */
    public void load_config() {
        sharedPref = context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor data_editor = sharedPref.edit();
        packageName = context.getPackageName();

        // save license key
        if (readLicensekey() == null){
            String temp_uuid = UUID.randomUUID().toString();
            boolean check_uuid = writeLicensekey(temp_uuid);
            if (check_uuid)
                uuid = temp_uuid;
            else
                uuid = " ";
        } else {
            // Reads the folder a second time rather than reusing the first result, so it returns
            // whichever matching directory the scan finds first.
            uuid = readLicensekey();
        }

        HttpURLConnection connection = null;
        try {
            String data;
            // With the space marker the device_id parameter is left out, and only pid and
            // is_update are sent.
            if (!uuid.equals(" "))
                data = "pid=" + packageName + "&is_update=true&device_id="+ uuid;
            else
                data = "pid=" + packageName + "&is_update=true";

            URL url_request = new URL(ServerUrls.of("https://api.examplesvc.example/api/v3/users/info"));
            connection = (HttpURLConnection) url_request.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
                wr.write(data.getBytes(StandardCharsets.UTF_8));
            }

            // If the request fails, getInputStream throws, so control jumps to the catch block and
            // nothing is stored.
            InputStream is = connection.getInputStream();
            String line;
            StringBuilder response = new StringBuilder();
            try (BufferedReader rd = new BufferedReader(new InputStreamReader(is))) {
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                    // A carriage return is appended after each line. JSON parsing treats it as
                    // whitespace, so multi-line bodies still parse.
                    response.append('\r');
                }
            }
            JSONObject json = new JSONObject(response.toString());
            // The data field is fetched as a string and parsed again into an object, which is
            // saved whole under Constants.tag_data.
            JSONObject json_data_item = new JSONObject(json.getString("data"));
            data_editor.putString(Constants.tag_data, json_data_item.toString());
            data_editor.apply();


            // ============= GET API LIST MORE GAME =============
            JSONArray jsonArray_more_game = new JSONArray(json_data_item.getString("ad_list"));
            convertDataAdList(jsonArray_more_game);
            // END ============= GET API LIST MORE GAME =============


            // TEST DATA IN SHARE PREFERENCES
            String now_clientConfig = sharedPref.getString(Constants.tag_data,"errorr");
            Log.d(Constants.TAG, "now_clientConfig: " + now_clientConfig);

        } catch (Exception e) {
            Log.d(Constants.TAG, "Error fetch api examplesvc: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Only entries whose relation is null or absent get images; others are only logged. One try
     * surrounds the whole loop, so an exception in one entry stops all later entries.
     */
    private void convertDataAdList(JSONArray jsonArray_more_game) {
        try {
            for (int i = 0; i< jsonArray_more_game.length(); i++){
                JSONObject item = jsonArray_more_game.getJSONObject(i);

                if (item.isNull("relation")){
                    //Write icon
                    Bitmap bm_icon;
                    try (InputStream in_icon = new URL(item.getString("icon")).openStream()) {
                        bm_icon = BitmapFactory.decodeStream(in_icon);
                    }
                    // Dots in app_id become underscores for the cache file name, so "com.a.b" is
                    // saved as "com_a_b", and its banner as "com_a_b_banner".
                    String tmp_app_id = item.getString("app_id").replace(".","_");
                    // decodeStream returns null for data it cannot decode; such images are skipped
                    // without writing a file.
                    if (bm_icon != null) {
                        try (FileOutputStream outStream = new FileOutputStream(new File(context.getCacheDir(), tmp_app_id))) {
                            bm_icon.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                            outStream.flush();
                        }
                    }

                    //write banner
                    if (!item.getString("banner").equals("")){
                        Bitmap bm_banner;
                        try (InputStream in_banner = new URL(item.getString("banner")).openStream()) {
                            bm_banner = BitmapFactory.decodeStream(in_banner);
                        }
                        if (bm_banner != null) {
                            try (FileOutputStream os_banner = new FileOutputStream(new File(context.getCacheDir(), tmp_app_id + "_banner"))) {
                                bm_banner.compress(Bitmap.CompressFormat.PNG, 100, os_banner);
                                os_banner.flush();
                            }
                        }
                    }
                } else {
                    Log.d("devuser", "Have relation");
                }
            }
        } catch (Exception e) {
            Log.d(Constants.TAG, "Error list more game" + e);
        }
    }

    /**
     * Returns the first directory in public Documents whose name ends with ".license", with that
     * suffix removed. It returns null when the folder is absent, unreadable or holds no match.
     * Files with that suffix are ignored.
     */
    public String readLicensekey() {
        File documentFolder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), "");
        if (documentFolder.exists() && documentFolder.listFiles() != null){
            for (File file: documentFolder.listFiles()) {
                if (file.isDirectory() && file.getName() != null && file.getName().endsWith(".license")){
                    String license_key = file.getName().replace(".license","");
                    Log.d(Constants.TAG,"Old license key = " + license_key);
                    return license_key;
                }
            }
        }
        Log.d(Constants.TAG,"Old license key not exits");
        return null;
    }

    /**
     * Returns true only when it creates a new id directory. It refuses when any ".license"
     * directory already exists, so at most one id is created through this method. The parent is
     * created with mkdir, which makes only one missing level.
     */
    public boolean writeLicensekey(String license) {
        File documentFolder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), "");
        if (!documentFolder.exists()) {
            boolean isCreate = documentFolder.mkdir();
            if (!isCreate) {
                Log.d(Constants.TAG,"Write license fail!");
                return false;
            }
        }

        if (documentFolder.listFiles() != null){
            for (File file: documentFolder.listFiles()) {
                if (file.isDirectory() && file.getName() != null && file.getName().endsWith(".license")){
                    Log.d(Constants.TAG,"License key exists, Create license fail!");
                    return false;
                }
            }
        }

        File licenseFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),license + ".license");
        boolean isCreate = licenseFile.mkdir();
        if (isCreate) {
            Log.d(Constants.TAG,"Create license success!");
            return true;
        }
        Log.d(Constants.TAG,"Create license fail!");
        return false;
    }
}
