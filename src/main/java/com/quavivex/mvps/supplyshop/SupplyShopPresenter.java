/*
 * Drives the supply shop screen from SupplyShopManager state and turns clicks into currency
 * spending, refreshes and purchases. start() must run first: it marks the presenter started and
 * pushes items, remaining time and ad button state; until then every click handler returns early.
 * act() polls each frame, re-fetching items only when the shop id changes, and refreshes the
 * buttons and countdown. A small state machine ignores further clicks while a video ad is pending,
 * and only a watched ad performs the free refresh.
 */
package com.quavivex.mvps.supplyshop;

import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.assets.SettingData;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.SupplyShopManager;

import static com.quavivex.mvps.supplyshop.SupplyShopContracts.DAILY_AD_REFRESH_MAX_COUNT;

public class SupplyShopPresenter implements SupplyShopContracts.Presenter {
    /**
     * INITED until start(), STARTED while clicks are accepted, WAITING_AD between requesting a
     * video ad and its watched or skipped callback.
     */
    private static final int STATE_INITED = 0;
    private static final int STATE_STARTED = 1;
    private static final int STATE_WAITING_AD = 2;

    private final SupplyShopContracts.View view;
    private final SupplyShopManager supplyShopManager;
    private final RewardVideoManager rewardVideoManager;
    private final DDNAManager ddnaManager;
    private final ABTestManager abTestManager;
    private final SettingData settingData;

    private int state;

    /**
     * Shop id of the items last pushed to the view; it starts at 0, so act() fetches items as soon
     * as the manager reports a different id.
     */
    private int currentShopId;
    /**
     * Items last sent to the view; purchase clicks index into this array by slot.
     */
    private SupplyShopManager.Item[] items;

    SupplyShopPresenter(SupplyShopContracts.View view, SupplyShopManager supplyShopManager, RewardVideoManager rewardVideoManager, DDNAManager ddnaManager, ABTestManager abTestManager, SettingData settingData) {
        this.view = view;
        this.supplyShopManager = supplyShopManager;
        this.rewardVideoManager = rewardVideoManager;
        this.abTestManager = abTestManager;
        this.settingData = settingData;
        this.ddnaManager = ddnaManager;
        this.state = STATE_INITED;
    }

    public void setupDependency(){
        view.setPresenter(this);
    }

    @Override
    public void onVideoAdWatched() {
        // Acts only while an ad requested by onVideoRefreshClicked is pending, so a callback in
        // any other state cannot grant a refresh.
        if (state == STATE_WAITING_AD) {
            state = STATE_STARTED;
            supplyShopManager.refresh(true);
            ddnaManager.onUserRefreshSupplyShop(true);
        }
    }

    @Override
    public void onVideoAdSkipped() {
        if (state == STATE_WAITING_AD) {
            state = STATE_STARTED;
        }
    }

    @Override
    public void act(float delta) {
        // Items are re-fetched only when the manager's shop id changes, for example after a
        // refresh; the other displays are rewritten every frame.
        if (currentShopId != supplyShopManager.getCurrentShopId()){
            updateItems();
        }
        updateAdsBtnState();
        updateDiamondBtnState();
        updateRemainingTime();
    }

    private void updateDiamondBtnState() {
        view.setDiamondRefreshCost(supplyShopManager.getRefreshDiamondCost());
    }

    private void updateRemainingTime() {
        long remainingTime = supplyShopManager.getCurrentShopRemainingTime();
        view.setRemainingCD(remainingTime);
    }

    private void updateAdsBtnState() {
        // Two modes for the ad button. With the new logic it unlocks after a cooldown: last
        // refresh at 10,000 ms, cooldown 60,000 ms and now 40,000 ms give diff 30,000, so it stays
        // disabled and shows 30 seconds. Otherwise it unlocks based on a daily count.
        if (abTestManager.newMarketLogic()) {
            long lastAdRefreshedTime = supplyShopManager.getLastAdRefreshTime();
            long lastAdRefreshCd = supplyShopManager.getAdRefreshCD();
            long now = TimeUtils.millis();
            long diff = lastAdRefreshedTime + lastAdRefreshCd - now;
            boolean advertisementReady = rewardVideoManager.isVideoAdReady();
            boolean enabled = advertisementReady && diff <= 0;
            view.setAdCDState(enabled, diff > 0, diff / 1000);
        } else {
            int today_ad_refresh_times = supplyShopManager.getTodayAdRefreshedTimes();
            boolean advertisementReady = rewardVideoManager.isVideoAdReady();
            // The displayed count is clamped, so 7 refreshes display as 5/5 while the button stays
            // disabled.
            boolean enabled = advertisementReady && today_ad_refresh_times < DAILY_AD_REFRESH_MAX_COUNT;
            view.setAdCountState(enabled, Math.min(today_ad_refresh_times, DAILY_AD_REFRESH_MAX_COUNT), DAILY_AD_REFRESH_MAX_COUNT);
        }
    }

    private void updateItems() {
        currentShopId = supplyShopManager.getCurrentShopId();
        items = supplyShopManager.getCurrentItems();
        view.setItems(items);
    }

    @Override
    public void start() {
        state = STATE_STARTED;
        updateItems();
        updateRemainingTime();
        updateAdsBtnState();
    }

    @Override
    public void onVideoRefreshClicked() {
        if (state != STATE_STARTED) return;
        view.showVideoAd();
        // The state switches once the ad is requested; other clicks are then ignored until the
        // watched or skipped callback restores STARTED.
        state = STATE_WAITING_AD;
    }

    @Override
    public void onDiamondRefreshClicked() {
        if (state != STATE_STARTED) return;
        int refreshDiamondCost = supplyShopManager.getRefreshDiamondCost();
        // prop id 2: diamond
        boolean canSub = settingData.subProp(2, refreshDiamondCost);
        if (canSub) {
            ddnaManager.onRefreshSupplyShopByDiamond(2, refreshDiamondCost);
            supplyShopManager.refresh(false);
            ddnaManager.onUserRefreshSupplyShop(false);
            view.updateScreen();
        } else {
            view.showBuyItemsDialog(2, refreshDiamondCost);
        }
    }

    @Override
    public void onItemPurchaseClicked(int id) {
        if (state != STATE_STARTED) return;
        // id is the view slot index, 0 to 8, and it indexes the last fetched array. View slot
        // order must therefore match the manager's item order.
        SupplyShopManager.Item item = items[id];
        // Slots already bought are ignored, so repeated taps do not charge again.
        if (item.purchased) return;

        boolean canSub = settingData.subProp(item.consumeItemId, item.consumeItemNum);

        if (canSub) {
            ddnaManager.onPurchaseSupplyShopItem(item.consumeItemId, item.consumeItemNum);
            // obtain source 29: supply shop
            settingData.addTodayGameObtain(29);
            settingData.addProp(item.itemId, item.itemNum);
            ddnaManager.onItemGet(item.itemId, item.itemNum, 29);
            supplyShopManager.onItemPurchased(id);
            // Re-fetching lets the slot redraw as purchased before the reward dialog opens.
            updateItems();
            view.updateScreen();
            view.showItemBrought(item.itemId, item.itemNum, item.rarity);
        } else {
            view.showBuyItemsDialog(item.consumeItemId, item.consumeItemNum);
        }
    }
}
