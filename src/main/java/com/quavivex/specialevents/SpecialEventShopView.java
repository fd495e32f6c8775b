/*
 * Builds and runs a special-event shop screen on top of an existing actor tree. The constructor
 * adds a full-screen background and fits the "top" actor to the screen height. It then loads three
 * shop beans by fixed id and binds each one to an "item_N" child group. A buy click logs the slot
 * and passes the shop id to the Adapter. handleRechargePendingAction asks the Adapter for the
 * obtained-item dialog with ShopBroughtAdapter as its listener, and that listener feeds the
 * progress group and flies the reward icon to it.
 */
package com.quavivex.specialevents;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.dialogs.ItemObtainedDialog;
import com.quavivex.loader.beans.SpecialEventShopBean;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.SpecialEventManager;
import com.quavivex.ui.ItemFlyGroupV2;
import com.quavivex.utils.CenterLayouter;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class SpecialEventShopView implements SpecialEventProgressGroup.Adapter {

  public interface Adapter {
    void  startPurchaseFlow(int shopId);

    SkeletonData getAnimationSkeletonData();

    void showShopBroughtDialog(int itemId, int itemCount, ItemObtainedDialog.Listener shopBroughtAdapter);

    void backToEventView();

    void showItemFlyAnimation(int itemId, int itemCount, float startX, float startY, Actor icon, ItemFlyGroupV2.Updater progressUpdater, Vector2 tmp);
  }

  /**
   * One dialog listener is shared by every purchase. It works through the outer view's
   * progressGroup, tmp and adapter, so it depends on the constructor having set them.
   */
  private class ShopBroughtAdapter implements ItemObtainedDialog.Listener {
    @Override
    public void reserveItem(int itemId, int itemCount) {
      // Only the count is forwarded; the item id is not used here.
      progressGroup.reverseCountForUpdater(itemCount);
    }

    @Override
    public void showItemFly(int itemId, int itemCount, float startX, float startY, Actor icon) {
      Actor destActor = progressGroup.getItemFlyDestinationActor();
      // The target is the centre of the destination actor, first in its own local space and then
      // converted in place to stage coordinates. tmp is the view's single scratch vector, so each
      // call overwrites it.
      tmp.set(destActor.getWidth()/2, destActor.getHeight()/2);
      destActor.localToStageCoordinates(tmp);
      adapter.showItemFlyAnimation(itemId, itemCount, startX, startY, icon, progressGroup.newUpdater(), tmp);
    }

    @Override
    public void onClose() {

    }
  }

  /**
   * Binds one shop slot. Its group must contain icon, off_group (holding percent), item_count,
   * item_icon, extra_item_count and btn_buy (holding price). If off_group or btn_buy is missing,
   * the nested findActor call throws NullPointerException, and a child of the wrong type fails its
   * cast.
   */
  class Item {

    private final Group group;
    private final Actor icon;
    private final Group offGroup;
    private final Label offPercent;
    private final Label itemCount;
    private final Image itemIcon;
    private final Label extraItemCount;
    private final CenterLayouter centerLayouter;
    private final BaseAnimation aniIcon;
    private final Group btnBuy;
    private final Label price;

    Item(Group group, final int id) {
      this.group = group;
      icon = group.findActor("icon");
      offGroup = (Group) this.group.findActor("off_group");
      offPercent = (Label) offGroup.findActor("percent");
      itemCount = (Label) this.group.findActor("item_count");
      itemIcon = (Image) this.group.findActor("item_icon");
      extraItemCount = (Label) this.group.findActor("extra_item_count");
      btnBuy = (Group)this.group.findActor("btn_buy");
      price = (Label) btnBuy.findActor("price");
      centerLayouter = new CenterLayouter(itemIcon, itemCount);

      // id indexes ANI_NAMES, so only 0, 1 or 2 are valid. This needs the outer adapter to be
      // assigned before any Item is built.
      aniIcon = new BaseAnimation(adapter.getAnimationSkeletonData());
      ZGame.instance.changeToAnimation(icon, aniIcon, ANI_NAMES[id], 1);
      btnBuy.setTouchable(Touchable.enabled);
      btnBuy.addListener(new SoundButtonListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
          // id is the 0-based slot index, not the shop id; onItemClicked maps it.
          onItemClicked(id);
        }
      });
    }

    public void setItem(SpecialEventShopBean specialEventShopBean) {
      int offType = specialEventShopBean.getOffType();
      // Off type 0 hides the badge. Types 1 to 4 choose a label from OFF_TYPES. A type of 5 or
      // more keeps the badge visible with its earlier text, and a negative type throws
      // ArrayIndexOutOfBoundsException.
      offGroup.setVisible(offType != 0);
      String offTxt = offType < OFF_TYPES.length ? OFF_TYPES[offType] : null;
      if (offTxt != null) {
        offPercent.setText(offTxt);
      }
      ItemRegionUtils.setItemImage(itemIcon, specialEventShopBean.getRewardId(), false);
      int extCount = specialEventShopBean.getExtraRewardCount();
      // The reward count includes the bonus. For example, reward 120 with extra 20 shows the
      // formatted 100 here and "+20" on the extra label, which stays hidden when extra is 0.
      centerLayouter.setLabelText(ZGame.instance.formatString(specialEventShopBean.getRewardCount() - extCount));
      extraItemCount.setVisible(extCount > 0);
      extraItemCount.setText("+" + ZGame.instance.formatString(extCount));
      price.setText("$" + specialEventShopBean.getPrice());
    }

    public Actor getIcon() {
      return aniIcon;
    }
  }

  /**
   * The three arrays are read in parallel by slot: slot i buys SHOP_IDS[i] and plays ANI_NAMES[i].
   * OFF_TYPES is indexed by a bean's offType instead.
   */
  private static final int[] SHOP_IDS = {901, 902, 903};
  private static final String[] ANI_NAMES = {"1", "2", "3"};
  private static final String[] OFF_TYPES = {"", "+10%", "+30%", "+40%", "+50%"};

  private final Group group;
  private final Adapter adapter;
  private final SpecialEventProgressGroup progressGroup;
  private final SpecialEventShopBean[] beans;
  private final Item[] items;

  private final Vector2 tmp = new Vector2();
  private final ShopBroughtAdapter shopBroughtAdapter = new ShopBroughtAdapter();

  private Texture bgTexture;
  private Image bg;

  public SpecialEventShopView(Group group, Adapter adapter) {
    this.group = group;
    createBg();
    Actor top = this.group.findActor("top");
    // Pins the top bar to the top edge. For example, if the adjusted height is 120 more than the
    // base height, its y becomes 120.
    top.setY(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
    // On screens shorter than the base height, the bar is reset to base size and scaled about its
    // top edge.
    if(Configuration.adjustScreenHeight < Constant.BASE_HEIGHT) {
      top.setSize(Constant.BASE_WIDTH, Constant.BASE_HEIGHT);
      top.setOrigin(Align.top);
      ScreenUtils.scaleCenterGroup(top, false);
    }

    this.adapter = adapter;
    progressGroup = new SpecialEventProgressGroup(this, 4, (Group) this.group.findActor("progress_group"));
    beans = new SpecialEventShopBean[SHOP_IDS.length];
    for (int i = 0; i < beans.length; ++i) {
      beans[i] = Assets.instance.specialEventShopBeans.get(SHOP_IDS[i]);
    }

    items = new Item[SHOP_IDS.length];
    for (int i = 0; i < SHOP_IDS.length; ++i) {
      // Actor names are 1-based, so slot 0 binds "item_1". Items are built after this.adapter is
      // set because the Item constructor calls it.
      items[i] = new Item((Group) this.group.findActor("item_" + (i+1)), i);
      items[i].setItem(beans[i]);
    }
  }

  private void createBg() {
    bg = new Image();
    // Index 0 draws the background behind every child already in the layout.
    group.addActorAt(0, bg);
    bg.setDrawable(new TextureRegionDrawable(Assets.instance.hugeUI.findRegion("shop_bg")));
    bg.setSize(Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
  }

  public void show() {
    group.setVisible(true);
    // The manager is notified on every show call; hide does not notify it.
    SpecialEventManager.getInstance().onShopVisited();
  }

  public void hide() {
    group.setVisible(false);
  }

  private void onItemClicked(int id) {
    // Analytics receives the 1-based slot number while the purchase receives the shop id. For
    // example, slot 1 logs 2 and buys 902.
    DDNAManager.getInstance().onUserClickEventShopItem(id + 1);
    adapter.startPurchaseFlow(SHOP_IDS[id]);
  }

  public void handleRechargePendingAction(int itemId) {
    // Only ids in SHOP_IDS open a dialog, and any other id is ignored. The dialog receives the
    // full reward count, bonus included.
    for (int i = 0; i < SHOP_IDS.length; ++i) {
      if (SHOP_IDS[i] == itemId) {
        adapter.showShopBroughtDialog(beans[i].getRewardId(), beans[i].getRewardCount(), shopBroughtAdapter);
        break;
      }
    }
  }

  public void update() {
    progressGroup.update();
  }

  @Override
  public void gotoEventScreen(int index) {
    adapter.backToEventView();
  }
}
