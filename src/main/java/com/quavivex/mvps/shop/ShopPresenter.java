/*
 * Drives the shop screen by turning shop configuration and saved purchase state into section rows
 * for the view. It updates the ad chest buttons each frame and grants rewards for in-game
 * purchases and watched video ads. Purchasable items are indexed by id at construction, and the ad
 * chest entries are resolved once. pendingDailyAdsId carries the chest being watched from the
 * click to the video callback. Rows are rebuilt on start and whenever the view reports
 * onScreenUpdated; reward dialogs are posted to run later while screen updates are requested right
 * away.
 */
package com.quavivex.mvps.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.assets.SettingData;
import com.quavivex.config.dailyads.DailyAdsItem;
import com.quavivex.config.shop.ShopConfig;
import com.quavivex.config.shop.ShopDailyAdItem;
import com.quavivex.config.shop.ShopItem;
import com.quavivex.loader.beans.RewardBean;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.DailyAdsRewardManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.RewardsManager;
import com.quavivex.utils.ItemObtainer;
import com.quavivex.utils.Pair;
import com.quavivex.utils.WebTime;

import java.util.ArrayList;
import java.util.List;

public class ShopPresenter implements ShopContracts.Presenter {

  private final ShopContracts.View view;
  private final SettingData settingData;
  private final RewardVideoManager rewardVideoManager;
  private final DailyAdsRewardManager dailyAdsRewardManager;
  private final ABTestManager abTestManager;
  private DDNAManager ddnaManager;
  private final ShopConfig shopConfig;
  private final DailyAdsItem[] dailyAdsItems;
  private final RewardsManager rewardsManager;
  private final IntMap<ShopItem> shopItems;
  /**
   * Id of the chest whose video is showing, or -1 when none; it is set on click and cleared by
   * both video callbacks.
   */
  private int pendingDailyAdsId = -1;

  ShopPresenter(ShopContracts.View view, SettingData settingData,
      RewardVideoManager rewardVideoManager,
      DailyAdsRewardManager dailyAdsRewardManager,
      ABTestManager abTestManager,
      DDNAManager ddnaManager,
      RewardsManager rewardsManager) {
    this.view = view;
    this.settingData = settingData;
    this.rewardVideoManager = rewardVideoManager;
    this.dailyAdsRewardManager = dailyAdsRewardManager;
    this.abTestManager = abTestManager;
    this.ddnaManager = ddnaManager;
    this.rewardsManager = rewardsManager;
    this.shopConfig = Assets.instance.gameConfig.getShopConfig();
    this.dailyAdsItems = generateDailyAdsItems();
    this.shopItems = generateShopItems();
  }

  /**
   * Resolves each configured chest id to its DailyAdsItem once, keeping configuration order, so
   * actAdChests need not look them up every frame.
   */
  private DailyAdsItem[] generateDailyAdsItems() {
    ShopDailyAdItem[] dailyAdsShopItems = shopConfig.getDailyAdItems();
    int size = dailyAdsShopItems.length;
    DailyAdsItem[] retDailyAdsItem = new DailyAdsItem[size];
    ShopDailyAdItem[] shopDailyAdItems = shopConfig.getDailyAdItems();
    for (int i = 0; i < size; i++) {
      ShopDailyAdItem shopDailyAdItem = shopDailyAdItems[i];
      retDailyAdsItem[i] = dailyAdsRewardManager.getDailyAdsItem(shopDailyAdItem.getDailyAdId());
    }
    return retDailyAdsItem;
  }

  /**
   * Indexes coin, diamond and extra items by id for the buy and recharge lookups; if an id repeats
   * across groups the later put wins, so extra beats diamond, which beats coin.
   */
  private IntMap<ShopItem> generateShopItems() {
    IntMap<ShopItem> shopItems = new IntMap<>();
    ShopItem[] coinShopItems = shopConfig.getCoinShopItems();
    for (ShopItem coinShopItem : coinShopItems) {
      shopItems.put(coinShopItem.getId(), coinShopItem);
    }
    ShopItem[] diamondShopItems = shopConfig.getDiamondShopItems();
    for (ShopItem diamondShopItem : diamondShopItems) {
      shopItems.put(diamondShopItem.getId(), diamondShopItem);
    }
    ShopItem[] extraItems = shopConfig.getExtraItems();
    for (ShopItem extraItem : extraItems) {
      shopItems.put(extraItem.getId(), extraItem);
    }
    return shopItems;
  }

