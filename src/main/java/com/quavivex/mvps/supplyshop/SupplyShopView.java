/*
 * Renders the supply shop inside a prebuilt scene2d group and forwards input to the presenter. The
 * constructor takes the "item" actor as a template, removes it, and clones it into a 3x3 grid in a
 * layered group placed where the template was. It then looks up labels and buttons by name and
 * fits the bottom area to the screen height. The host must call setPresenter before act, start or
 * any click, and it passes frame ticks and ad results here; ad outcomes reach the presenter only
 * when tagged with PendingAction.resetSkin. The video ad, dialogs and screen redraws go through
 * the Adapter.
 */
package com.quavivex.mvps.supplyshop;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.managers.SupplyShopManager;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.LayeredGroup;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.TimeStringUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

import java.util.Locale;

public class SupplyShopView implements SupplyShopContracts.View {
    /**
     * Slot count of the 3x3 grid; setItems drops any items beyond this.
     */
    private static final int MAX_ITEM = 9;

    private static final String PURCHASED_ITEM_BG = "item_bg_big_gray";
    /**
     * Slot backgrounds indexed by item rarity 0 to 5; any other rarity, such as 6 or -1, falls
     * back to the first entry.
     */
    private static final String[] ITEM_BGS = {
            "item_bg_big_darkblue",
            "item_bg_big_green",
            "item_bg_big_blue",
            "item_bg_big_purple",
            "item_bg_big_yellow",
            "item_bg_big_brown"
    };
    private final Scene2DCloner scene2dCloner;
    private final Group group;
    private final LayeredGroup itemGroup;
    private final Group itemTemplate;
    /**
     * Column and row spacing, measured as offsets from the template to two placeholder actors in
     * the layout.
     */
    private final float xDist;
    private final float yDist;

    private Label remainingLabel;
    private AdRefreshButton adRefreshButton;
    private Group diamondRefreshButton;
    private Label diamondResetLabel;
    private SupplyShopContracts.Presenter presenter;

    /**
     * How far the adjusted screen height exceeds the base height (negative when shorter), and the
     * bottom group's height before layout.
     */
    private float tmpHeightModification;
    private float tmpInitBottomGroupHeight;
    private final Adapter adapter;
    private Item[] items;

    SupplyShopView(Group group, Adapter adapter) {
        this.group = group;
        this.adapter = adapter;
        this.scene2dCloner = new Scene2DCloner(true);
        itemGroup = new LayeredGroup();

        this.itemTemplate = group.findActor("item");
        // The layered group goes right after the template in the same parent, so the clones keep
        // the template's draw order. The template's own position is still read after it is
        // removed.
        itemTemplate.getParent().addActorAfter(itemTemplate, itemGroup);
        itemTemplate.remove();

        adRefreshButton = new AdRefreshButton(group.findActor("btn_ad_refresh"));
        Actor rightPlaceholder = group.findActor("item_right_placeholder");
        Actor bottomPlaceholder = group.findActor("item_bottom_placeholder");
        this.xDist = rightPlaceholder.getX() - this.itemTemplate.getX();
        this.yDist = bottomPlaceholder.getY() - this.itemTemplate.getY();

        // createItems uses xDist and yDist, so it must run after they are computed.
        items = createItems();
        findActors(group);
        setupListeners();

        layout();
    }

    private void layout() {
        Actor top = this.group.findActor("top");
        Group bottomGroup = this.group.findActor("bottom_group");

        tmpInitBottomGroupHeight = bottomGroup.getHeight();
        // Shorter screens shrink the bottom group uniformly. If the screen is 100 shorter and the
        // group is 500 high, the scale is 400/500 = 0.8. Taller screens grow its height instead,
        // and the top actor shifts by the same amount either way.
        tmpHeightModification = Configuration.adjustScreenHeight - Constant.BASE_HEIGHT;
        top.setY(Configuration.adjustScreenHeight - Constant.BASE_HEIGHT);
        if (tmpHeightModification <= 0) {
            bottomGroup.setScale((tmpInitBottomGroupHeight + tmpHeightModification) / tmpInitBottomGroupHeight);
        } else {
            bottomGroup.setHeight(tmpInitBottomGroupHeight + tmpHeightModification);
            Actor item_area = bottomGroup.findActor("item_area");
            // The item area sits at 70% of the spare height and the buttons at half of that.
            // Bottom height 600 and item area 400 give item area y 140 and button group y 70.
            item_area.setY((bottomGroup.getHeight() - item_area.getHeight()) * 0.7f);
            bottomGroup.findActor("btn_group").setY(item_area.getY() / 2);
        }
    }

