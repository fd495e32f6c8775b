/*
 * Tracks timed collection events: each event is started or stopped from the current time, collects
 * a prop that players gain from props, watched videos and purchases, and hands out rewards at
 * rising collect-count thresholds. Event definitions come in through the constructor, while reward
 * definitions must be supplied later through setRewardBeans, which builds the sorted per-event
 * reward lists that the reward queries read. Looping events repeat every period of event duration
 * plus loop gap, and their loop rewards recur each period at thresholds raised by a loop step. All
 * per-player state goes through the Storage interface, and changing calls also notify
 * SyncQueue.changeOther.
 */
package com.quavivex.managers;

import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.IntSet;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.SpecialEventLoader;
import com.quavivex.loader.SpecialEventRewardLoader;
import com.quavivex.loader.beans.SpecialEventBean;
import com.quavivex.loader.beans.SpecialEventRewardBean;
import com.quavivex.network.SyncQueue;
import com.quavivex.utils.ItemObtainer;
import com.quavivex.utils.WebTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reward lookups read rewardBeans, rewardsMap, loopRewardsMap and loopSteps, which stay null until
 * setRewardBeans runs, so reward methods and clearOutdatedData must not be called before it.
 */
public class SpecialEventManager {
    /**
     * The state constants are bit flags that getEventUnlockState ORs together, so OPENED (0) means
     * no blocking flag is set.
     */
    public static final int EVENT_STATE_OPENED = 0;
    public static final int EVENT_STATE_UNLOCK_LEVEL_NOT_REACHED = 1;
    public static final int EVENT_STATE_NOT_STARTED = 2;
    public static final int EVENT_STATE_NOT_EXISTED = 4;
    private static final int WATCH_AD_OBTAIN_COUNT = 10;
    private static final int IAP_OBTAIN_COUNT_RATIO = 100;
    /**
     * Claim results are stored per reward id and loop count; NOT_CLAIMED equals the default that
     * storage returns for a missing entry.
     */
    static final int CLAIM_RESULT_NOT_CLAIMED = 0;
    static final int CLAIM_RESULT_CLAIMED_NORMAL = 1;
    static final int CLAIM_RESULT_CLAIMED_FALLBACK = 2;
    private static SpecialEventManager instance;
    private final Storage storage;
    private final SpecialEventLoader.SpecialEventBeans specialEventBeans;
    private final DDNAManager ddnaManager;
    /**
     * Reward beans keyed by their own id, used to resolve the event (type) and threshold of a
     * single reward.
     */
    private IntMap<SpecialEventRewardBean> rewardBeans;
    /**
     * Per event id (the reward bean type), every reward sorted by ascending item count;
     * loopRewardsMap holds only those with a positive loop step, but still has a possibly empty
     * list for each event that has any reward.
     */
    private IntMap<ArrayList<SpecialEventRewardBean>> rewardsMap;
    private IntMap<ArrayList<SpecialEventRewardBean>> loopRewardsMap;
    /**
     * Per event id, the loop step of the lowest loop reward; events without loop rewards have no
     * entry and read as 0.
     */
    private IntIntMap loopSteps;

    SpecialEventManager(Storage storage, SpecialEventLoader.SpecialEventBeans specialEventBeans, DDNAManager ddnaManager) {
        super();
        this.storage = storage;
        this.specialEventBeans = specialEventBeans;
        this.ddnaManager = ddnaManager;

    }

    private IntMap<SpecialEventRewardBean> createRewardBeans(ArrayMap<Integer, SpecialEventRewardBean> rewardBeans) {
        IntMap<SpecialEventRewardBean> result = new IntMap<>();
        for (SpecialEventRewardBean bean : rewardBeans.values()) {
            result.put(bean.getId(), bean);
        }
        return result;
    }

    private IntIntMap createLoopSteps(IntMap<ArrayList<SpecialEventRewardBean>> loopRewardsMap) {
        IntIntMap result = new IntIntMap();
        // Empty loop lists are skipped, so an event with no loop rewards gets no entry here.
        for (IntMap.Entry<ArrayList<SpecialEventRewardBean>> pair : loopRewardsMap) {
            if (pair.value.isEmpty()) {
                continue;
            }
            int loopStep = pair.value.get(0).getLoopStep();
            result.put(pair.key, loopStep);
        }
        return result;
    }