  void setupDependency() {
    view.setPresenter(this);
  }

  @Override
  public void start() {
    updateShopItems();
  }

  @Override
  public void onScreenUpdated() {
    updateShopItems();
  }

  @Override
  public void handleVideoPendingAction(PendingAction returnAction) {
    // Only ids above zero mean a chest click started this video, so with the -1 sentinel a stray
    // callback does nothing.
    if (pendingDailyAdsId > 0) {
      Array<DailyAdsRewardManager.Result> results = dailyAdsRewardManager
          .onAdWatched(pendingDailyAdsId);
      // Cleared before rewards are granted, so a repeated callback sees -1 and cannot pay out the
      // same chest twice.
      pendingDailyAdsId = -1;
      if (results != null) {
        final Pair<int[], int[]> rewards = obtainResults(results, 28);
        // Posted so the dialog opens on a later frame on the app thread, after updateScreen below
        // has already run.
        Gdx.app.postRunnable(() -> view.showRewardDialog(rewards.a, rewards.b));
        view.updateScreen();
      }
    }
  }

  /**
   * Returns parallel arrays where index i holds the id and count that ItemObtainer actually
   * granted for results[i], not the rolled values. Each grant is also reported to DDNAManager with
   * actionSource.
   */
  private Pair<int[], int[]> obtainResults(Array<DailyAdsRewardManager.Result> results,
      int actionSource) {
    int[] itemIds = new int[results.size];
    int[] itemCounts = new int[results.size];
    for (int i = 0; i < results.size; i++) {
      DailyAdsRewardManager.Result result = results.get(i);
      ItemObtainer.Result obtainResult = ItemObtainer.obtainItem(result.itemId, result.itemNum,
          settingData);
      ddnaManager.onItemGet(obtainResult.id, obtainResult.count, actionSource);
      itemIds[i] = obtainResult.id;
      itemCounts[i] = obtainResult.count;
    }
    return new Pair<>(itemIds, itemCounts);
  }

  @Override
  public void handleVideoSkippedAction(PendingAction pendingAction) {
    pendingDailyAdsId = -1;
  }

  @Override
  public void handleRechargePendingAction(int itemId, IntIntMap rewards) {
    // Unknown ids are ignored without showing a dialog or marking the recharge handled.
    ShopItem shopItem = shopItems.get(itemId);
    if(shopItem == null){
      return;
    }
    int[] itemIds = new int[rewards.size];
    int[] itemCounts = new int[rewards.size];
    int curIndex = 0;
    // Copies the map into parallel arrays in the map's iteration order; an empty map gives empty
    // arrays and still shows the dialog.
    for(IntIntMap.Entry entry : rewards.entries()){
      itemIds[curIndex]=entry.key;
      itemCounts[curIndex]=entry.value;
      curIndex++;
    }
    Gdx.app.postRunnable(() -> view.showRewardDialog(itemIds, itemCounts));
    view.setRechargePendingActionHandled();
  }

  @Override
  public void onAdChestClicked(int dailyAdId) {
    DailyAdsItem dailyAdItem = dailyAdsRewardManager.getDailyAdsItem(dailyAdId);
    if (!rewardVideoManager.isVideoAdReady()) {
      return;
    }
    // Both checks must pass before pendingDailyAdsId is set, so a rejected click leaves any
    // earlier pending id in place.
    if (!dailyAdsRewardManager.isWatchable(dailyAdItem)) {
      return;
    }
    pendingDailyAdsId = dailyAdId;
    PendingAction returnAction = dailyAdsRewardManager.getVideoAdPendingAction(dailyAdId);
    showVideoAd(returnAction);
  }

