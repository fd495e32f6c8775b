/*
 * Sends JSON POST requests through Gdx.net, each with a 30-second timeout, for a full game-data
 * sync, a crystal-only sync, a redeem-code lookup and a redeem confirmation. Every reply, failure
 * or cancel is handed to Gdx.app.postRunnable, so callbacks and changes to
 * Configuration.settingData run on the render thread. Status codes in the 200 range decide sync
 * outcomes and codes in the 300 range decide redeem outcomes. A full sync that finds newer data on
 * the server may call itself again in overwrite mode. A successful redeem is followed by a confirm
 * request.
 */
package com.quavivex.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.network.callback.RedeemCallback;
import com.quavivex.network.callback.SyncDataCallback;
import com.quavivex.network.common.GalaxyData;
import com.quavivex.network.request.RedeemConfirmRequest;
import com.quavivex.network.request.RedeemRequest;
import com.quavivex.network.request.SyncCrystalRequest;
import com.quavivex.network.request.SyncDataRequest;
import com.quavivex.network.response.RedeemResponse;
import com.quavivex.network.response.SyncCrystalResponse;
import com.quavivex.network.response.SyncDataResponse;
import com.quavivex.utils.IntIntMapSerializer;
import com.quavivex.utils.IntSetSerializer;
import com.quavivex.utils.Log;
import com.quavivex.utils.ServerUrls;

import java.util.TimeZone;

/**
 * Holds no state. Each public method builds its own request, Json and listener, so calls may
 * overlap.
 */
public class GalaxyServerUtils {
    private static final String TAG = "GalaxyServerUtils";

    //sync data
    public static final String REQUEST_NAME_SYNCDATA = "sync_data";
    //sync crystal
    public static final String REQUEST_NAME_SYNCCRYSTAL = "sync_crystal";
    //redeem code
    public static final String REQUEST_NAME_REDEEM = "redeem";
    public static final String REQUEST_NAME_REDEEM_CONFIRM = "redeem_confirm";

    private static final int RETCODE_CREATE_NEW_USER = 200; // New user created on server.
    private static final int RETCODE_FETCH_USER = 201; // Valid fbID and data not over written on server. Fetch data from server. Conflict occur
    private static final int RETCODE_OVERWRITE = 202; // Valid fbID sync data to server. After over written close stream.
    private static final int RETCODE_FAIL_CREATE = 203; //Fail to create new user (existed)
    private static final int RETCODE_FAIL_OVERWRITE = 204;//Fail to overwrite data when no existed user

    private static final int RETCODE_REDEEM_SUCCESS = 300;
    private static final int RETCODE_REDEEM_FAIL_NO_CODE = 301;
    private static final int RETCODE_REDEEM_FAIL_ALREADY_USED = 302;
    private static final int RETCODE_REDEEM_FAIL_OTHER = 303;


