/*
 * Runs the app's remote A/B tests: on start it counts launches of the current build, then each of
 * three tests asks the DDNAManager for an engagement tagged with version and launch data and waits
 * for the reply. Each test settles its outcome once, either from the engagement response or, if
 * none has come when onLoadFinished is called, from the value saved in the shared "ga_ab_test"
 * preferences or a default, and saves it there for later launches. Call create, then onCreate,
 * then onLoadFinished; getters that go through getValue or getVersion throw until their test is
 * settled. Many other feature flags here return fixed values.
 */
package com.quavivex.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.quavivex.LauncherListener;
import com.quavivex.assets.Configuration;

public class ABTestManager {

    private static final String LAUNCH_TIMES = "launchTimes";
    private static final String CURRENT_VERSION_KEY = "currentVersion";

    /**
     * Set only by create; getInstance returns null until create has run.
     */
    private static ABTestManager instance;

    /**
     * One preferences store shared by the launch counter and all three tests, so every key written
     * here must be unique across them.
     */
    private final Preferences preferences = Gdx.app.getPreferences("ga_ab_test");

    private final DDNAManager ddnaManager;

    private final Storage storage;

    private Data126Test data126Test;
    private NewBossTest newBossTest;
    private ReviveItemTest reviveItemTest;


    /**
     * Launch count for the current version code, set by onCreate and sent with every engagement as
     * "startTimes".
     */
    private int launchTimes;

    /**
     * Built in onCreate in the order data126, newBoss, reviveItem; onLoadFinished and
     * getVariantName loop over it and throw a NullPointerException if called before onCreate.
     */
    private CommonTest[] commonTests;

    private final LauncherListener launcherListener;
    private final JsonReader jsonReader;

    /**
     * Replaces any earlier instance, so calling it twice drops the state of the first one.
     */
    public static void create(DDNAManager ddnaManager, LauncherListener launcherListener) {
        instance = new ABTestManager(ddnaManager, new SettingDataStorage(), launcherListener);
    }

    public static ABTestManager getInstance() {
        return instance;
    }

    /**
     * Package-private so a different Storage can be supplied in place of the one create uses.
     */
    ABTestManager(DDNAManager ddnaManager, Storage storage, LauncherListener listener) {
        launcherListener = listener;
        jsonReader = new JsonReader();
        this.ddnaManager = ddnaManager;
        this.storage = storage;
        versionNameBuilder = new StringBuilder();

    }

    /**
     * Each test's create sends its engagement request at once, so the launch count must be updated
     * first because fillEngagement reads it.
     */
    public void onCreate() {
        launchTimes = updateLaunchTimes();
        data126Test = new Data126Test(preferences);
        newBossTest = new NewBossTest(preferences);
        reviveItemTest = new ReviveItemTest(preferences);
        commonTests = new CommonTest[]{data126Test, newBossTest, reviveItemTest};
        for (CommonTest commonTest : commonTests) {
            commonTest.create();
        }
    }

    /**
     * Only the test whose decision point is "abTest4" passes true here, so only its request
     * carries "maxLevel".
     */
    void fillEngagement(DDNAManager.Engagement engagement, boolean requireMaxLevel) {
        engagement.putParam("nowVersion", storage.getCurrentVersion());
        engagement.putParam("installVersion", storage.getInstallVersion());// 安装版本
        engagement.putParam("startTimes", launchTimes);// 启动次数
        if (requireMaxLevel) {
            engagement.putParam("maxLevel", storage.getPlayerLevel());
        }
    }

    private void setBIVersionName(String versionName) {
        launcherListener.setBIVersionName(versionName);
    }

    /**
     * The count restarts at 1 whenever the stored version code differs from the running one,
     * including the first run when the default -1 is read. Example: stored code 10 with count 3,
     * running code 11 gives 1; running code 10 again gives 4. Flushing here keeps the count even
     * if the app stops before anything else flushes.
     */
    protected int updateLaunchTimes() {
        int launchTimes;
        if (preferences.getInteger(CURRENT_VERSION_KEY, -1) != Configuration.VERSION_CODE) {
            preferences.putInteger(CURRENT_VERSION_KEY, Configuration.VERSION_CODE);
            preferences.putInteger(LAUNCH_TIMES, launchTimes = 1);
        } else {
            launchTimes = preferences.getInteger(LAUNCH_TIMES, 0) + 1;
            preferences.putInteger(LAUNCH_TIMES, launchTimes);
        }
        preferences.flush();
        return launchTimes;
    }