    private IntMap<ArrayList<SpecialEventRewardBean>> createRewards(SpecialEventRewardLoader.SpecialEventRewardBeans rewardBeans, boolean loopOnly) {
        IntMap<ArrayList<SpecialEventRewardBean>> result = new IntMap<>();

        for (SpecialEventRewardBean bean : rewardBeans.values()) {
            int type = bean.getType();
            ArrayList<SpecialEventRewardBean> rewardList = result.get(type);

            // The list is created before the loopOnly filter, so an event whose rewards are all
            // non-looping still gets an empty list, which callers test with isEmpty instead of a
            // null check.
            if (rewardList == null) {
                rewardList = new ArrayList<>();
                result.put(type, rewardList);
            }

            if (loopOnly && bean.getLoopStep() <= 0) {
                continue;
            }

            rewardList.add(bean);
        }
        // Sorting by item count makes list order equal threshold order, which
        // getNewestRewardAtCollectCount and getPreviousRewardCollectItemNeeded both depend on.
        for (ArrayList<SpecialEventRewardBean> list : result.values()) {
            Collections.sort(list, (bean1, bean2) -> bean1.getItemCnt() - bean2.getItemCnt());
        }
        return result;
    }

    public void onNewDayBegun() {
        storage.setTodayShopVisited(false);
    }

    /**
     * Starts or stops events according to the current time, only when that time is canonical.
     */
    public void tryRefreshEvent() {
        if (!storage.isCurrentTimeCanonical()) {
            return;
        }
        for (SpecialEventBean eventBean : specialEventBeans.values()) {
            checkEventStartStop(eventBean);
        }
    }

    /**
     * Returns the end of the current period in bean time units (seconds, as the other methods
     * multiply bean times by 1000 to compare with the current time), or -1 when the event is not
     * started. For start 1000, end 1600, loop step 400 and loop id 2 the result is 1600 + 1000 * 2
     * = 3600.
     */
    public long getCurrentEventEndTime(int id) {
        if (storage.isEventStarted(id)) {
            SpecialEventBean bean = specialEventBeans.get(id);
            if (bean.getLoopStep() == 0) {
                return bean.getEndTime();
            } else {
                return bean.getEndTime() + getTotalLoopStep(bean) * storage.getEventLoopId(id);
            }
        } else {
            return -1;
        }
    }

    /**
     * Removes stored state for event and reward ids that the loaded definitions no longer contain;
     * needs setRewardBeans to have run first.
     */
    public void clearOutdatedData() {
        IntSet ids = new IntSet();
        IntSet rewardIds = new IntSet();
        for (SpecialEventBean bean : specialEventBeans.values()) {
            ids.add(bean.getId());
        }
        for (SpecialEventRewardBean bean : rewardBeans.values()) {
            rewardIds.add(bean.getId());
        }
        storage.clearUnavailableEventIds(ids);
        storage.clearUnavailableRewardIds(rewardIds);
    }

    /**
     * Returns true when the prop is the collect item of any event, even if that event is locked
     * and nothing is added; only the first matching event is considered.
     */
    public boolean onPropAdded(int propId, int amount) {
        for (SpecialEventBean bean : specialEventBeans.values()) {
            if (bean.getCollectItemId() == propId) {
                if (isEventUnlocked(bean.getId())) {
                    addCollectItem(bean.getId(), amount);
                }
                return true;
            }
        }
        return false;
    }

    protected void addCollectItem(int eventId, int amount) {
        storage.addEventCollectItem(eventId, amount);
        SyncQueue.changeOther();
    }

    public boolean isEventUnlocked(int id) {
        SpecialEventBean bean = specialEventBeans.get(id);
        if (bean == null) {
            return false;
        }
        return storage.isEventStarted(id) &&
                storage.getPlayerLevel() >= bean.getUnlockLevel();
    }

    /**
     * Both blocking flags can be set at once, giving 3; an unknown id returns NOT_EXISTED alone.
     */
    public int getEventUnlockState(int id) {
        SpecialEventBean bean = specialEventBeans.get(id);
        if (bean == null) {
            return EVENT_STATE_NOT_EXISTED;
        }
        int state = 0;
        if (!storage.isEventStarted(id)) {
            state |= EVENT_STATE_NOT_STARTED;
        }
        if (storage.getPlayerLevel() < bean.getUnlockLevel()) {
            state |= EVENT_STATE_UNLOCK_LEVEL_NOT_REACHED;
        }
        return state;
    }

