/*
 * Defines the contract between the shop screen's view and its presenter, plus the immutable row
 * models the presenter builds and hands to the view. The presenter groups ItemData rows into
 * ShopItemsTypeData sections keyed by the TYPE_ constants and passes them through setShopItems.
 * The view reports clicks and frame ticks back through Presenter. Video-ad and recharge flows
 * return to the presenter as PendingAction callbacks.
 */
package com.quavivex.mvps.shop;

import com.badlogic.gdx.utils.IntIntMap;
import com.quavivex.PendingAction;
import com.quavivex.config.shop.ShopDailyAdItem;
import com.quavivex.config.shop.ShopItem;
import com.quavivex.mvps.BaseContracts;

import java.util.List;

public interface ShopContracts {

  int TYPE_DIAMOND = 1;
  int TYPE_COIN = 2;
  int TYPE_SPECIAL = 3;
  int TYPE_AD_CHEST = 4;

  int PRICE_TYPE_USD = 1;
  int PRICE_TYPE_DIAMOND = 2;
  int PRICE_TYPE_AD = 3;

  int SPECIAL_FLAG_BEST = 1;
  int SPECIAL_FLAG_MOST = 2;

  /**
   * Base row model; type holds one of the TYPE_ constants so the view can tell the subclasses
   * apart.
   */
  class ItemData {
    public final int id;
    public final int type;

    ItemData(int id, int type) {
      this.id = id;
      this.type = type;
    }
  }

  /**
   * Ad chest row whose type is always TYPE_AD_CHEST; itemIds and itemCounts are parallel arrays,
   * and entry i gives the id and amount of the i-th reward.
   */
  class DailyAdItemData extends ItemData {
    public final String iconName;
    public final int displayType;

    public final int[] itemIds;
    public final int[] itemCounts;

    DailyAdItemData(ShopDailyAdItem dailyAdItem, int[] itemIds, int[] itemCounts) {
      super(dailyAdItem.getDailyAdId(), TYPE_AD_CHEST);
      this.iconName = dailyAdItem.getIconName();
      this.displayType = dailyAdItem.getDisplayType();
      this.itemIds = itemIds;
      this.itemCounts = itemCounts;
    }
  }

  class ShopItemData extends ItemData {
    public final String shopIcon;
    public final int rewardCount;
    public final boolean oneTimeOffer;
    public final int offerOriginalCount;
    public final int specialFlag;
    public final int priceType;
    public final float price;
    public final int rewardProp;

    ShopItemData(ShopItem shopItem, boolean oneTimeOffer, int specialFlag, int rewardProp,
        int offerOriginalCount, int oneTimeOfferCount, int shopItemType) {
      super(shopItem.getId(), shopItemType);
      this.shopIcon = shopItem.getIconName();
      this.rewardProp = rewardProp;
      // The one-time amount is shown while the offer is live, otherwise the regular amount;
      // offerOriginalCount keeps the regular amount either way, e.g. 200 shown with 100 kept.
      this.rewardCount = (oneTimeOffer ? oneTimeOfferCount : offerOriginalCount);
      this.oneTimeOffer = oneTimeOffer;
      this.offerOriginalCount = offerOriginalCount;
      this.specialFlag = specialFlag;
      this.priceType = shopItem.getSpendType();
      this.price = shopItem.getPrice();
    }
  }

  /**
   * One shop section: type is the section's TYPE_ constant and itemList holds its rows in
   * configuration order.
   */
  class ShopItemsTypeData {
    public final int type;
    public final List<ItemData> itemList;

    ShopItemsTypeData(int type, List<ItemData> itemList) {
      this.type = type;
      this.itemList = itemList;
    }
  }

  interface View extends BaseContracts.BaseView<Presenter> {

    /**
     * timeLeftSecond is in whole seconds; the presenter passes 0 when the chest is neither cooling
     * down nor full for the day.
     */
    void setAdChestButtonState(int dailyAdId, boolean enable, boolean isCD, long timeLeftSecond);

    void setAdChestRedDotState(int dailyAdId, boolean isNew);

    void setShopItems(
        List<ShopItemsTypeData> shopItemTypeDataList);

    void startPurchaseFlow(int itemId);

    void updateScreen();

    void showVideoAd(PendingAction returnAction);

    void showRewardDialog(int itemId, int count);

    void showRewardDialog(int[] itemIds, int[] itemCounts);

    void showBuyDiamondDialog(int needDiamond);

    void setRechargePendingActionHandled();
  }

  interface Presenter extends BaseContracts.BasePresenter {

    void start();

    void onScreenUpdated();

    void onAdChestClicked(int dailyAdId);

    void onBuyButtonClicked(int itemId);

    void act(float deltaTime);

    void handleVideoPendingAction(PendingAction returnAction);

    void handleVideoSkippedAction(PendingAction pendingAction);

    void handleRechargePendingAction(int itemId, IntIntMap rewards);
  }
}
