/*
 * Builds the market page from a laid-out group: three pages, each opened by its tab through
 * switchToPage, backed by a chest view, a supply shop view and the inner AdsChallenge. The screen
 * drives it each frame through act, on refresh through update, and with purchase and video results
 * through the handle methods, which pass each result on to all three parts. The adapter methods
 * answer the two views by setting static fields of a dialog class and then asking the screen to
 * show that dialog, so the fields are always set before showDialog.
 */
package com.quavivex.home;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.PendingAction;
import com.quavivex.assets.Configuration;
import com.quavivex.config.dailyads.DailyAdsItem;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.BuyItemsDialog;
import com.quavivex.dialogs.ChestClaimedDialog;
import com.quavivex.dialogs.ChestDetailDialog;
import com.quavivex.dialogs.ItemObtainedDialog;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.ChestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.DailyAdsRewardManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.RewardsManager;
import com.quavivex.mvps.newchest.NewChestContracts;
import com.quavivex.mvps.newchest.NewChestFactory;
import com.quavivex.mvps.newchest.NewChestView;
import com.quavivex.mvps.supplyshop.SupplyShopFactory;
import com.quavivex.mvps.supplyshop.SupplyShopView;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.ItemObtainer;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.RedDotHelper;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.widgets.TabButton;

/**
 * The market page of the home screen, with three tabs: chests, card bags and packages (page 0,
 * NewChestView), the daily supply shop (page 1, SupplyShopView) and the ads challenge (page 2,
 * rewards for watching videos; its tab shows only under the old market logic, where the chests
 * have no watch buttons). Layout: cocos/group/marketView.json.
 */
public class MarketView implements NewChestView.Adapter, SupplyShopView.Adapter {

    public static final int PAGE_CHEST = 0;
    public static final int PAGE_SUPPLY_SHOP = 1;
    public static final int PAGE_ADS_CHALLENGE = 2;
    /**
     * Sizes the page and tab arrays and bounds the page numbers switchToPage accepts.
     */
    private static final int PAGE_COUNT = 3;
    /**
     * Indexed by the PAGE_ values, as is TAB_NAMES, so their order must match those constants.
     */
    private static final String[] PAGE_NAMES = {"chest_page", "supply_page", "ads_page"};
    private static final String[] TAB_NAMES = {"tab_chest", "tab_supply", "tab_ads"};

    /**
     * page is one of the PAGE_ values; on the chest page a sub page of
     * NewChestView.CHEST_FOCUS_PACKAGE scrolls to the packages.
     */
    public static class InitParam {
        final int page;
        final int subPage;

        public InitParam(int page) {
            // Sub page 0 is the same value every tab click passes.
            this(page, 0);
        }

        public InitParam(int page, int subPage) {
            this.page = page;
            this.subPage = subPage;
        }
    }

    public interface Adapter {
        void startPurchase(int productId);
    }

    private final BaseScreen screen;
    private final Adapter adapter;
    /**
     * Indexed by the PAGE_ values; filled once in the constructor.
     */
    private final Group[] pages = new Group[PAGE_COUNT];
    private final TabButton[] tabs = new TabButton[PAGE_COUNT];
    private final Group chestRedDot;
    private final NewChestView chestView;
    private final SupplyShopView supplyShopView;
    private final AdsChallenge adsChallenge;