    public void claimReward(int rewardId, int loopCount, boolean fallback) {
        final int claimResult = fallback ? CLAIM_RESULT_CLAIMED_FALLBACK : CLAIM_RESULT_CLAIMED_NORMAL;
        storage.setRewardClaimedResult(rewardId, loopCount, claimResult);
        SyncQueue.changeOther();
    }

    public boolean isRewardClaimed(int rewardId, int loopCount) {
        return storage.getRewardClaimedResult(rewardId, loopCount) != CLAIM_RESULT_NOT_CLAIMED;
    }
    public RewardWithLoopCount getNewestReward(int eventId) {
        return getNewestRewardAtCollectCount(eventId, storage.getEventCollectItem(eventId));
    }
    /**
     * Walks the sorted base rewards and remembers the last reached one that is still unclaimed; at
     * the first reward not yet reached it returns that unclaimed one, or else the unreached reward
     * as the next target. With rewards at 10, 20 and 30, a count of 25, 10 claimed and 20
     * unclaimed, it returns 20 with loop count 0; if both were claimed it returns 30.
     */
    public RewardWithLoopCount getNewestRewardAtCollectCount(int eventId, int collectCount) {
        ArrayList<SpecialEventRewardBean> rewards = rewardsMap.get(eventId);
        if (rewards == null) {
            return null;
        }
        SpecialEventRewardBean newest = null;
        for (SpecialEventRewardBean bean : rewards) {
            if (bean.getItemCnt() > collectCount) {
                if (newest != null) {
                    return new RewardWithLoopCount(newest, 0);
                } else {
                    return new RewardWithLoopCount(bean, 0);
                }
            }
            int claimedResult = storage.getRewardClaimedResult(bean.getId(), 0);
            if (claimedResult == CLAIM_RESULT_NOT_CLAIMED) {
                newest = bean;
            }
        }
        // Every base threshold is reached here; without loop rewards the result is the newest
        // unclaimed reward, or else the last reward.
        ArrayList<SpecialEventRewardBean> loopRewards = loopRewardsMap.get(eventId);
        int loopStep = loopSteps.get(eventId, 0);
        if (loopRewards.isEmpty() || loopStep == 0) {
            if (newest != null) {
                return new RewardWithLoopCount(newest, 0);
            }
            return new RewardWithLoopCount(rewards.get(rewards.size() - 1), 0);
        }
        // Loop beans all have a positive loop step, so thresholds grow each pass and this loop
        // ends once one passes collectCount. With one loop reward at 30, step 15 and count 50:
        // pass 1 needs 45 and is checked for a claim, pass 2 needs 60 and ends the search.
        int newestLoopCount = 0;
        for (int loopCount = 1; ; loopCount++) {
            for (SpecialEventRewardBean bean : loopRewards) {
                if (bean.getItemCnt() + loopCount * loopStep > collectCount) {
                    if (newest != null) {
                        return new RewardWithLoopCount(newest, newestLoopCount);
                    } else {
                        return new RewardWithLoopCount(bean, loopCount);
                    }
                }
                int claimedResult = storage.getRewardClaimedResult(bean.getId(), loopCount);
                if (claimedResult == CLAIM_RESULT_NOT_CLAIMED) {
                    newest = bean;
                    newestLoopCount = loopCount;
                }
            }
        }
    }

    /**
     * Snapshots the current count so the next visit can compare it with
     * getLastTimeCollectedItemCount.
     */
    public void onExitEventScreen(int eventId) {
        storage.setLastTimeCollectedItemCount(eventId, storage.getEventCollectItem(eventId));
    }

    public int getLastTimeCollectedItemCount(int eventId) {
        return storage.getLastTimeCollectedItemCount(eventId);
    }

    public int getEventCollectPropId(int eventId) {
        return specialEventBeans.get(eventId).getCollectItemId();
    }