  private List<ShopContracts.ItemData> convertShopItemsToTypeData(ShopItem[] shopItems,
      int shopItemType) {
    List<ShopContracts.ItemData> curTypeShopItems = new ArrayList<>(shopItems.length);
    for (ShopItem shopItem : shopItems) {
      boolean oneTimePurchased = settingData
          .isOneTimeOfferPurchased(shopItem.getId());
      // A positive one-time reward group means the item has an offer; it is shown only until
      // settingData records that offer as bought.
      boolean hasOneTimeOffer = shopItem.getOneOfferRewardGroupId() > 0;
      boolean hasOffer = hasOneTimeOffer && !oneTimePurchased;
      // Only the first bean of each group is read: its item id becomes rewardProp and its minimum
      // amount becomes the count. For example, base min 100 and offer min 200 show 200 until the
      // offer is bought, then 100.
      RewardBean rewardBean = rewardsManager.getRewardBean(shopItem.getRewardGroupId())
          .first();
      int oneTimeCount = 0;
      if (hasOneTimeOffer) {
        RewardBean oneTimeOfferReward = rewardsManager
            .getRewardBean(shopItem.getOneOfferRewardGroupId()).first();
        oneTimeCount = oneTimeOfferReward.getMinNum();
      }
      curTypeShopItems.add(
          new ShopContracts.ShopItemData(shopItem, hasOffer, shopItem.getSpecialFlag(),
              rewardBean.getItemId(), rewardBean.getMinNum(), oneTimeCount, shopItemType)
      );
    }
    return curTypeShopItems;
  }

  private List<ShopContracts.ItemData> convertDailyAdItemsToTypeData(
      ShopDailyAdItem[] dailyAdItems) {
    List<ShopContracts.ItemData> curTypeDailyAdItems = new ArrayList<>(dailyAdItems.length);
    for (ShopDailyAdItem dailyAdItem : dailyAdItems) {
      DailyAdsItem dailyAdsItem = dailyAdsRewardManager.getDailyAdsItem(dailyAdItem
          .getDailyAdId());
      // Converts the chest's reward list into the parallel id and count arrays that the chest row
      // displays.
      RewardsManager.ItemPair itemPair = RewardsManager
          .generateItemPairFromBean(dailyAdsRewardManager.getRewardsList(dailyAdsItem));
      curTypeDailyAdItems.add(new ShopContracts.DailyAdItemData(dailyAdItem, itemPair.itemIds,
          itemPair.itemCounts));
    }
    return curTypeDailyAdItems;
  }

  private void updateShopItems() {
    // Sections go in the fixed order diamond, coin, ad chest, special, and empty ones are left
    // out, so a config with no coin items yields three sections.
    List<ShopContracts.ShopItemsTypeData> allTypeItems = new ArrayList<>();
    ShopConfig shopConfig = this.shopConfig;
    List<ShopContracts.ItemData> diamondItems = convertShopItemsToTypeData(
        shopConfig.getDiamondShopItems(), ShopContracts.TYPE_DIAMOND);
    if (!diamondItems.isEmpty()) {
      allTypeItems
          .add(new ShopContracts.ShopItemsTypeData(ShopContracts.TYPE_DIAMOND, diamondItems));
    }
    List<ShopContracts.ItemData> coinItems = convertShopItemsToTypeData(
        shopConfig.getCoinShopItems(), ShopContracts.TYPE_COIN);
    if (!coinItems.isEmpty()) {
      allTypeItems.add(new ShopContracts.ShopItemsTypeData(ShopContracts.TYPE_COIN, coinItems));
    }
    List<ShopContracts.ItemData> dailyAdsItems = convertDailyAdItemsToTypeData(
        shopConfig.getDailyAdItems());
    if (!dailyAdsItems.isEmpty()) {
      allTypeItems.add(
          new ShopContracts.ShopItemsTypeData(ShopContracts.TYPE_AD_CHEST, dailyAdsItems));
    }
    List<ShopContracts.ItemData> extraItems = convertShopItemsToTypeData(
        shopConfig.getExtraItems(), ShopContracts.TYPE_SPECIAL);
    if (!extraItems.isEmpty()) {
      allTypeItems
          .add(new ShopContracts.ShopItemsTypeData(ShopContracts.TYPE_SPECIAL, extraItems));
    }
    view.setShopItems(allTypeItems);
  }

  @Override
  public void act(float deltaTime) {
    actAdChests();
  }