    public MarketView(Group group, BaseScreen screen, Adapter adapter, InitParam initParam) {
        this.screen = screen;
        this.adapter = adapter;
        // The group itself ignores touches while its children still receive them, so its empty
        // areas do not block input.
        group.setTouchable(Touchable.childrenOnly);

        Group top = group.findActor("top");
        // Moves the top strip up by the extra screen height beyond the base layout, keeping it at
        // the top edge; on a screen 120 taller than the base it rises by 120.
        top.setY(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
        for (int i = 0; i < PAGE_COUNT; i++) {
            pages[i] = group.findActor(PAGE_NAMES[i]);
            pages[i].setTouchable(Touchable.childrenOnly);
            tabs[i] = new TabButton((Group) top.findActor(TAB_NAMES[i]));
            // A final copy of the loop index for the lambda, since the loop variable itself
            // changes and cannot be captured.
            final int page = i;
            tabs[i].addClickRunnable(() -> switchToPage(page, 0));
        }
        // With the new market logic the ads tab is hidden, though its page and AdsChallenge are
        // still built below.
        tabs[PAGE_ADS_CHALLENGE].getGroup().setVisible(!ABTestManager.getInstance().newMarketLogic());
        chestRedDot = top.findActor("chest_red_dot");
        RedDotHelper.setupSmallRedDotAnimation(chestRedDot);

        // Both views are built and started before the first switchToPage, which calls
        // chestView.navExtra.
        chestView = new NewChestFactory().create(pages[PAGE_CHEST], this);
        chestView.start();
        supplyShopView = new SupplyShopFactory().create(pages[PAGE_SUPPLY_SHOP], this);
        supplyShopView.start();
        // Its constructor fills every row's labels at once.
        adsChallenge = new AdsChallenge(pages[PAGE_ADS_CHALLENGE]);

        // With no init parameter the market opens on the chest page with sub page 0.
        if (initParam != null) {
            switchToPage(initParam.page, initParam.subPage);
        } else {
            switchToPage(PAGE_CHEST, 0);
        }
    }

    public void switchToPage(int page, int subPage) {
        // Out-of-range pages fall back to the chest page, so page 3 or -1 shows chests, still with
        // the given sub page.
        if (page < 0 || page >= PAGE_COUNT) {
            page = PAGE_CHEST;
        }
        for (int i = 0; i < PAGE_COUNT; i++) {
            pages[i].setVisible(i == page);
            // The open tab is shown pressed and takes no more clicks.
            tabs[i].setEnabled(i != page);
        }
        // Only the chest page uses the sub page; the other pages ignore it.
        if (page == PAGE_CHEST) {
            chestView.navExtra(subPage);
        }
    }

    /**
     * Called every frame; only the supply shop takes the frame time, and the ads rows recheck
     * video readiness here.
     */
    public void act(float delta) {
        chestView.act();
        supplyShopView.act(delta);
        adsChallenge.act();
    }

    /**
     * Refreshes the chest view and the ads labels after the screen's data changed.
     */
    public void update() {
        chestView.screenUpdated();
        adsChallenge.update();
    }

    public void handleRechargePendingAction(int productId, IntIntMap resources) {
        chestView.handleRechargePendingAction(productId, resources);
    }

    /**
     * Every part gets the same action; each decides whether it asked for it, the ads challenge by
     * its remembered row and a reference check.
     */
    public void handleVideoPendingAction(PendingAction pendingAction) {
        chestView.handleVideoPendingAction(pendingAction);
        supplyShopView.onVideoAdFinished(pendingAction);
        adsChallenge.onAdWatched(pendingAction);
    }

    /**
     * A skip of any video clears the ads challenge's remembered row.
     */
    public void handleVideoSkippedAction(PendingAction pendingAction) {
        chestView.handleVideoSkippedAction(pendingAction);
        supplyShopView.onVideoAdSkipped(pendingAction);
        adsChallenge.onAdSkipped();
    }

    /**
     * A video that cannot start counts as skipped, reported on the next frame like a real result,
     * so whoever waits for it (and may only start waiting after this call) stops waiting.
     */
    @Override
    public void showVideoAd(final PendingAction pendingAction) {
        // showVideoAds returns false when no video can start.
        if (!GalaxyAttackGame.showVideoAds(pendingAction)) {
            GalaxyAttackGame.showVideoAdNotReadyToast();
            // Runs on the next frame so a caller that starts waiting after this call still sees
            // the skip.
            Gdx.app.postRunnable(() -> handleVideoSkippedAction(pendingAction));
        }
    }

    @Override
    public void updateScreen() {
        screen.update();
    }

    @Override
    public void setChestRedDot(int chestCount) {
        // A count of zero or below hides the dot.
        chestRedDot.setVisible(chestCount > 0);
        RedDotHelper.setRedDotCount(chestRedDot, chestCount);
    }

    @Override
    public void showChestDetailDialog(int type, boolean alter) {
        // The type reaches the dialog through its static field, set before the dialog is shown.
        ChestDetailDialog.chestType = type;
        screen.showDialog("cocos/dialogs/chestDetailDialog.json", ChestDetailDialog.class);
    }

    @Override
    public void showClaimDialog(ChestManager.Result[] result, int type) {
        ChestClaimedDialog.results = result;
        ChestClaimedDialog.type = type;
        screen.showDialog("cocos/dialogs/chestClaimedDialog.json", ChestClaimedDialog.class);
    }

    @Override
    public void startPurchaseFlow(int shopId) {
        adapter.startPurchase(shopId);
    }

    @Override
    public void showCardBagOpenDialog(int type, boolean flag, Array<RewardsManager.Result> result) {
        // Turns the results into parallel id and count arrays for the obtained-items dialog.
        RewardsManager.ItemPair pair = RewardsManager.generateItemPairFromResult(result);
        showItemsObtained(pair.itemIds, pair.itemCounts);
    }

    @Override
    public void showCardBagDetailDialog(int type) {
        ChestDetailDialog.cardBagType = type;
        screen.showDialog("cocos/dialogs/chestDetailDialog.json", ChestDetailDialog.class);
    }

    @Override
    public void showBuyDiamondDialog(int diamond) {
        // Item id 2 is not 1, so showBuyItemDialog picks the diamond type.
        showBuyItemDialog(2, diamond);
    }

    @Override
    public void showItemFlyAnimation(int itemId, int count, float x, float y, Actor parent) {
        screen.itemFly(itemId, count, x, y, parent);
    }

    @Override
    public Group parseScene(String s) {
        return screen.parseScene(s);
    }

    @Override
    public void reserveItemCountForItemFlyAnimation(int id, int count) {
        // Forwarded to the screen's top resource display manager for the item's fly animation.
        screen.getTopResourceDisplayManager().reserveItemCountForUpdater(id, count);
    }

    @Override
    public void showSupplyItemBroughtDialog(int itemId, int itemNum, int rarity) {
        // One item, wrapped as one-element arrays for the shared dialog path.
        showItemsObtained(new int[]{itemId}, new int[]{itemNum});
    }

    /**
     * Coins or crystals short: asks for the shortfall.
     */
    @Override
    public void showBuyItemDialog(int consumeItemId, int consumeItemNum) {
        // Any id other than 1 gets the diamond type.
        BuyItemsDialog.type = consumeItemId == 1 ? BuyItemsDialog.TYPE_BUY_COIN : BuyItemsDialog.TYPE_BUY_DIAMOND;
        BuyItemsDialog.propsId = consumeItemId;
        // Asks for the shortfall, at least 1: needing 500 while holding 320 asks for 180; holding
        // 600 gives -100, so 1.
        BuyItemsDialog.propsCount = Math.max(1, consumeItemNum - Configuration.settingData.getProp(consumeItemId));
        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    /**
     * The arrays are parallel: counts[i] belongs to itemIds[i].
     */
    private void showItemsObtained(int[] itemIds, int[] counts) {
        ItemObtainedDialog.itemIds = itemIds;
        ItemObtainedDialog.itemCounts = counts;
        screen.showDialog("cocos/dialogs/itemObtainedDialog.json", ItemObtainedDialog.class);
    }

    /**
     * One row per chest video reward ("ads_item_1".."ads_item_3"): watching the given number of
     * videos gives the reward, a limited number of videos a day, with a cool-down between them.
     */
    private class AdsChallenge {
        private final DailyAdsRewardManager manager = DailyAdsRewardManager.getInstance();
        private final RewardVideoManager rewardVideoManager = RewardVideoManager.getInstance();
        /**
         * One item per chest, indexed like NewChestContracts.CHEST_OBTAIN_ADS_REWARD_ID; the label
         * and button arrays share this index.
         */
        private final DailyAdsItem[] adsItems = new DailyAdsItem[NewChestContracts.TOTAL_CHEST_COUNT];
        private final Label[] progressLabels = new Label[adsItems.length];
        private final Label[] todayLabels = new Label[adsItems.length];
        private final Group[] watchButtons = new Group[adsItems.length];
        /**
         * Row that started the video now playing; -1 when none is waiting.
         */
        private int pendingIndex = -1;

        AdsChallenge(Group page) {
            for (int i = 0; i < adsItems.length; i++) {
                // Row i takes the reward id at index i, so row "ads_item_1" matches index 0.
                adsItems[i] = manager.getDailyAdsItem(NewChestContracts.CHEST_OBTAIN_ADS_REWARD_ID[i]);
                Group row = page.findActor("ads_item_" + (i + 1));
                row.setTouchable(Touchable.childrenOnly);
                Array<RewardBean> rewards = manager.getRewardsList(adsItems[i]);
                // An empty reward list or a missing region leaves the icon from the layout.
                if (rewards.size > 0) {
                    TextureRegion region = ItemRegionUtils.getItemRegion(rewards.first().getItemId(), true);
                    if (region != null) {
                        ((Image) row.findActor("icon")).setDrawable(new TextureRegionDrawable(region));
                    }
                }
                ((Label) row.findActor("title")).setText("WATCH " + adsItems[i].getRewardNeededTimes() + " VIDEOS");
                progressLabels[i] = row.findActor("progress");
                todayLabels[i] = row.findActor("today");
                watchButtons[i] = row.findActor("btn_watch");
                final int index = i;
                watchButtons[i].addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        onWatchClicked(index);
                    }
                });
            }
            // Fills the labels once so the rows show counts before the first screen update.
            update();
        }