    /**
     * Settles every test that no engagement answer has settled yet; tests already settled return
     * at once.
     */
    public void onLoadFinished() {
        for (CommonTest commonTest : commonTests) {
            commonTest.onLoadFinished();
        }
    }

    /**
     * Reused by each getVariantName call and cleared at its start, so the returned String is the
     * only copy that survives.
     */
    private final StringBuilder versionNameBuilder;

    /**
     * Joins each test's variant name with a trailing comma, in commonTests order. Example: data126
     * unsettled, newBoss settled with no stored name, reviveItem settled as "v2" gives
     * ",None,v2,".
     */
    public String getVariantName() {
        versionNameBuilder.setLength(0);
        for (CommonTest commonTest : commonTests) {
            versionNameBuilder.append(commonTest.getVariantName()).append(',');
        }
        return versionNameBuilder.toString();
    }

    /**
     * Throws IllegalStateException until the data126 test is settled;
     * bestGuessUseNewDataSet1_2_6Version can be used before then.
     */
    public String getNewDataSet1_2_6Version() {
        return data126Test.useNewDataSet1_2_6Version();
    }

    public boolean useDeadBonus() {
        return reviveItemTest.shouldUseReviveProp();
    }

    public boolean isUseNewDataSet1_2_6Determined() {
        return data126Test.isDetermined();
    }

    /**
     * Before the test settles this falls back to the version saved on an earlier launch, or "B" if
     * none is saved.
     */
    public String bestGuessUseNewDataSet1_2_6Version() {
        return data126Test.bestGuessUseNewDataSet1_2_6Version();
    }

    public boolean shouldUseNewBoss() {
        return newBossTest.shouldUseNewBoss();
    }

    /**
     * From here to the end of the class the flags return fixed values and consult no test or
     * preference.
     */
    public boolean getUseBattleVibrate() {
        return true;
    }

    public boolean getUseClickButtonVibrate() {
        return true;
    }

    public boolean isDynamicAdShopItem() {
        return true;
    }

    public boolean isDynamicBattleSpinRewards() {
        return true;
    }

    public boolean isEnergyDetermined() {
        return true;
    }

    public boolean isEnergyEnabled() {
        return true;
    }

    public boolean isNewBackgroundUsed() {
        return true;
    }

    public boolean isNewPrepareDialogUsed() {
        return false;
    }

    public boolean isPrepareDialogV2Used() {
        return true;
    }

    public boolean newMarketLogic() {
        return true;
    }

    public boolean shouldBossHasStartPlane() {
        return false;
    }

    public boolean shouldFailedLevelNoReward() {
        return true;
    }

    public boolean shouldGainInitUnlimitedEnergy() {
        return true;
    }

    public boolean shouldLoginMissionUseNewTimeRange() {
        return true;
    }

    public boolean shouldLowLevelPlaneHaveUnlimitedBoosts() {
        return false;
    }

    public boolean shouldMobPaintRedWhenHit() {
        return true;
    }

    public boolean shouldOwnedPlaneFreeToChoose() {
        return true;
    }

    public boolean shouldPlayerLevelUpWhenObtainingPlaneProp() {
        return false;
    }

    public boolean shouldShowFinishSupplyDepotHint() {
        return false;
    }

    public boolean shouldShowGameFinishMissionState() {
        return true;
    }

    public boolean shouldShowMobEnterWarning() {
        return true;
    }

    public boolean shouldUseNewTryLogic() {
        return true;
    }

    public boolean shouldVibrateWhenMobDead() {
        return false;
    }

    /**
     * Default Storage: the current version is the build's version code, while install version and
     * player level come from the saved setting data.
     */
    static class SettingDataStorage implements Storage {
        @Override
        public int getCurrentVersion() {
            return Configuration.VERSION_CODE;
        }

