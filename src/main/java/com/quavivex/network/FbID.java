/*
 * Keeps one shared store, backed by the "fbid" preferences, for the logged-in user id and a device
 * UUID. Saving an id flushes it, starts SyncQueue and reports the login to DDNAManager. Clearing
 * the id flushes the removal and stops SyncQueue. The UUID is made on first construction and then
 * reused on later runs.
 */
package com.quavivex.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.quavivex.managers.DDNAManager;

import java.util.UUID;

/**
 * Stores the logged-in Facebook user id and a generated device UUID in preferences.
 */
public class FbID {

    private static final String KEY_USERID = "userid";
    private static final String KEY_UUID = "uuid";

    private static FbID instance;

    private Preferences mPref;

    private FbID() {
        mPref = Gdx.app.getPreferences("fbid");
        checkUUID();
    }

    /**
     * Always replaces the current instance, so preferences are read again. getInstance only builds
     * an instance when none exists yet.
     */
    public static void create() {
        instance = new FbID();
    }

    public static FbID getInstance() {
        if (instance == null) {
            instance = new FbID();
        }
        return instance;
    }

    public boolean isFbLogin() {
        if (mPref == null) {
            return false;
        }
        return mPref.contains(KEY_USERID);
    }

    /**
     * The id is flushed before SyncQueue.startService runs because that method returns early
     * unless isFbLogin already finds the key.
     */
    public void saveID(String userId) {
        if (mPref != null) {
            mPref.putString(KEY_USERID, userId).flush();
            //change account and sync data
            SyncQueue.startService();
            DDNAManager.getInstance().onFacebookLoginResult(true);
        }
    }

    public String getID() {
        if (mPref != null) {
            return mPref.getString(KEY_USERID, null);
        }
        return null;
    }

    /**
     * Runs from the constructor, so getUUID has a value whenever preferences opened. The flush
     * keeps the same UUID across restarts.
     */
    private void checkUUID() {
        if (mPref != null) {
            String uuid = mPref.getString(KEY_UUID, null);
            if (uuid == null) {
                //generate new uuid first time
                uuid = UUID.randomUUID().toString();
                mPref.putString(KEY_UUID, uuid).flush();
            }
        }
    }

    public String getUUID() {
        if (mPref != null) {
            return mPref.getString(KEY_UUID, null);
        }
        return null;
    }

    public void clearID() {
        if (mPref != null) {
            mPref.remove(KEY_USERID);
            mPref.flush();
            //change account and stop sync data
            SyncQueue.stopService();
        }
    }
}