        void update() {
            for (int i = 0; i < adsItems.length; i++) {
                DailyAdsItem item = adsItems[i];
                // Reads as watched progress over videos needed, for example "2 /5".
                progressLabels[i].setText(manager.getWatchedProgress(item.getId()) + " /" + item.getRewardNeededTimes());
                todayLabels[i].setText("TODAY " + manager.getTodayWatchedCount(item.getId()) + " /" + item.getDailyTimes());
            }
        }

        void act() {
            // Readiness is asked once per frame and shared by all rows.
            boolean ready = rewardVideoManager.isVideoAdReady();
            for (int i = 0; i < adsItems.length; i++) {
                // A button is active only when a video is ready and the manager still allows this
                // item; the two background layers switch with it.
                boolean enabled = ready && manager.isWatchable(adsItems[i]);
                watchButtons[i].setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
                watchButtons[i].findActor("bg").setVisible(enabled);
                watchButtons[i].findActor("disabled_bg").setVisible(!enabled);
            }
        }

        private void onWatchClicked(int index) {
            // Checked again because the button state comes from the last frame and may be out of
            // date at click time.
            if (!manager.isWatchable(adsItems[index])) {
                return;
            }
            // Set before showVideoAd, because a video that cannot start posts a skipped result
            // that clears it on the next frame.
            pendingIndex = index;
            showVideoAd(manager.getVideoAdPendingAction(adsItems[index].getId()));
        }