    /**
     * Returns the first unlocked event in definition order, or -1 when none is unlocked.
     */
    public int getCurrentActiveEventId() {
        for (SpecialEventBean bean : specialEventBeans.values()) {
            int id = bean.getId();
            if (isEventUnlocked(id)) {
                return id;
            }
        }
        return -1;
    }

    private void checkEventStartStop(SpecialEventBean bean) {

        // Storage time is compared with bean times multiplied by 1000, so it is in milliseconds
        // while bean times are in seconds.
        long currentTime = storage.getCurrentTime();
        if (storage.isEventStarted(bean.getId())) {
            checkEventStop(bean, currentTime);
        }
        // The started state is read again after the stop check, so an event whose period just
        // ended can begin its next period in the same pass.
        if (!storage.isEventStarted(bean.getId())) {
            checkEventStart(bean, currentTime);
        }
    }

    /**
     * Picks the loop index from the elapsed time divided by the full period, then starts the event
     * only if the time falls inside that period's active window. For start 1000 s, end 1600 s,
     * loop step 400 s and time 3,200,000 ms, the index is 2,200,000 / 1,000,000 = 2 and the window
     * 3,000,000 to 3,600,000 ms contains the time.
     */
    void checkEventStart(SpecialEventBean bean, long currentTime) {
        final long loopStep = getTotalLoopStep(bean);
        // a non-looping event only has its first period
        int index = bean.getLoopStep() == 0 ? 0
                : Math.max(0, (int) ((currentTime - bean.getStartTime() * 1000L) / (loopStep * 1000L)));
        long offset = loopStep * 1000L * index;
        if (bean.getStartTime() * 1000L + offset <= currentTime &&
                bean.getEndTime() * 1000L + offset > currentTime) {
            startEvent(bean, index);

        }
    }

    /**
     * Reports the start through ddnaManager for an already started event that the new level just
     * unlocks; the break limits this to one event.
     */
    public void onPlayerLevelChanged(int level) {
        for (SpecialEventBean bean : specialEventBeans.values()) {
            if (bean.getUnlockLevel() == level && storage.isEventStarted(bean.getId())) {
                ddnaManager.onSpecialEventStarted(bean.getId());
                break;
            }
        }
    }

    /**
     * Resets all progress for the new period, including every claim of the event's rewards, so
     * loop counts begin again from zero.
     */
    private void startEvent(SpecialEventBean bean, int index) {
        int id = bean.getId();
        storage.setEventStarted(id, true);
        storage.setEventLoopId(id, index);
        storage.setEventCollectItem(id, 0);
        storage.setLastTimeCollectedItemCount(id, 0);
        clearEventRewardState(id);
        storage.setDialogShown(id, false);

        // Only players who already meet the unlock level are reported here; others are reported
        // later by onPlayerLevelChanged.
        if (storage.getPlayerLevel() >= bean.getUnlockLevel()) {
            ddnaManager.onSpecialEventStarted(id);
        }

        SyncQueue.changeOther();
    }

    private void clearEventRewardState(int eventId) {
        ArrayList<SpecialEventRewardBean> list = rewardsMap.get(eventId);
        if (list == null) {
            return;
        }
        for (SpecialEventRewardBean bean : list) {
            storage.clearRewardGroupResults(bean.getId());
        }
    }

    /**
     * The period offset uses the stored loop id, so a looping event stops at the end of the period
     * it was started in.
     */
    private void checkEventStop(SpecialEventBean bean, long currentTime) {
        long offset = getTotalLoopStep(bean) * 1000L *
                (bean.getLoopStep() == 0 ? 0 : storage.getEventLoopId(bean.getId()));
        if (bean.getEndTime() * 1000L + offset <= currentTime) {
            stopEvent(bean);
        }
    }

    /**
     * Length of one full loop period: the active window plus the gap set by the bean's loop step.
     */
    private long getTotalLoopStep(SpecialEventBean bean) {
        return bean.getEndTime() - bean.getStartTime() + bean.getLoopStep();
    }

    /**
     * Clears progress and loop id but leaves the dialog-shown flag; startEvent resets that flag.
     */
    private void stopEvent(SpecialEventBean bean) {
        storage.setEventStarted(bean.getId(), false);
        storage.setEventCollectItem(bean.getId(), 0);
        storage.setLastTimeCollectedItemCount(bean.getId(), 0);
        storage.setEventLoopId(bean.getId(), 0);
        clearEventRewardState(bean.getId());
        SyncQueue.changeOther();
    }

