/*
 * Drives the new chest screen by reading chest, card pack, package and daily-ad state from the
 * injected managers and pushing it to the view. It also turns view events into opening, buying or
 * claiming. start must run before act or onChestWatchClicked, because fetchBeans fills the
 * per-slot ad items those methods dereference. Rewarded video is a two-step exchange: showVideoAd
 * records the slot and sets waitingAds, and onAdWatched or onAdSkipped clears it. onAdWatched
 * grants items only when the returned action is that slot's pending action.
 */
package com.quavivex.mvps.newchest;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.PendingAction;
import com.quavivex.assets.SettingData;
import com.quavivex.config.chests.ChestItem;
import com.quavivex.config.dailyads.DailyAdsItem;
import com.quavivex.config.pkg.PackageConfig;
import com.quavivex.config.pkg.PackageItem;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.ChestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.DailyAdsRewardManager;
import com.quavivex.managers.PacksManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.RewardsManager;
import com.quavivex.utils.ItemObtainer;
import com.quavivex.utils.WebTime;

public class NewChestPresenter implements NewChestContracts.Presenter {

    private final NewChestContracts.View view;
    private final ChestManager chestManager;
    private final SettingData settingData;
    private final PackageConfig packageConfig;
    private final PacksManager packsManager;
    private final ABTestManager abTestManager;
    private final RewardVideoManager rewardVideoManager;
    private final DailyAdsRewardManager dailyAdsRewardManager;
    private final DDNAManager ddnaManager;
    private final RewardsManager rewardsManager;

    /**
     * Fixed at construction and used only to choose the view layout in start.
     */
    private final boolean showChestWatchButton;
    /**
     * The chest slot (0 to 2) whose video ad is in flight. It is meaningful only while waitingAds
     * is true.
     */
    private int pendingWatchType;
    /**
     * Set by showVideoAd and cleared by either ad callback, so a repeated onAdWatched for one
     * showing is ignored.
     */
    private boolean waitingAds;

    // 每日免费宝箱相关信息
    // 它需要和 传入的 type 对应
    private final DailyAdsItem[] dailyAdsRewardBeans;

    /**
     * Only stores dependencies. The view is not linked until setupDependency runs.
     */
    NewChestPresenter(NewChestContracts.View view, ChestManager chestManager, SettingData settingData, PackageConfig packageConfig, PacksManager packsManager, ABTestManager abTestManager, RewardVideoManager rewardVideoManager, DailyAdsRewardManager dailyAdsRewardManager, DDNAManager ddnaManager, RewardsManager rewardsManager) {
        this.view = view;
        this.chestManager = chestManager;
        this.settingData = settingData;
        this.packageConfig = packageConfig;
        this.packsManager = packsManager;
        this.abTestManager = abTestManager;
        this.rewardVideoManager = rewardVideoManager;
        this.dailyAdsRewardManager = dailyAdsRewardManager;
        this.ddnaManager = ddnaManager;
        this.rewardsManager = rewardsManager;
        showChestWatchButton = abTestManager.newMarketLogic();

        dailyAdsRewardBeans = new DailyAdsItem[NewChestContracts.TOTAL_CHEST_COUNT];
    }

    public void setupDependency() {
        view.setPresenter(this);
    }

    @Override
    public void onChestButtonClicked(int index) {
        // For example, slot CHEST_EPIC (1) maps to manager type 2. If any chest of that type is
        // owned, one is opened; otherwise one is bought, and if buying fails the diamond dialog
        // shows that chest's price.
        int chestType = getManagerChestType(index);
        int count = chestManager.getChestCount(chestType);
        if (count > 0) {
            // 有宝箱，直接打开
            ChestManager.Result[] results = chestManager.openChest(chestType);
            // Runs before the null check, so the open counts toward today's tally even when
            // results is null.
            settingData.addTodayGameObtain(26);
            if (results != null) {
                view.showClaimDialog(results, chestType);
            }
            view.updateScreen();
        } else {
            // 没有宝箱，那么购买一个
            if (chestManager.buyChest(chestType)) {
                // A bought chest is added to stock rather than opened, so the animation shows one
                // chest prop arriving at this slot.
                view.showGetChestAnimation(index, chestManager.getChestPropId(chestType), 1);

                view.updateScreen();
            } else {
                // 钱不够
                view.showBuyDiamondDialog(chestManager.getChestPrice(chestType));
            }
        }
    }

    @Override
    public void onCardBagButtonClicked(int index) {
        int cardType = getManagerCardType(index);
        // Owned packs are opened directly. Otherwise purchaseThenOpen buys and opens in one step,
        // and a null result there is treated as not enough diamonds.
        int count = packsManager.getPackCount(cardType);
        if (count > 0) {
            Array<RewardsManager.Result> results = packsManager.open(cardType);
            if (results != null) {
                view.showCardBagOpenDialog(cardType, results);
                view.updateScreen();
            }
        } else {
            Array<RewardsManager.Result> results = packsManager.purchaseThenOpen(cardType);
            if (results != null) {
                // open successfully
                view.showCardBagOpenDialog(cardType, results);
                view.updateScreen();
            } else {
                // fail
                view.showBuyDiamondDialog(packsManager.getPackItemById(cardType).getPrice());
            }
        }
    }