        /**
         * Only the video this page asked for counts, once.
         */
        void onAdWatched(PendingAction action) {
            if (pendingIndex < 0) {
                return;
            }
            DailyAdsItem item = adsItems[pendingIndex];
            // Cleared before the check below, so any watched result ends the wait, matching or
            // not.
            pendingIndex = -1;
            // Compared by reference with the action the manager gives for this item; another
            // action earns no reward.
            if (manager.getVideoAdPendingAction(item.getId()) != action) {
                return;
            }
            Array<DailyAdsRewardManager.Result> results = manager.onAdWatched(item.getId());
            // A null or empty result shows no dialog but the screen is still refreshed.
            if (results != null && results.size > 0) {
                int[] ids = new int[results.size];
                int[] counts = new int[results.size];
                for (int i = 0; i < results.size; i++) {
                    // The dialog shows the id and count obtainItem returns, which is what the
                    // player actually got.
                    ItemObtainer.Result obtained = ItemObtainer.obtainItem(results.get(i).itemId, results.get(i).itemNum,
                            Configuration.settingData);
                    DDNAManager.getInstance().onItemGet(obtained.id, obtained.count, 28);
                    ids[i] = obtained.id;
                    counts[i] = obtained.count;
                }
                showItemsObtained(ids, counts);
            }
            // Asks the screen to refresh so counts and progress show the new state.
            updateScreen();
        }

        void onAdSkipped() {
            // Ends the wait without a reward, whichever video was skipped.
            pendingIndex = -1;
        }
    }
}