    /**
     * Creates the shared instance on first call; reward definitions still have to be passed in
     * through setRewardBeans.
     */
    public static SpecialEventManager getInstance() {
        if (instance == null) {
            instance = new SpecialEventManager(new SettingDataStorage(),
                    Assets.instance.specialEventBeans, DDNAManager.getInstance());
        }
        return instance;
    }


    public int getCollectedItemsCount(int eventId) {
        return storage.getEventCollectItem(eventId);
    }

    public List<SpecialEventRewardBean> getRewardBeans(int id) {
        return rewardsMap.get(id);
    }

    public List<SpecialEventRewardBean> getLoopRewardBeans(int eventId) {
        return loopRewardsMap.get(eventId);
    }

    public int getCurrentCollectPropId() {
        for (SpecialEventBean bean : specialEventBeans.values()) {
            if (isEventUnlocked(bean.getId())) {
                return bean.getCollectItemId();
            }
        }
        return -1;
    }

    /**
     * Returns the collect count of the threshold just before the given reward, or 0 for the first
     * base reward or an unknown id. For the first loop reward the previous threshold is the last
     * loop reward of the prior pass: with loop rewards at 30 and 40 and step 15, reward 30 at loop
     * 2 gives 40 + 1 * 15 = 55, and reward 40 at loop 2 gives 30 + 2 * 15 = 60.
     */
    public int getPreviousRewardCollectItemNeeded(int eventId, int loopCount, int rewardId) {
        if (loopCount <= 0) {
            SpecialEventRewardBean previous = null;
            for (SpecialEventRewardBean bean : rewardsMap.get(eventId)) {
                if (bean.getId() == rewardId) {
                    return previous != null ? previous.getItemCnt() : 0;
                }
                previous = bean;
            }
            return 0;
        } else {
            int loopStep = loopSteps.get(eventId, 0);
            ArrayList<SpecialEventRewardBean> rewardBeans = loopRewardsMap.get(eventId);
            SpecialEventRewardBean previous = null;
            for (SpecialEventRewardBean bean : rewardBeans) {
                if (bean.getId() == rewardId) {
                    int baseItems;
                    if (previous == null) {
                        int lastIndex = rewardBeans.size() - 1;
                        SpecialEventRewardBean lastBean = rewardBeans.get(lastIndex);
                        baseItems = lastBean.getItemCnt();
                        loopCount--;
                    } else {
                        baseItems = previous.getItemCnt();
                    }
                    return baseItems + loopCount * loopStep;
                }

                previous = bean;
            }
            return 0;
        }
    }
    public int getEventIdFromPropId(int propId) {
        for (SpecialEventBean eventBean : specialEventBeans.values()) {
            if (eventBean.getCollectItemId() == propId) {
                return eventBean.getId();
            }
        }
        return -1;
    }

    /**
     * A claimed reward keeps the result recorded at claim time; an unclaimed one is judged from
     * storage.isItemObtainable for its reward item.
     */
    public boolean isFallbackReward(SpecialEventRewardBean bean, int loopCount) {
        int rewardItemId = bean.getRewardItemId();
        int claimedResult = storage.getRewardClaimedResult(bean.getId(), loopCount);
        if (claimedResult != CLAIM_RESULT_NOT_CLAIMED) {
            return claimedResult == CLAIM_RESULT_CLAIMED_FALLBACK;
        }
        return !storage.isItemObtainable(rewardItemId);
    }

    public void onShopVisited() {
        storage.setTodayShopVisited(true);
    }

    public boolean isShopVisitedToday() {
        return storage.isTodayShopVisited();
    }

    /**
     * The bean's type is its event id; the threshold grows by the bean's own loop step for each
     * loop count.
     */
    public boolean isRewardClaimable(int rewardBeanId, int loopCount) {
        if (isRewardClaimed(rewardBeanId, loopCount)) {
            return false;
        }
        SpecialEventRewardBean bean = rewardBeans.get(rewardBeanId);
        int eventId = bean.getType();
        if (!isEventUnlocked(eventId)) {
            return false;
        }
        return getCollectedItemsCount(eventId) >= bean.getItemCnt() + bean.getLoopStep() * loopCount;
    }

