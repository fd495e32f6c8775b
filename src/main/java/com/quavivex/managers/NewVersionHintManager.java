/*
 * Asks the remote engagement service whether a newer app version exists. onCreate sends an
 * updatePush request carrying the current VERSION_CODE, with itself as listener. onCompleted reads
 * the version and message from the response parameters, and shouldShowNewVersionHintDialog
 * compares the stored remote version with the local one. Until a valid response arrives, the
 * remote version stays -1 and no hint is shown.
 */
package com.quavivex.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.quavivex.assets.Configuration;

public class NewVersionHintManager implements DDNAManager.EngagementListener {

    private static NewVersionHintManager instance;

    private final JsonReader jsonReader;
    private final DDNAManager ddnaManager;

    private int remoteVersion;
    private String versionMessage = "";

    NewVersionHintManager(DDNAManager ddnaManager) {
        this.ddnaManager = ddnaManager;
        this.remoteVersion = -1;
        this.jsonReader = new JsonReader();
    }

    public static NewVersionHintManager getInstance() {
        return instance;
    }

    public static void create(DDNAManager ddnaManager) {
        instance = new NewVersionHintManager(ddnaManager);
    }

    public void onCreate() {
        DDNAManager.Engagement engagement = ddnaManager.newEngagement("updatePush");
        engagement.putParam("nowVersion", Configuration.VERSION_CODE);
        ddnaManager.requestEngagement(engagement, this);
    }

    @Override
    public void onCompleted(boolean success, String response) {
        // The success flag is not read; parse errors are caught and logged, and a missing or
        // non-numeric version stays -1, which setRemoteResult ignores.
        try {
            JsonValue value = jsonReader.parse(response);
            JsonValue parametersValue = value.get("parameters");
            if (parametersValue != null) {
                int version = -1;
                JsonValue versionValue = parametersValue.get("updatePushVersion");
                if (versionValue != null && versionValue.isNumber()) {
                    version = versionValue.asInt();
                }
                JsonValue versionMessageValue = parametersValue.get("updatePushText");
                String versionMessage = "";
                if (versionMessageValue != null && versionMessageValue.isString()) {
                    versionMessage = versionMessageValue.asString();
                }
                setRemoteResult(version, versionMessage);
            }
        } catch (Exception e) {
            Gdx.app.log("NewVersionHintManager", "error when parsing response " + response, e);
        }
    }

    private void setRemoteResult(int version, String versionMessage) {
        // A negative version means none was given, so the earlier version and message are kept.
        if (version < 0) {
            return;
        }
        this.remoteVersion = version;
        this.versionMessage = versionMessage;
    }

    public boolean shouldShowNewVersionHintDialog() {
        return remoteVersion > Configuration.VERSION_CODE;
    }

    public String getVersionMessage() {
        return versionMessage;
    }

    @Override
    public void onError(Throwable e) {

    }
}