    @Override
    public void start() {
        fetchBeans();
        view.setIsChestAlterLayout(showChestWatchButton);

        updateChestState();
        updatePackageState();
    }

    private void fetchBeans() {
        for (int i = 0; i < NewChestContracts.TOTAL_CHEST_COUNT; i++) {
            int chestType = getManagerChestType(i);
            ChestItem item = chestManager.getChestItem(chestType);
            // Each chest config names its daily ads reward id, so slot i stores the item for
            // manager type getManagerChestType(i).
            dailyAdsRewardBeans[i] = dailyAdsRewardManager.getDailyAdsItem(item.getDailyAdsRewardId());
        }
    }

    private void updatePackageState() {
        Array<NewChestContracts.PackageInfo> packageInfos = new Array<>();
        for (PackageItem packageItem : packageConfig.getPackageItems()) {
            // One-time packages that are already bought are hidden. Repeatable packages are always
            // listed.
            if (packageItem.isOneTime() &&
                settingData.isShopItemPurchased(packageItem.getId())) {
                continue;
            }
            NewChestContracts.PackageInfo packageInfo = new NewChestContracts.PackageInfo();
            packageInfo.style = packageItem.getDisplayType();
            // Expands the package's reward group into parallel id and count arrays.
            RewardsManager.ItemPair itemPair = RewardsManager.generateItemPairFromBean(rewardsManager.getRewardBean(packageItem.getRewardGroupId()));
            packageInfo.itemIds = itemPair.itemIds;
            packageInfo.itemCounts = itemPair.itemCounts;
            packageInfo.price = packageItem.getPrice();
            packageInfo.shopId = packageItem.getId();
            packageInfos.add(packageInfo);
        }
        // Replaces the whole list on every refresh, so a one-time package bought since the last
        // call drops out.
        view.setPackageItems(packageInfos);
    }


    @Override
    public void onScreenUpdated() {
        updateChestState();
        updatePackageState();
    }

    @Override
    public void onPackageButtonClicked(int index) {
        // The presenter does no billing itself and passes the slot index through unchanged.
        view.startPurchaseFlow(index);
    }

    @Override
    public void handleRechargePendingAction(int shopId, IntIntMap itemIdAndCount) {
        // Finds the package by shopId with a linear scan. An unknown id shows no dialog.
        PackageItem[] packageItems = packageConfig.getPackageItems();
        PackageItem packageItem = null;
        for (PackageItem item : packageItems) {
            if (item.getId() == shopId) {
                packageItem = item;
                break;
            }
        }
        if (packageItem != null) {
            int j = 0;
            // Sized to the map so every element is filled by the loop. Entries keep the map's
            // iteration order, and each gets rarity 1.
            ChestManager.Result[] results = new ChestManager.Result[itemIdAndCount.size];
            for (IntIntMap.Entry entry : itemIdAndCount.entries()) {
                ChestManager.Result result = new ChestManager.Result();
                result.itemId = entry.key;
                result.itemCount = entry.value;
                result.rarity = 1;
                results[j] = result;
                j++;
            }
            int claimDialogType = getPackageClaimDialogType(packageItem);
            view.showClaimDialog(results, claimDialogType);
        }
    }

    @Override
    public void onChestIconClicked(int index) {
        int chestType = getManagerChestType(index);
        // Opens the detail dialog for the chest's manager type, with openFirstChest set.
        view.showChestDetailDialog(chestType, true);
    }

    @Override
    public void onCardBagIconClicked(int index) {
        int cardType = getManagerCardType(index);
        view.showCardBagDetailDialog(cardType);
    }

    @Override
    public void act() {
        // Does nothing unless newMarketLogic is on. Otherwise it rebuilds every chest slot's watch
        // button from ad readiness, daily counts and progress.
        if (!abTestManager.newMarketLogic()) {
            return;
        }
        boolean canWatch = rewardVideoManager.isVideoAdReady();
        long time = WebTime.getTimeUntilNextDailyReward();
        // Truncates milliseconds to whole seconds, so 90,500 ms becomes 90.
        long seconds = time / 1000;
        for (int i = 0; i < NewChestContracts.TOTAL_CHEST_COUNT; i++) {
            DailyAdsItem item = dailyAdsRewardBeans[i];
            int adsRewardType = NewChestContracts.CHEST_OBTAIN_ADS_REWARD_ID[i];
            // Progress and counts are keyed by the slot's entry in CHEST_OBTAIN_ADS_REWARD_ID; for
            // example, slot 1 uses id 3.
            int rendered = dailyAdsRewardManager.getWatchedProgress(adsRewardType);
            int needed = item.getRewardNeededTimes();
            // 今天看了几次
            int watchedCount = dailyAdsRewardManager.getTodayWatchedCount(adsRewardType);
            int watchCountLimit = item.getDailyTimes();

            // With getDailyTimes 3 and watchedCount 3, the limit is reached, so the button is
            // disabled even if an ad is ready.
            boolean todayWatchTimesFinished = watchedCount >= watchCountLimit;

            view.setChestWatchButtonState(i, canWatch && !todayWatchTimesFinished, todayWatchTimesFinished, rendered, needed, seconds);
        }
    }