    /**
     * An event with any loop reward never counts as fully claimed, since its rewards recur every
     * pass.
     */
    public boolean isEventAllClaimed(int eventId) {
        if ( !isEventUnlocked(eventId)) {
            return false;
        }
        if (!loopRewardsMap.get(eventId).isEmpty()) {
            return false;
        }
        for (SpecialEventRewardBean bean : rewardsMap.get(eventId)) {
            if (!isRewardClaimed(bean.getId(), 0)) {
                return false;
            }
        }
        return true;
    }

    public int getRewardNeededItems(SpecialEventRewardBean bean, int loopCount) {
        return bean.getItemCnt() + loopCount * bean.getLoopStep();
    }

    /**
     * Builds all reward lookups from the same definitions; loopSteps must be built after
     * loopRewardsMap because it reads it.
     */
    public void setRewardBeans(SpecialEventRewardLoader.SpecialEventRewardBeans rewardBeans) {
        this.rewardBeans = createRewardBeans(rewardBeans);
        this.rewardsMap = createRewards(rewardBeans, false);
        this.loopRewardsMap = createRewards(rewardBeans, true);
        loopSteps = createLoopSteps(loopRewardsMap);
    }

    public void onDialogShown(int eventId) {
        storage.setDialogShown(eventId, true);
    }

    public boolean isDialogShown(int eventId) {
        return storage.isDialogShown(eventId);
    }

    public void onVideoWatched() {
        for (SpecialEventBean bean : specialEventBeans.values()) {
            int eventId = bean.getId();
            if (isEventUnlocked(eventId)) {
                addCollectItem(eventId, WATCH_AD_OBTAIN_COUNT);
            }
        }
    }

    /**
     * Each unit of soft currency yields 100 collect items, rounded and clamped at zero, so 0.99
     * yields 99 and a negative amount yields 0.
     */
    public void onItemPurchased(float soft_currency) {
        for (SpecialEventBean bean : specialEventBeans.values()) {
            int eventId = bean.getId();
            if (isEventUnlocked(eventId)) {
                addCollectItem(eventId,
                        Math.max(0, Math.round(IAP_OBTAIN_COUNT_RATIO * soft_currency)));
            }
        }
    }

    /**
     * The currentTime passed here is compared directly with bean seconds, so it must be in
     * seconds, not the milliseconds used by checkEventStart.
     */
    public long getNextEventStartTime(long currentTime, SpecialEventBean bean) {
        long nextLoopSec = getNextLoopStartTime(currentTime, bean);
        return nextLoopSec + bean.getStartTime();
    }

    public long getNextEventEndTime(long currentTime, SpecialEventBean bean) {
        long nextLoopSec = getNextLoopStartTime(currentTime, bean);
        return nextLoopSec + bean.getEndTime();
    }

    /**
     * return unit in second
     */
    private long getNextLoopStartTime(long currentTime, SpecialEventBean bean) {
        // Returns how many full periods separate the bean's base times from the next period start,
        // in seconds, or 0 for a non-looping event or a time before the first start. With start
        // 1000, period 1000 and time 2500, it computes 1500 / 1000 + 1 = 2 periods, giving 2000
        // and a next start of 3000.
        if (bean.getLoopStep() == 0) {
            return 0;
        }
        long totalStep = getTotalLoopStep(bean);
        long secStartTime = bean.getStartTime();
        int loopCount = 0;
        if (currentTime >= secStartTime) {
            long totalTimeSinceStart = currentTime - secStartTime;
            loopCount = Math.max(0, (int) (totalTimeSinceStart / totalStep)) + 1;
        }
        long nextLoopSec = totalStep * loopCount;
        return nextLoopSec;
    }

    /**
     * Separates the event logic from where per-player state lives; the package-private constructor
     * accepts any implementation.
     */
    static interface Storage {
        boolean isEventStarted(int id);

        void setEventStarted(int id, boolean started);

        long getCurrentTime();

        boolean isCurrentTimeCanonical();

        void setEventCollectItem(int id, int amount);

        void addEventCollectItem(int id, int amount);

        int getEventCollectItem(int id);

        int getPlayerLevel();