        @Override
        public int getInstallVersion() {
            return Configuration.settingData.getInstallVersionCode();
        }

        @Override
        public int getPlayerLevel() {
            return Configuration.settingData.getPlayerLevel();
        }
    }

    interface Storage {

        int getCurrentVersion();

        int getInstallVersion();

        int getPlayerLevel();

    }

    /**
     * Shared flow of a test: create sends the engagement, onResult settles it from the reply, and
     * onLoadFinished settles it from local data if no usable reply came first; whichever runs
     * first wins and the other returns early.
     */
    abstract class CommonTest extends BaseTest {
        private static final String DEFAULT_DECISION_POINT_NAME = "abTest";
        private static final String SEND_MAX_LEVEL_DECISION_POINT_NAME = "abTest4";

        CommonTest(Preferences preferences) {
            super(preferences);
        }

        /**
         * A reply that arrives after the test is settled is ignored, so the outcome never changes
         * within one run.
         */
        @Override
        protected void onResult(JsonValue eventParams) {
            if (determined) {
                return;
            }
            JsonValue parameters = eventParams.get("parameters");
            // Valid parameters take the remote value; a reply with "eventParams" but no usable
            // parameters takes the default; a reply with neither leaves the test unsettled so
            // onLoadFinished can still decide it.
            if (parameters != null && isValidParameters(parameters)) {
                Gdx.app.log("ABTestManager", "engagement returns parameters");
                readParametersFromRemote(parameters);
                storeToPreferences();
                determinedByRemote(eventParams);
            } else if (eventParams.has("eventParams")) {
                Gdx.app.log("ABTestManager", "engagement returns A");
                setToDefault();
                storeToPreferences();
                determinedByRemote(eventParams);
            } else {
                Gdx.app.log("ABTestManager", "engagement returns nothing");
            }
        }

        /**
         * A value saved by an earlier launch wins over the default, so a user keeps the same
         * outcome across runs even when the engagement is slow.
         */
        protected void onLoadFinished() {
            if (determined) {
                return;
            }
            if (isStored()) {
                Gdx.app.log("ABTestManager", "no remote engagement response, load from local.");
                readFromPreferences();
            } else {
                Gdx.app.log("ABTestManager", "engagement is too late, default to A");
                setToDefault();
                storeToPreferences();
            }
            // The variant name then comes from the name saved when a remote answer last settled
            // this test, if any.
            determinedByTimeout();
        }

        protected abstract boolean isStored();

        protected abstract void setToDefault();

        protected abstract void readFromPreferences();

        protected abstract void storeToPreferences();

        protected abstract boolean isValidParameters(JsonValue parameters);

        protected abstract void readParametersFromRemote(JsonValue parameters);

        /**
         * Passes this test as the listener, so the reply comes back through onCompleted on this
         * object.
         */
        public void create() {
            DDNAManager.Engagement engagement = ddnaManager.newEngagement(getDecisionPointName());
            ABTestManager.this.fillEngagement(engagement, sendMaxLevel());
            ddnaManager.requestEngagement(engagement, this);
        }

        /**
         * True only for the "abTest4" decision point; all others send no "maxLevel".
         */
        protected boolean sendMaxLevel() {
            return getDecisionPointName().equals(SEND_MAX_LEVEL_DECISION_POINT_NAME);
        }

        protected String getDecisionPointName() {
            return DEFAULT_DECISION_POINT_NAME;
        }
    }

    /**
     * Non-static inner class: it uses the manager's jsonReader, and its subclasses reach the
     * manager's DDNAManager and fillEngagement.
     */
    abstract class BaseTest implements DDNAManager.EngagementListener {
        protected boolean determined;
        private final Preferences preferences;
        private String variantName;

        BaseTest(Preferences preferences) {
            this.preferences = preferences;
            variantName = "";
        }

        protected void markDetermined() {
            determined = true;
        }

