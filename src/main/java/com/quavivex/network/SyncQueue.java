/*
 * Runs a background thread that pushes pending changes for the stored account id to the server
 * every 10 seconds. Callers mark changes with changeCrystal or changeOther. Each tick sends a full
 * sync if other data changed, otherwise a crystal-only sync, and clears the matching flags.
 * Failure callbacks set their flag again, so the next tick retries. The thread is started only
 * when an id is stored.
 */
package com.quavivex.network;

import com.quavivex.network.callback.SyncDataCallback;

import java.util.concurrent.TimeUnit;

//support sync crystal and userdata to server
public class SyncQueue {
    private static Thread syncService;
    private static volatile boolean crystalChanged;
    private static volatile boolean otherChanged;//other

    public static void startService() {
        // Stopping first means a restart replaces the running thread instead of adding a second
        // one. The flags are reset so a new session starts with nothing pending.
        stopService();//stop if has

        if (!FbID.getInstance().isFbLogin()) {
            return;
        }

        crystalChanged = false;
        otherChanged = false;

        syncService = new Thread() {
            @Override
            public void run() {
                super.run();
                // An interrupt during sleep is handled by the break. An interrupt that arrives
                // during syncData leaves the flag set, so this check ends the loop.
                while (!isInterrupted()) {
                    try {
                        TimeUnit.SECONDS.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // the interrupt flag is cleared by sleep, so stop here
                        break;
                    }
                    syncData();
                }
            }
        };
        syncService.start();
    }

    public static void stopService() {
        if (syncService != null) {
            syncService.interrupt();
            syncService = null;
        }
    }

    /**
     * Only failure matters here: it marks crystals as changed again so the next tick sends them
     * once more.
     */
    private static SyncDataCallback syncCrystalCallback = new SyncDataCallback() {
        @Override
        public void onSyncDataSuccess() {
        }

        @Override
        public void onSyncDataSuccessWithData() {
        }

        @Override
        public void onSyncDataFailure() {
            crystalChanged = true;
        }
    };

    private static SyncDataCallback syncOtherCallback = new SyncDataCallback() {
        @Override
        public void onSyncDataSuccess() {
        }

        @Override
        public void onSyncDataSuccessWithData() {
        }

        @Override
        public void onSyncDataFailure() {
            otherChanged = true;
        }
    };

    /**
     * Synchronized on the class, so a direct call and a tick do not interleave their flag checks.
     * A full sync takes priority over a crystal-only one.
     */
    public synchronized static void syncData() {
        String id = FbID.getInstance().getID();
        if (id != null) {
            if (otherChanged) {
                GalaxyServerUtils.syncData(id, true, false, syncOtherCallback);
                otherChanged = false;
                crystalChanged = false;//crystal is included in the full data sync
            } else if (crystalChanged) {
                GalaxyServerUtils.syncCrystal(id, syncCrystalCallback);
                crystalChanged = false;
            }
        }
    }

    public static void changeCrystal() {
        crystalChanged = true;
    }

    public static void changeOther() {
        otherChanged = true;
    }
}