    @Override
    public void onChestWatchClicked(int index) {
        DailyAdsItem item = dailyAdsRewardBeans[index];
        // Silently ignores the click when today's limit is reached or no ad is ready.
        if (dailyAdsRewardManager.getTodayWatchedCount(item.getId()) >= item.getDailyTimes()) {
            return;
        }
        if (!rewardVideoManager.isVideoAdReady()) {
            return;
        }
        // Starts the ad with the pending action for this slot's item id, so onAdWatched can match
        // the action later.
        showVideoAd(dailyAdsRewardManager.getVideoAdPendingAction(item.getId()), index);
    }

    @Override
    public void onAdWatched(PendingAction action) {
        // Only the first callback after showVideoAd is acted on. The flag is cleared before the
        // action check, so a mismatched action also ends the wait.
        if (!waitingAds) {
            return;
        }
        waitingAds = false;

        DailyAdsItem bean = dailyAdsRewardBeans[pendingWatchType];
        // Compares references, so the action must be the very instance the manager returns for
        // this slot's item.
        if (dailyAdsRewardManager.getVideoAdPendingAction(bean.getId()) != action) {
            return;
        }
        // A null result grants nothing. Each returned item is added through ItemObtainer, logged
        // with ddnaManager.onItemGet, and animated onto the slot that started the ad.
        Array<DailyAdsRewardManager.Result> result = dailyAdsRewardManager.onAdWatched(bean.getId());
        if (result != null) {
            for (DailyAdsRewardManager.Result item : result) {
                int id = item.itemId;
                int count = item.itemNum;
                ItemObtainer.obtainItem(id, count, settingData);
                ddnaManager.onItemGet(id, count, 28);
                view.showGetChestAnimation(pendingWatchType, id, count);
                view.updateScreen();
            }
            view.updateScreen();
        }
    }

    @Override
    public void onAdSkipped(PendingAction action) {
        waitingAds = false;
    }

    private void showVideoAd(PendingAction action, int type) {
        // The slot and flag are set before view.showVideoAd, so a callback fired from inside that
        // call already finds them.
        pendingWatchType = type;
        waitingAds = true;
        view.showVideoAd(action);
    }


    private int getPackageClaimDialogType(PackageItem packageItem) {
        // 不同价格的礼包，使用不同的领取界面
        float price = Float.parseFloat(packageItem.getPrice());
        // Prices below 20 give 1, prices from 20 through 99 give 2, and higher prices give 3. For
        // example, "49.99" gives 2 and "99.5" gives 3.
        if (price < 20f) {
            return 1;
        } else if (price <= 99f) {
            return 2;
        } else {
            return 3;
        }
    }

    // 更新宝箱按钮状态
    private void updateChestState() {
        // Sums both chests and card packs. For example, chest counts 1, 0, 2 and pack counts 3, 0,
        // 0 give a total of 6.
        int total = 0;
        for (int i = 0; i < NewChestContracts.TOTAL_CHEST_COUNT; i++) {
            int type = getManagerChestType(i);
            int current = chestManager.getChestCount(type);
            int requirePrice = chestManager.getChestPrice(type);

            view.setChestButtonState(i, current, requirePrice);
            total += current;
        }
        for (int i = 0; i < NewChestContracts.TOTAL_CARD_COUNT; i++) {
            int type = getManagerCardType(i);
            int current = packsManager.getPackCount(type);
            int requirePrice = packsManager.getPackItemById(type).getPrice();

            view.setCardBagButtonState(i, current, requirePrice);
            total += current;
        }
        view.setChestCount(total);
    }

    /**
     * A chest slot maps to manager type slot plus one (0 to 1, 1 to 2, 2 to 3). Any other index
     * throws AssertionError.
     */
    private int getManagerChestType(int chestType) {
        switch (chestType) {
            case NewChestContracts.CHEST_RARE:
                return 1;
            case NewChestContracts.CHEST_EPIC:
                return 2;
            case NewChestContracts.CHEST_LEGEND:
                return 3;
            default:
                throw new AssertionError("unknown type " + chestType);
        }
    }

    /**
     * Card slots map to pack types 1, 4 and 5, which are not consecutive. Any other index throws
     * AssertionError.
     */
    private int getManagerCardType(int idx) {
        switch (idx) {
            case NewChestContracts.CARD_COMMON:
                return 1;
            case NewChestContracts.CARD_RARE:
                return 4;
            case NewChestContracts.CARD_LEGEND:
                return 5;
            default:
                throw new AssertionError("unknown type " + idx);
        }
    }
}