        int getRewardClaimedResult(int rewardId, int loopCount);

        void setRewardClaimedResult(int rewardId, int loopCount, int claimResult);

        int getLastTimeCollectedItemCount(int id);

        void setLastTimeCollectedItemCount(int id, int count);

        boolean isItemObtainable(int rewardItemId);

        boolean isTodayShopVisited();

        void setTodayShopVisited(boolean todayShopVisited);

        void clearUnavailableEventIds(IntSet ids);

        void clearUnavailableRewardIds(IntSet rewardIds);

        void clearRewardGroupResults(int id);

        void setDialogShown(int eventId, boolean shown);

        boolean isDialogShown(int eventId);

        int getEventLoopId(int id);

        void setEventLoopId(int id, int index);
    }

    /**
     * Keeps all event state in the Data object held by Configuration.settingData.
     */
    public static class SettingDataStorage implements Storage {
        /**
         * Claimed-reward keys put the reward id in the low 16 bits and the loop count above them;
         * capping the loop count at 0x7FFF leaves the sign bit unused.
         */
        static final int REWARD_ID_BIT_LENGTH = 16;
        static final int REWARD_ID_MASK = 0xFFFF;
        static final int LOOP_COUNT_BIT_LENGTH = 15;
        static final int LOOP_COUNT_MAX = 0x7FFF;

        @Override
        public boolean isEventStarted(int id) {
            return getSpecialEventData().startedEvent.contains(id);
        }

        protected Data getSpecialEventData() {
            return Configuration.settingData.getSpecialEventData();
        }

        @Override
        public void setEventStarted(int id, boolean started) {
            IntSet startedEvent = getSpecialEventData().startedEvent;
            if (started) {
                startedEvent.add(id);
            } else {
                startedEvent.remove(id);
            }
        }

        @Override
        public long getCurrentTime() {
            return WebTime.getNowTime();
        }

        @Override
        public boolean isCurrentTimeCanonical() {
            return WebTime.isOnline();
        }

        @Override
        public void setEventCollectItem(int id, int amount) {
            getSpecialEventData().collectItemCount.put(id, amount);
        }

        @Override
        public void addEventCollectItem(int id, int amount) {
            // Missing ids start from 0 before the amount is added.
            getSpecialEventData().collectItemCount.getAndIncrement(id, 0, amount);
        }

        @Override
        public int getEventCollectItem(int id) {
            return getSpecialEventData().collectItemCount.get(id, 0);
        }

        @Override
        public int getPlayerLevel() {
            return Configuration.settingData.getPlayerLevel();
        }

        @Override
        public int getRewardClaimedResult(int rewardId, int loopCount) {
            if (loopCount > LOOP_COUNT_MAX) {
                throw new IllegalArgumentException("loopCount must < 0xFFFF, loopCount="
                        + loopCount);
            }
            // For reward id 5 and loop count 2 the key is 0x20005, that is 131077.
            int key = rewardId | (loopCount << REWARD_ID_BIT_LENGTH);
            int result = getSpecialEventData().claimedRewards.get(key, 0);
            return result;
        }

        @Override
        public void setRewardClaimedResult(int rewardId, int loopCount, int claimResult) {
            if (loopCount > LOOP_COUNT_MAX) {
                throw new IllegalArgumentException("loopCount must < 0xFFFF, loopCount="
                        + loopCount);
            }
            int key = rewardId | (loopCount << REWARD_ID_BIT_LENGTH);
            // A zero result removes the key instead of storing it, since reads return 0 for
            // missing keys anyway.
            if (claimResult == 0) {
                getSpecialEventData().claimedRewards.remove(key, 0);
            } else {
                getSpecialEventData().claimedRewards.put(key, claimResult);
            }
        }

        @Override
        public int getLastTimeCollectedItemCount(int id) {
            return getSpecialEventData().lastTimeCollectedItems.get(id, 0);
        }

        @Override
        public void setLastTimeCollectedItemCount(int id, int count) {
            getSpecialEventData().lastTimeCollectedItems.put(id, count);
        }

        @Override
        public boolean isItemObtainable(int rewardItemId) {
            return !ItemObtainer.isObtainable(rewardItemId, Configuration.settingData);
        }