    private void findActors(Group group) {
        remainingLabel = group.findActor("reset_label");
        diamondRefreshButton = group.findActor("btn_diamond_refresh");
        diamondResetLabel = diamondRefreshButton.findActor("diamond_count");
    }

    private void setupListeners() {
        adRefreshButton.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onVideoRefreshClicked();
            }
        });

        diamondRefreshButton.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onDiamondRefreshClicked();
            }
        });
    }

    private Item[] createItems() {
        Item[] items = new Item[MAX_ITEM];
        for (int i = 0 ; i < MAX_ITEM ; i++){
            Group instance = (Group)scene2dCloner.cloneActor(itemTemplate);
            itemGroup.addActor(instance);

            // Slots fill row by row, so index 5 lands in column 2, row 1; each row is offset by
            // yDist toward the bottom placeholder.
            int x = i%3;
            int y = i/3;
            instance.setPosition(itemTemplate.getX() + xDist * x, itemTemplate.getY() + yDist * y);
            items[i] = new Item(instance, i);
        }
        return items;
    }

    @Override
    public void setItems(SupplyShopManager.Item[] items) {
        for (int i = 0 ; i < items.length ; i++){
            // Extra items are ignored; if fewer items arrive, the remaining slots keep their
            // previous content.
            if (i >= this.items.length) return;

            this.items[i].setItem(items[i]);
        }
    }

    @Override
    public void setRemainingCD(long remainingTime) {
        // Milliseconds are truncated to whole seconds and hours do not wrap, so 90,061,000 ms
        // shows 25:01:01.
        long timeInSecond = remainingTime / 1000;
        int seconds = (int)(timeInSecond % 60);
        int minutes = (int)(timeInSecond /60 % 60);
        int hours = (int)(timeInSecond /3600);
        remainingLabel.setText(String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds));
    }

    @Override
    public void setAdCountState(boolean enabled, int today_ad_refresh_times, int currentDailyRefreshMaxCount) {
        adRefreshButton.setCountAd(enabled, today_ad_refresh_times, currentDailyRefreshMaxCount);
    }

    @Override
    public void setAdCDState(boolean enabled, boolean showCountdown, long remainingSeconds) {
        adRefreshButton.setCoolDownAd(enabled, showCountdown, remainingSeconds);
    }

    @Override
    public void showVideoAd() {
        // onVideoAdFinished and onVideoAdSkipped match this resetSkin tag to route the outcome
        // back to the presenter.
        adapter.showVideoAd(PendingAction.resetSkin);
    }

    @Override
    public void showItemBrought(int itemId, int itemNum, int rarity) {
        adapter.showSupplyItemBroughtDialog(itemId, itemNum, rarity);
    }

    @Override
    public void showBuyItemsDialog(int consumeItemId, int consumeItemNum) {
        adapter.showBuyItemDialog(consumeItemId, consumeItemNum);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void setDiamondRefreshCost(int refreshDiamondCost) {
        diamondResetLabel.setText(Integer.toString(refreshDiamondCost));
    }

    @Override
    public void setPresenter(SupplyShopContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Requires setPresenter first, since the tick goes straight to the presenter.
     */
    public void act(float delta) {
        this.presenter.act(delta);
    }

    public void onVideoAdFinished(PendingAction pendingAction) {
        // Ad results tagged with any other action are ignored here.
        if (pendingAction == PendingAction.resetSkin) {
            presenter.onVideoAdWatched();
        }
    }

    public void onVideoAdSkipped(PendingAction pendingAction) {
        if (pendingAction == PendingAction.resetSkin) {
            presenter.onVideoAdSkipped();
        }
    }

    public void start() {
        presenter.start();
    }

    private static class AdRefreshButton {
        private final Group group;
        private final Group countAdGroup;
        private final Group cdAdGroup;
        private final Label adCountLabel;
        private final Label countdownLabel;
        private final Actor cdAdIcon;
        private final Actor cdAdReset;
        private final Actor bg;
        private final Actor disabledBg;

        /**
         * Last countdown value written to the label. Starting at -1 makes the first setCoolDownAd
         * call set the text; later calls rewrite it only when the seconds change.
         */
        private long seconds;

        {
            seconds = -1;
        }

        AdRefreshButton(Group group) {
            this.group = group;
            group.setTouchable(Touchable.enabled);
            countAdGroup = this.group.findActor("count_ad_group");
            cdAdGroup = this.group.findActor("cd_ad_group");
            adCountLabel = countAdGroup.findActor("ad_count");
            countdownLabel = cdAdGroup.findActor("countdown");
            cdAdIcon = cdAdGroup.findActor("ad_icon");
            cdAdReset = cdAdGroup.findActor("reset_label");
            bg = this.group.findActor("bg");
            disabledBg = this.group.findActor("disabled_bg");
        }

        /**
         * Count mode shows "used/max" text and swaps to the disabled background. The whole button
         * stops taking touches when disabled.
         */
        public void setCountAd(boolean enabled, int today_ad_refresh_times, int currentDailyRefreshMaxCount) {
            countAdGroup.setVisible(true);
            cdAdGroup.setVisible(false);
            adCountLabel.setText(today_ad_refresh_times + "/" + currentDailyRefreshMaxCount);
            bg.setVisible(enabled);
            disabledBg.setVisible(!enabled);
            group.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        }

        /**
         * Cooldown mode: while counting down, the countdown label replaces the ad icon and reset
         * label; otherwise the icon and label show and the countdown is hidden.
         */
        public void setCoolDownAd(boolean enabled, boolean showCountdown, long remainingSeconds) {
            countAdGroup.setVisible(false);
            cdAdGroup.setVisible(true);
            group.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
            cdAdReset.setVisible(!showCountdown);
            cdAdIcon.setVisible(!showCountdown);
            countdownLabel.setVisible(showCountdown);
            bg.setVisible(enabled);
            disabledBg.setVisible(!enabled);
            // Rewriting only on change avoids formatting a new string every frame while the value
            // is unchanged.
            if (remainingSeconds != seconds) {
                seconds = remainingSeconds;
                countdownLabel.setText(TimeStringUtils.getTimeString(remainingSeconds, false));
            }
        }

        public void addListener(EventListener listener) {
            group.addListener(listener);
        }
    }

    public interface Adapter {
        void showVideoAd(PendingAction pendingAction);

        void showSupplyItemBroughtDialog(int itemId, int itemNum, int rarity);

        void showBuyItemDialog(int consumeItemId, int consumeItemNum);

        void updateScreen();
    }

    /**
     * One grid slot bound to its index. Its purchase button reports that index to the presenter,
     * and setItem redraws every part of the slot from a manager item.
     */
    private class Item {
        private final int id;
        private final Image bg;
        private final Image icon;
        private final Label count;
        private final Image priceIcon;
        private final Label priceLabel;
        private final Actor outOfStock;
        private final float priceIconLabelDist;
        private final Actor purchaseButton;
        private final float NORMAL_ICON_SCALE = 1.0f;
        private final float PIECE_ICON_SCALE = 1.11f;

        Item(Group group, int id) {
            // childrenOnly keeps the slot's own area from taking touches while its purchase button
            // still receives them.
            group.setTouchable(Touchable.childrenOnly);
            this.id = id;
            bg = group.findActor("item_icon_bg");
            icon = group.findActor("item_icon");
            count = group.findActor("item_count");
            priceIcon = group.findActor("item_price_icon");
            priceLabel = group.findActor("item_price_font");
            outOfStock = group.findActor("out_of_stock_label");
            // Layout gap from the price icon's center to the price label's left edge; recentering
            // keeps this gap.
            priceIconLabelDist = priceLabel.getX() - priceIcon.getX(Align.center);
            purchaseButton = CocosUtil.findActor(group, "item_purchase", Touchable.enabled);
            purchaseButton.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onPurchaseClicked();
                }
            });
        }

        protected void onPurchaseClicked() {
            presenter.onItemPurchaseClicked(id);
        }

        public void setItem(SupplyShopManager.Item item) {
            setupBackground(item);
            setupItemIcon(item);
            setupItemCount(item);
            setupConsumes(item);
            setupPurchased(item);
            // Must run after setupConsumes, because it measures the new price text's preferred
            // width.
            centerPriceButtonContent();
        }

        /**
         * Centers icon and label inside the purchase button; the content width counts half the
         * icon, the gap and the label's preferred width. With button 200, icon 40, gap 10 and
         * label 60, the content is 90, so the icon's x is 55 and the label's x is 85.
         */
        private void centerPriceButtonContent() {
            // Calculate positions first
            float priceIconWidth = priceIcon.getWidth() / 2f + priceIconLabelDist + priceLabel.getPrefWidth();
            float diff = purchaseButton.getWidth() - priceIconWidth;
            float priceIconX = diff / 2f;

            priceIcon.setX(priceIconX);
            priceLabel.setX(priceIconX + priceIcon.getWidth() / 2f + priceIconLabelDist);

        }

        private void setupPurchased(SupplyShopManager.Item item) {
            purchaseButton.setVisible(!item.purchased);
            outOfStock.setVisible(item.purchased);
            count.setVisible(!item.purchased);
            // Purchased items dim their icon to half brightness at full alpha, alongside the
            // out-of-stock label.
            float value = item.purchased ? 0.5f : 1f;
            icon.setColor(value, value, value, 1f);
        }

        private void setupConsumes(SupplyShopManager.Item item) {
            priceLabel.setText(ZGame.instance.formatString(item.consumeItemNum));
            String icon_address = Assets.instance.itemBeans.get(item.consumeItemId).getIcon_address(false);
            TextureAtlas.AtlasRegion icon_4 = Assets.instance.ui.findRegion(icon_address);
            ZGame.instance.changeDrawable(priceIcon, icon_4);
        }

        protected void setupItemCount(SupplyShopManager.Item item) {
            // Counts use US digit grouping, so 12500 shows as 12,500.
            count.setText(String.format(Locale.US, "%,d", item.itemNum));
        }

        protected void setupItemIcon(SupplyShopManager.Item item) {
            String icon_address = Assets.instance.itemBeans.get(item.itemId).getIcon_address(true);
            TextureAtlas.AtlasRegion icon_4 = Assets.instance.ui.findRegion(icon_address);
            // If no region is found, the previous icon and scale stay in place.
            if (icon_4 != null) {
                ZGame.instance.changeDrawable(this.icon, icon_4);
                this.icon.setOrigin(Align.center);
                this.icon.setScale(NORMAL_ICON_SCALE);
            }
        }

        protected void setupBackground(SupplyShopManager.Item item) {
            if (item.purchased) {
                TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(PURCHASED_ITEM_BG);
                // A bought slot always shows the gray background, whatever its rarity.
                bg.setDrawable(new TextureRegionDrawable(region));
            } else {
                int index = 0;
                if (item.rarity >= ITEM_BGS.length || item.rarity < 0){
                    index = 0;
                } else {
                    index = item.rarity;
                }
                TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(ITEM_BGS[index]);
                bg.setDrawable(new TextureRegionDrawable(region));
            }
        }

    }
}