    /**
     * Snapshots local progress with GalaxyData.newGalaxyData, posts it for userid and reports the
     * outcome through syncDataCallback on the render thread. overwrite is sent to the server as
     * part of the request. saveFb only matters for a 202 reply, where it decides whether userid is
     * stored. A 201 reply may start a second request, and the outcome of that request is what the
     * callback then reports.
     */
    public static void syncData(final String userid, final boolean overwrite, final boolean saveFb, final SyncDataCallback syncDataCallback) {
        final GalaxyData data = GalaxyData.newGalaxyData();

        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();

        SyncDataRequest syncDataRequest = new SyncDataRequest(REQUEST_NAME_SYNCDATA, userid, overwrite, data.getCrystal(),
                data.getPlaneList(),
                data.getPlaneBulletLevelList(),
                data.getPlaneLevelMaxList(),
                data.getPlaneSkinOwnerList(),
                data.getPlaneSkinLevelList(),
                data.getDroneList(),
                data.getDroneLevelList(),
                data.getLevelPassList(),
                data.getStar(),
                data.getBossDiamondList(),
                data.getBossSkinPiecesList(),
                data.getBossPassList(),
                data.getBossAppearList(),
                data.getDailyLevelMaxUnlockedList(),
                data.getSalePurchased(),
                data.getStartedEvent(),
                data.getCollectItemCount(),
                data.getClaimedRewards(),
                data.getPurchasedOneTimeOfferShopItems(),
                data.getProps(),
                data.getNormalExtraItemClaimed(),
                data.getBossExtraItemClaimed(),
                data.getCurrentDepotId(),
                data.getCurrentPriceId(),
                data.getCoinLimit(),
                data.getCurrentCoin(),
                data.getLastFullTipTimestamp());

        // IntSet and IntIntMap need the custom serializers. The same Json instance also parses the
        // reply, so the serializers apply when reading too.
        final Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        json.setSerializer(IntSet.class, new IntSetSerializer());
        json.setSerializer(IntIntMap.class, new IntIntMapSerializer());
        String syncDataJson = json.toJson(syncDataRequest);
        Log.log(TAG, "syncData json " + syncDataJson);

        // Returns at once with a built request. A timeout or network error after 30000 ms reaches
        // failed() rather than handleHttpResponse.
        Net.HttpRequest httpRequest = httpRequestBuilder.newRequest()
                .method(Net.HttpMethods.POST)
                .url(ServerUrls.of("https://sync.example/game"))
                .timeout(30000)
                .header("Content-Type", "application/json")
                .content(syncDataJson)
                .build();

        Net.HttpResponseListener httpResponseListener = new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                // The body is read here because the response object is only usable inside
                // handleHttpResponse. Only the string is passed to the render thread.
                final String responseJson = response.getResultAsString();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SyncDataResponse syncDataResponse = json.fromJson(SyncDataResponse.class, responseJson);

                            // Storing the id also starts SyncQueue and reports the login, all
                            // before the caller is told of success.
                            if (syncDataResponse.getStatus() == RETCODE_CREATE_NEW_USER) {
                                // New user created on server.
                                Log.log(TAG, "status RETCODE_CREATE_NEW_USER ");

                                //save fbid
                                FbID.getInstance().saveID(userid);

                                syncDataCallback.onSyncDataSuccess();

                            } else if (syncDataResponse.getStatus() == RETCODE_FETCH_USER) {
                                // Valid fbID and data not over written on server. Fetch data from server.
                                Log.log(TAG, "status RETCODE_FETCH_USER " + syncDataResponse);
                                //COMPARE CP
                                try {
                                    // The server copy is parsed into a scratch SettingData, so its
                                    // total CP can be compared without touching local settings.
                                    SettingData settingDataRemote = new SettingData();
                                    settingDataRemote.overwriteSettingDataFromSyncDataResponse(syncDataResponse);

                                    int cp1 = Configuration.settingData.getTotalCp4Comparison();
                                    int cp2 = settingDataRemote.getTotalCp4Comparison();

                                    Log.log(TAG, "status 202 cp1 " + cp1 + " cp2 " + cp2);
                                    // Ties go to the local copy. With cp1=1500 and cp2=1500 the
                                    // data is sent again with overwrite=true, and the callback
                                    // waits for that second reply. With cp1=900 and cp2=1200 the
                                    // local settings are replaced by the server's and the id is
                                    // stored.
                                    if (cp1 >= cp2) {
                                        //overwrite
                                        syncData(userid, true, saveFb, syncDataCallback);
                                    } else {
                                        //replace local settingData with the data from server
                                        Configuration.settingData.overwriteSettingDataFromSyncDataResponse(syncDataResponse);

                                        //save fbid
                                        FbID.getInstance().saveID(userid);

                                        syncDataCallback.onSyncDataSuccessWithData();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    syncDataCallback.onSyncDataFailure();
                                }
                            } else if (syncDataResponse.getStatus() == RETCODE_OVERWRITE) {
                                // Valid fbID sync data to server. After over written close stream.
                                Log.log(TAG, "status RETCODE_OVERWRITE ");
                                // 202 also answers the overwrite sent from the 201 branch.
                                // SyncQueue passes saveFb=false, which skips saveID, because
                                // saveID would restart the SyncQueue thread on every periodic
                                // sync.
                                if (saveFb) {
                                    //save fbid
                                    FbID.getInstance().saveID(userid);
                                }
                                syncDataCallback.onSyncDataSuccess();
                            } else {
                                // Any other status, including 203 and 204, ends in
                                // onSyncDataFailure.
                                Log.log(TAG, "status RETCODE_FAIL " + syncDataResponse.getStatus());
                                syncDataCallback.onSyncDataFailure();
                            }
                        } catch (Exception ex) {
                            // A reply that cannot be parsed into SyncDataResponse lands here and
                            // is reported as a failure.
                            ex.printStackTrace();
                            syncDataCallback.onSyncDataFailure();
                        }
                    }
                });
            }

            // Transport errors and cancellation are also posted to the render thread, so callers
            // receive every outcome on one thread.
            @Override
            public void failed(Throwable t) {
                Log.log(TAG, "failed ");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        syncDataCallback.onSyncDataFailure();
                    }
                });
            }

            @Override
            public void cancelled() {
                Log.log(TAG, "cancelled ");
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        syncDataCallback.onSyncDataFailure();
                    }
                });
            }
        };

        // Returns straight away; every result arrives later through the listener.
        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);
    }

    /**
     * Uploads only the value Configuration.settingData.getProp(2) for userId. No custom
     * serializers are set on this Json.
     */
    public static void syncCrystal(final String userId, final SyncDataCallback syncDataCallback) {
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
        SyncCrystalRequest syncCrystalRequest = new SyncCrystalRequest(REQUEST_NAME_SYNCCRYSTAL, userId, Configuration.settingData.getProp(2));

        final Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        String gson = json.toJson(syncCrystalRequest);
        Log.log(TAG, "gson " + gson);

        Net.HttpRequest httpRequest = httpRequestBuilder.newRequest()
                .method(Net.HttpMethods.POST)
                .url(ServerUrls.of("https://sync.example/game"))
                .timeout(30000)
                .header("Content-Type", "application/json")
                .content(gson)
                .build();

        Net.HttpResponseListener httpResponseListener = new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                final String responseJson = response.getResultAsString();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.log(TAG, "onResponse " + responseJson);
                            SyncCrystalResponse syncCrystalResponse = json.fromJson(SyncCrystalResponse.class, responseJson);
                            // Only the 202 status counts as success. There is no new-user or fetch
                            // handling here, so a 200 or 201 reply is treated as a failure.
                            if (syncCrystalResponse.getStatus() == RETCODE_OVERWRITE) {
                                syncDataCallback.onSyncDataSuccess();
                            } else {
                                syncDataCallback.onSyncDataFailure();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            syncDataCallback.onSyncDataFailure();
                        }
                    }
                });
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        syncDataCallback.onSyncDataFailure();
                    }
                });
            }

            @Override
            public void cancelled() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        syncDataCallback.onSyncDataFailure();
                    }
                });
            }
        };

        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);
    }

    /**
     * Sends the code with both ids and the whole-hour offset from getTimeZone. Results map to
     * three failure callbacks or one success callback on the render thread.
     */
    public static void redeem(final String userid, final String fbid, final String code, final RedeemCallback redeemCallback) {
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
        RedeemRequest redeemRequest = new RedeemRequest(REQUEST_NAME_REDEEM, userid, fbid, code, getTimeZone());
        final Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        String gson = json.toJson(redeemRequest);
        Log.log(TAG, "gson " + gson);

        Net.HttpRequest httpRequest = httpRequestBuilder.newRequest()
                .method(Net.HttpMethods.POST)
                .url(ServerUrls.of("https://redeem.example/game/redeem"))
                .timeout(30000)
                .header("Content-Type", "application/json")
                .content(gson)
                .build();

        Net.HttpResponseListener httpResponseListener = new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                final String responseJson = response.getResultAsString();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Log.log(TAG, "onResponse " + responseJson);
                        try {
                            RedeemResponse redeemResponse = json.fromJson(RedeemResponse.class, responseJson);
                            int retCode = redeemResponse.getStatus();
                            // The caller hears of success before the confirm request is sent. The
                            // confirm's own result never reaches redeemCallback.
                            if (retCode == RETCODE_REDEEM_SUCCESS) {
                                redeemCallback.onRedeemSuccess(redeemResponse.getRedeemItems());
                                //redeem confirm;
                                redeemConfirm(userid, fbid, code);
                            } else if (retCode == RETCODE_REDEEM_FAIL_NO_CODE) {
                                redeemCallback.onRedeemFailureInvalidCode();
                            } else if (retCode == RETCODE_REDEEM_FAIL_ALREADY_USED) {
                                redeemCallback.onRedeemFailureUsed();
                            } else {
                                // 303, any unlisted status, a parse error, a transport failure and
                                // a cancel all end in onRedeemFailureNetwork.
                                redeemCallback.onRedeemFailureNetwork();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            redeemCallback.onRedeemFailureNetwork();
                        }
                    }
                });
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        redeemCallback.onRedeemFailureNetwork();
                    }
                });
            }

            @Override
            public void cancelled() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        redeemCallback.onRedeemFailureNetwork();
                    }
                });
            }
        };
        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);
    }

    /**
     * Returns nothing to the caller. The reply and any failure are only logged, and cancellation
     * does nothing.
     */
    public static void redeemConfirm(final String userid, final String fbid, final String code) {
        final HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
        RedeemConfirmRequest redeemRequest = new RedeemConfirmRequest(REQUEST_NAME_REDEEM_CONFIRM, userid, fbid, code);
        final Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        String gson = json.toJson(redeemRequest);
        Log.log(TAG, "gson " + redeemRequest);

        Net.HttpRequest httpRequest = httpRequestBuilder.newRequest()
                .method(Net.HttpMethods.POST)
                .url(ServerUrls.of("https://redeem.example/game/redeem2"))
                .timeout(30000)
                .header("Content-Type", "application/json")
                .content(gson)
                .build();

        Net.HttpResponseListener httpResponseListener = new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                final String responseJson = response.getResultAsString();
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Log.log(TAG, "onResponse " + responseJson);
                    }
                });
            }

            @Override
            public void failed(final Throwable t) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Log.log(TAG, "onResponse failed " + t.getMessage());
                    }
                });
            }

            @Override
            public void cancelled() {

            }
        };

        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);
    }

    /**
     * Gives the default zone's UTC offset at the current moment in whole hours, so daylight saving
     * is included. Integer division truncates toward zero: 19,800,000 ms (UTC+5:30) gives 5, and
     * -12,600,000 ms (UTC-3:30) gives -3.
     */
    public static int getTimeZone() {
        int hourDiff;
        //timezone in milisecond
        int offsetMiliSecond = TimeZone.getDefault().getOffset(System.currentTimeMillis());
        hourDiff = offsetMiliSecond / 3600000;
        return hourDiff;
    }
}