  /**
   * Runs every frame for each chest and pushes both the button state and the red-dot state to the
   * view.
   */
  private void actAdChests() {
    for (DailyAdsItem dailyAdsItem : dailyAdsItems) {
      boolean hasVideo = rewardVideoManager.isVideoAdReady();
      int dailyAdsId = dailyAdsItem.getId();
      int todayWatchedCount = dailyAdsRewardManager.getTodayWatchedCount(dailyAdsId);
      long lastWatchTime = dailyAdsRewardManager.getLastWatchTimes(dailyAdsId);
      // A chest at its daily limit is shown disabled and cooling, with the WebTime countdown to
      // the next daily reward converted to seconds.
      boolean dailyFull = todayWatchedCount >= dailyAdsItem.getDailyTimes();
      if (dailyFull) {
        view.setAdChestButtonState(dailyAdsId, false, true,
            WebTime.getTimeUntilNextDailyReward() / 1000);
        view.setAdChestRedDotState(dailyAdsId, false);
      } else {
        // watchCD is added to a millisecond timestamp, e.g. last watch 1,000,000, CD 300,000 and
        // now 1,120,000 give (1,300,000 − 1,120,000)/1000 = 180 s left. Integer division
        // truncates, so less than a second left counts as 0 and the chest is ready.
        long cdLeft = (lastWatchTime + dailyAdsItem.getWatchCD() - TimeUtils.millis()) / 1000L;
        boolean isCooling = cdLeft > 0;
        boolean isEnabled = hasVideo && !isCooling;
        view.setAdChestButtonState(dailyAdsId, isEnabled, isCooling, isCooling ? cdLeft : 0);
        // The red dot marks only a chest that is usable now and has not been watched today.
        view.setAdChestRedDotState(dailyAdsId, isEnabled && todayWatchedCount <= 0);
      }
    }
  }

  @Override
  public void onBuyButtonClicked(int itemId) {
    ShopItem shopItem = shopItems.get(itemId);
    // Real-money items are handed to the view's purchase flow, and nothing is granted here.
    if (shopItem.getSpendType() == ShopContracts.PRICE_TYPE_USD) {
      view.startPurchaseFlow(shopItem.getId());
      return;
    }
    // The float price is truncated by the cast, e.g. 9.9 becomes 9.
    int price = (int) shopItem.getPrice();
    // When subProp returns false nothing is granted, and the view is asked to show the buy-diamond
    // dialog for this price.
    if (Configuration.settingData.subProp(2, price)) {
      ddnaManager.onPurchaseShopItem(2,
          price, shopItem.getId(), isCoinItem(shopItem));
      int rewardRollId = shopItem.getRewardGroupId();
      // The first purchase of an item with a one-time offer rolls the offer group and marks it
      // bought, so later buys and rebuilt rows fall back to the regular group.
      if (!Configuration.settingData.isOneTimeOfferPurchased(shopItem.getId())
          && shopItem.getOneOfferRewardGroupId() > 0) {
        rewardRollId = shopItem.getOneOfferRewardGroupId();
        settingData.markOneTimeOfferPurchased(shopItem.getId());
      }
      if (shopItem.isAdFree()) {
        settingData.setAdFree(true);
      }
      settingData.setShopItemLastBuyTime(WebTime.getNowTime(), shopItem.getId());
      settingData.setShopItemPurchased(shopItem.getId());
      // Rolls the chosen group and grants each result; the dialog arrays hold the granted ids and
      // counts index for index.
      Array results = rewardsManager.getReward(rewardRollId, true);
      int[] rewardItemIds = new int[results.size];
      int[] rewardItemCounts = new int[results.size];
      for (int i = 0; i < results.size; i++) {
        RewardsManager.Result result = (RewardsManager.Result) results.get(i);
        ItemObtainer.Result rewardResult = ItemObtainer
            .obtainItem(result.itemId, result.count, settingData);
        ddnaManager
            .onItemGet(rewardResult.id, rewardResult.count, 12);
        rewardItemIds[i] = rewardResult.id;
        rewardItemCounts[i] = rewardResult.count;
      }
      Gdx.app.postRunnable(() -> view.showRewardDialog(rewardItemIds, rewardItemCounts));
      view.updateScreen();
    } else {
      view.showBuyDiamondDialog(price);
    }
  }

  /**
   * Compares ids against every coin item; the result is reported to DDNAManager along with the
   * purchase.
   */
  private boolean isCoinItem(ShopItem shopItem) {
    ShopItem[] coinShopItems = shopConfig.getCoinShopItems();
    for (ShopItem coinShopItem : coinShopItems) {
      if (coinShopItem.getId() == shopItem.getId()) {
        return true;
      }
    }
    return false;
  }

  private void showVideoAd(PendingAction returnAction) {
    view.showVideoAd(returnAction);
  }
}