        /**
         * The variant name is saved under this test's key and the determined event is sent only
         * when both response names are present; the test is marked settled either way.
         */
        protected void determinedByRemote(JsonValue eventParams) {
            JsonValue usedEvent = eventParams.get("eventParams");
            if (usedEvent != null) {
                String responseEngagementName = usedEvent.getString("responseEngagementName", null);
                String responseVariantName = usedEvent.getString("responseVariantName", null);
                if (responseEngagementName != null && responseVariantName != null) {
                    preferences.putString(testVariantStorageKey(), responseVariantName);
                    preferences.flush();
                    variantName = responseVariantName;
                    sendABDeterminedEvent(responseEngagementName, responseVariantName);
                }
            }
            markDetermined();
        }

        protected void sendABDeterminedEvent(String responseEngagementName, String responseVariantName) {
            // Goes through the DDNAManager singleton, not the instance passed to this manager.
            DDNAManager.getInstance().onABDetermined(responseEngagementName, responseVariantName);
        }

        /**
         * libGDX Preferences.getString returns an empty string for a missing key, which
         * getVariantName reports as "None".
         */
        protected void determinedByTimeout() {
            variantName = preferences.getString(testVariantStorageKey());
            markDetermined();
        }

        protected Preferences getPreferences() {
            return preferences;
        }

        /**
         * An unsuccessful result is dropped without a log, leaving the test unsettled until
         * onLoadFinished.
         */
        @Override
        public void onCompleted(boolean success, String engagementResult) {
            if (success) {
                JsonValue eventParams = jsonReader.parse(engagementResult);
                onResult(eventParams);
            }
        }

        /**
         * Only logs; the test stays unsettled and onLoadFinished decides it later.
         */
        @Override
        public void onError(Throwable t) {
            Gdx.app.log("AbTestManager", "Error occurred while requesting DDNA engagement", t);
        }

        protected abstract void onResult(JsonValue eventParams);

        protected abstract String testVariantStorageKey();

        /**
         * Guards getValue and getVersion so no caller reads a value that may still change.
         */
        protected void checkDetermined() {
            if (!determined) {
                throw new IllegalStateException("not determined yet");
            }
        }

        /**
         * Empty string while unsettled, "None" when settled with no variant name, otherwise the
         * name from the engagement response.
         */
        public String getVariantName() {
            if (!determined) {
                return "";
            } else {
                return variantName.isEmpty() ? "None" : variantName;
            }
        }

        public boolean isDetermined() {
            return determined;
        }
    }

    /**
     * Test whose outcome is one boolean, saved under "<testName>:value" with its variant name
     * under "<testName>:variantName"; the reply must carry a string under remoteVersionKey.
     */
    abstract class SingleBooleanTest extends CommonTest {
        private final String preferenceValueKey;
        private final String remoteVersionKey;
        private boolean value;

        private final String variantNameStorageKey;

        SingleBooleanTest(Preferences preferences, String testName, String remoteVersionKey) {
            this(preferences, testName + ":variantName", testName + ":value", remoteVersionKey);
        }

        SingleBooleanTest(Preferences preferences, String variantNameStorageKey, String preferenceValueKey, String remoteVersionKey) {
            super(preferences);
            this.variantNameStorageKey = variantNameStorageKey;
            this.preferenceValueKey = preferenceValueKey;
            this.remoteVersionKey = remoteVersionKey;
        }

        @Override
        protected String testVariantStorageKey() {
            return variantNameStorageKey;
        }

        @Override
        protected boolean isValidParameters(JsonValue parameters) {
            JsonValue versionValue = parameters.get(remoteVersionKey);
            return versionValue != null && versionValue.isString();
        }

        @Override
        protected void readParametersFromRemote(JsonValue parameters) {
            String remoteVersion = parameters.getString(remoteVersionKey);
            // Only the string "true" in any letter case gives true; any other string gives false.
            value = remoteVersion.equalsIgnoreCase("true");
        }

        @Override
        protected void storeToPreferences() {
            getPreferences().putBoolean(preferenceValueKey, value).flush();
        }

        @Override
        protected boolean isStored() {
            return getPreferences().contains(preferenceValueKey);
        }

        @Override
        protected void setToDefault() {
            // The default outcome for every boolean test is false.
            value = false;
        }

        @Override
        protected void readFromPreferences() {
            value = getPreferences().getBoolean(preferenceValueKey);
        }

        public boolean getValue() {
            checkDetermined();
            return value;
        }