        @Override
        public boolean isTodayShopVisited() {
            return getSpecialEventData().todayShopVisited;
        }

        @Override
        public void setTodayShopVisited(boolean todayShopVisited) {
            getSpecialEventData().todayShopVisited = todayShopVisited;
        }

        @Override
        public void clearUnavailableEventIds(IntSet ids) {
            removeUnwantedValueFromSet(getSpecialEventData().startedEvent, ids);
            filterKeys(getSpecialEventData().collectItemCount, ids, -1);
            filterKeys(getSpecialEventData().lastTimeCollectedItems, ids, -1);
            removeUnwantedValueFromSet(getSpecialEventData().dialogShownEvents, ids);
            filterKeys(getSpecialEventData().eventLoopId, ids, -1);
        }

        /**
         * Keeps only the set members that appear in want, removing the others through the iterator
         * while walking.
         */
        public static void removeUnwantedValueFromSet(IntSet set, IntSet want) {
            IntSet.IntSetIterator iter = set.iterator();
            while (iter.hasNext) {
                if (!want.contains(iter.next())) {
                    iter.remove();
                }
            }
        }

        /**
         * remove all keys whose bits under the [bitCount] mask equal topType
         */
        public static void removeUnwantedKey(IntIntMap map, int topType, int bitCount) {
            // Used with the 16-bit reward mask, this drops every loop count's entry for one reward
            // id.
            IntIntMap.Keys keys = map.keys();
            while (keys.hasNext) {
                int rewardId = keys.next() & bitCount;
                if (rewardId == topType) {
                    keys.remove();
                }
            }
        }

        /**
         * remove all unwanted keys whose bits under the [bitCount] mask are not contained in the wanted
         * @param bitCount 0xFFFF for 16 bit, 0xFF for 8 bit and so on
         */
        public static void filterKeys(IntIntMap map, IntSet want, int bitCount) {
            // A mask of -1 keeps every bit, so the whole key is tested; REWARD_ID_MASK tests only
            // the reward id part.
            IntIntMap.Keys keys = map.keys();
            while (keys.hasNext) {
                int bits = keys.next();
                if (!want.contains(bits & bitCount)) {
                    keys.remove();
                }
            }
        }

        @Override
        public void clearUnavailableRewardIds(IntSet rewardIds) {
            filterKeys(getSpecialEventData().claimedRewards, rewardIds, REWARD_ID_MASK);
        }

        @Override
        public void clearRewardGroupResults(int id) {
            removeUnwantedKey(getSpecialEventData().claimedRewards, id, REWARD_ID_MASK);
        }

        @Override
        public void setDialogShown(int eventId, boolean isShown) {
            if (isShown) {
                getSpecialEventData().dialogShownEvents.add(eventId);
            } else {
                getSpecialEventData().dialogShownEvents.remove(eventId);
            }
        }

        @Override
        public boolean isDialogShown(int eventId) {
            return getSpecialEventData().dialogShownEvents.contains(eventId);
        }

        @Override
        public int getEventLoopId(int id) {
            return getSpecialEventData().eventLoopId.get(id, 0);
        }

        @Override
        public void setEventLoopId(int id, int index) {
            getSpecialEventData().eventLoopId.put(id, index);
        }

        /**
         * Per-player event state: started event ids, collect counts, counts seen at the last
         * screen exit, claim results by packed key, loop indexes, the daily shop flag and
         * dialog-shown ids.
         */
        public static class Data {
            public IntSet startedEvent = new IntSet();
            public IntIntMap collectItemCount = new IntIntMap();
            public IntIntMap lastTimeCollectedItems = new IntIntMap();
            public IntIntMap claimedRewards = new IntIntMap();
            public IntIntMap eventLoopId = new IntIntMap();
            public boolean todayShopVisited = false;
            public IntSet dialogShownEvents = new IntSet();
        }
    }

    /**
     * Pairs a reward with the pass it belongs to; loop count 0 is the base pass and higher counts
     * are loop passes.
     */
    public static class RewardWithLoopCount {

        public final SpecialEventRewardBean rewardBean;
        public final int loopCount;

        RewardWithLoopCount(SpecialEventRewardBean rewardBean, int loopCount) {
            this.rewardBean = rewardBean;
            this.loopCount = loopCount;
        }
    }
}