        /**
         * Before settling, it reads the saved value without a default, which libGDX returns as
         * false when nothing is stored.
         */
        public boolean bestGuessValue() {
            return determined ? getValue() : getPreferences().getBoolean(preferenceValueKey);
        }

        @Override
        protected abstract String getDecisionPointName();
    }

    /**
     * Stores under "newBoss" keys, reads the reply key "bossTest", and uses the "abTest4" decision
     * point, so its request also carries the player's level.
     */
    class NewBossTest extends SingleBooleanTest {
        NewBossTest(Preferences preferences) {
            super(preferences, "newBoss", "bossTest");
        }

        public boolean shouldUseNewBoss() {
            return getValue();
        }

        @Override
        protected String getDecisionPointName() {
            return "abTest4";
        }
    }

    /**
     * Reads the reply key "abTest29" and keeps the default "abTest" decision point, since it does
     * not override getDecisionPointName.
     */
    class Data126Test extends ABTest {
        Data126Test(Preferences preferences) {
            super(preferences, "data126", "abTest29");
        }

        public String useNewDataSet1_2_6Version() {
            return getVersion();
        }

        public String bestGuessUseNewDataSet1_2_6Version() {
            return bestGuessVersion();
        }

        /**
         * The default is "B", so a timeout with nothing saved, or a reply with no usable
         * parameters, gives "B", while a remote value other than "B" or "C" still maps to "A".
         */
        @Override
        protected String getDefaultVersion() {
            return "B";
        }
    }

    /**
     * Stores under "openReviveProp" keys and reads the reply key "reviveItem" at the "abTest2"
     * decision point.
     */
    class ReviveItemTest extends SingleBooleanTest {
        ReviveItemTest(Preferences preferences) {
            super(preferences, "openReviveProp", "reviveItem");
        }

        public boolean shouldUseReviveProp() {
            return getValue();
        }

        @Override
        protected String getDecisionPointName() {
            return "abTest2";
        }

    }

    /**
     * Test whose outcome is a version string, saved under "<testName>:version"; only "B" or "C"
     * from the reply are kept as sent.
     */
    class ABTest extends CommonTest {
        private final String preferenceVersionKey;
        private final String remoteVersionKey;

        private final String variantNameStorageKey;

        protected String version;

        ABTest(Preferences preferences, String testName, String remoteVersionKey) {
            this(preferences, testName + ":variantName", testName + ":version", remoteVersionKey);
        }

        ABTest(Preferences preferences, String variantNameStorageKey, String preferenceVersionKey, String remoteVersionKey) {
            super(preferences);
            this.variantNameStorageKey = variantNameStorageKey;
            this.preferenceVersionKey = preferenceVersionKey;
            this.remoteVersionKey = remoteVersionKey;
        }

        @Override
        protected String testVariantStorageKey() {
            return variantNameStorageKey;
        }

        @Override
        protected boolean isValidParameters(JsonValue parameters) {
            JsonValue versionValue = parameters.get(remoteVersionKey);
            return versionValue != null && versionValue.isString();
        }

        @Override
        protected void readParametersFromRemote(JsonValue parameters) {
            String remoteVersion = parameters.getString(remoteVersionKey);
            // The match is case-sensitive, so "b" becomes "A".
            if (remoteVersion.equals("B") || remoteVersion.equals("C")) {
                version = remoteVersion;
            } else {
                version = "A";
            }
        }

        @Override
        protected void storeToPreferences() {
            getPreferences().putString(preferenceVersionKey, version).flush();
        }

        @Override
        protected boolean isStored() {
            return getPreferences().contains(preferenceVersionKey);
        }

        @Override
        protected void setToDefault() {
            version = getDefaultVersion();
        }

        @Override
        protected void readFromPreferences() {
            version = getPreferences().getString(preferenceVersionKey);
        }

        public String getVersion() {
            checkDetermined();
            return version;
        }

        /**
         * Before settling, it returns the version saved on an earlier launch, or the default when
         * none is saved.
         */
        public String bestGuessVersion() {
            if (determined) {
                return version;
            }
            return getPreferences().getString(preferenceVersionKey, getDefaultVersion());
        }

        protected String getDefaultVersion() {
            return "A";
        }
    }
}
