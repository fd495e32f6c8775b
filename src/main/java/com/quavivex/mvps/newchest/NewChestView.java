/*
 * Builds and refreshes a scrollable screen that stacks purchasable packages at the bottom, with a
 * row of three chest slots and a row of three card bag slots above them, all cloned from actors in
 * a parsed scene. A presenter drives the screen through the View methods, and every button click
 * is routed back to that presenter, while dialogs, ads, purchases and fly animations are handed to
 * the Adapter. The constructor loads the templates, and setIsChestAlterLayout builds the chest and
 * card rows. Both must run before setPackageItems, which positions the chest container, and before
 * any chest or card state setter, which index the slot arrays. setPresenter has to come before
 * start, act or any click. Vertical layout grows upward: packages sit from BOTTOM_PADDING, the
 * chest container sits on top of them, and TOP_PADDING is added above it to give the root height.
 */
package com.quavivex.mvps.newchest;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.loader.beans.ItemBean;
import com.quavivex.managers.ChestManager;
import com.quavivex.managers.RewardsManager;
import com.quavivex.utils.CenterLayouter;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.LayeredGroup;
import com.quavivex.utils.RedDotHelper;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.TimeStringUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NewChestView implements NewChestContracts.View {
    /**
     * Values for navExtra; only CHEST_FOCUS_PACKAGE triggers a scroll, and any other value leaves
     * the scroll position unchanged.
     */
    public static final int CHEST_FOCUS_PACKAGE = 1;
    public static final int CHEST_FOCUS_NONE = 0;

    /**
     * Space left above the chest container when the root group height is computed in
     * setPackageItems.
     */
    private static final float TOP_PADDING = 180;
    /**
     * Y of the lowest package; packages stack upward from here.
     */
    private static final float BOTTOM_PADDING = 120;

    /**
     * Callbacks supplied by the hosting screen; the view passes its arguments straight through,
     * except showCardBagOpenDialog, which always receives true for the flag.
     */
    public interface Adapter {
        void updateScreen();

        void setChestRedDot(int chestCount);

        void showChestDetailDialog(int type, boolean alter);

        void showVideoAd(PendingAction pendingAction);

        void showClaimDialog(ChestManager.Result[] result, int type);

        void startPurchaseFlow(int shopId);

        void showCardBagOpenDialog(int type, boolean flag, Array<RewardsManager.Result> result);

        void showCardBagDetailDialog(int type);

        void showBuyDiamondDialog(int diamond);

        void showItemFlyAnimation(int itemId, int count, float x, float y, Actor parent);

        /**
         * Called once from getTemplateItems to load the scene whose named actors serve as clone
         * templates.
         */
        Group parseScene(String s);

        /**
         * Both get-animation methods call this just before showItemFlyAnimation with the same id
         * and count.
         */
        void reserveItemCountForItemFlyAnimation(int id, int count);
    }

    private final Adapter adapter;

    private NewChestContracts.Presenter presenter;
    private final Scene2DCloner cloner;
    private final ScrollPane scrollPane;
    private final Group rootGroup;
    /**
     * US symbols keep the grouping and decimal marks fixed regardless of device locale; for
     * example 1234.5 formats as "1,234.50".
     */
    private final DecimalFormat priceFormatter;

    /**
     * Holds the three chest slots and the three card bag slots; it is recreated by
     * createChestGroup and moved above the packages by setPackageItems.
     */
    private LayeredGroup chestContainer;
    /**
     * Removed from the package template in getTemplateItems, so they are never cloned or drawn;
     * only their X and Y are read as anchors in PackageItem.layout.
     */
    private Actor bigCenterPoint, smallCenterPoint;
    private Actor withGoldBigCenterPoint, withGoldSmallCenterPoint;
    private Actor templateChestGroup;
    private Group templatePackageItemInnerItem, templatePackageItem;
    /**
     * Indexed by the number of slots shown in a package (1 to 6); index 0 is left null because
     * layout clamps the count to at least 1.
     */
    private Vector2[] packageItemInnerItemScales;
    private Vector2 packageItemInnerItemWithGoldScale;

    private Group templateChestItem, templateChestItemAlter;
    private Group templateCardItem, templateCardItemAlter;
    /**
     * Taken from the height of the "alter_height" actor and used instead of the template group's
     * own height when the alter layout is chosen.
     */
    private float templateChestGroupAlterHeight;

    private Array<PackageItem> packageItems;
    private ChestItem[] chestItems;
    private CardBagItem[] cardBagItems;


    /**
     * Templates are read before rootGroup exists. The chest and card rows are not built here;
     * setIsChestAlterLayout creates them later.
     */
    NewChestView(Group stage, Adapter adapter) {
        this.adapter = adapter;
        cloner = new Scene2DCloner(true);

        priceFormatter = new DecimalFormat("#,###.00", new DecimalFormatSymbols(Locale.US));

        getTemplateItems();
        rootGroup = new LayeredGroup();
        scrollPane = new ScrollPane(rootGroup);
        CocosUtil.setFlickScrollTapRectangle(scrollPane, 50f, 20f);
        // The scroll pane covers the whole adjusted screen, and rootGroup scrolls inside it once
        // setPackageItems gives it a height.
        scrollPane.setBounds(0, 0, Configuration.adjustScreenWidth, Configuration.adjustScreenHeight);
        stage.addActor(scrollPane);

        packageItems = new Array<>();
    }

    /**
     * Each call allocates a new container and a new slot array. The three slots are spread so the
     * first touches the left edge and the last the right edge: the gap is (containerWidth - 3 *
     * itemWidth) / 2. For example, with a container 900 wide and items 260 wide, the gap is 60 and
     * x runs 0, 320, 640.
     */
    private void createChestGroup(boolean alter) {
        chestContainer = new LayeredGroup();

        float height = alter ? templateChestGroupAlterHeight : templateChestGroup.getHeight();
        chestContainer.setBounds(templateChestGroup.getX(), 0, templateChestGroup.getWidth(), height);
        rootGroup.addActor(chestContainer);

        // The array index doubles as the chest type, which the click listeners later pass to the
        // presenter.
        chestItems = new ChestItem[3];

        for (int i = 0; i < chestItems.length; i++) {
            chestItems[i] = new ChestItem(i, alter);
            chestItems[i].setChestType(i);
            chestContainer.addActor(chestItems[i].group);
        }

        // Spacing assumes every slot is as wide as the first; all three are cloned from the same
        // template, so they match.
        float chestItemWidth = chestItems[0].group.getWidth();
        float space = (chestContainer.getWidth() - chestItemWidth * 3) / 2;

        float x = 0;
        for (ChestItem chestItem : chestItems) {
            chestItem.group.setX(x);
            x += chestItem.group.getWidth() + space;
        }
    }

    /**
     * Adds into chestContainer, so createChestGroup must already have run. The spacing rule is the
     * same as for chests, and the row Y comes from the card template's own Y inside its scene
     * group.
     */
    private void createCardGroup(boolean alter) {
        cardBagItems = new CardBagItem[3];
        for (int i = 0; i < cardBagItems.length; i++) {
            cardBagItems[i] = new CardBagItem(i, alter);
            cardBagItems[i].setCardType(i);
            chestContainer.addActor(cardBagItems[i].group);
        }

        float chestItemWidth = cardBagItems[0].group.getWidth();
        float space = (chestContainer.getWidth() - chestItemWidth * 3) / 2;

        // Using the template's Y keeps the card row where the scene places it relative to the
        // chest row.
        float chestTopCardY = (alter ? templateCardItemAlter : this.templateCardItem).getY();
        float x = 0;
        for (CardBagItem cardBagItem : cardBagItems) {
            cardBagItem.group.setPosition(x, chestTopCardY);
            x += cardBagItem.group.getWidth() + space;
        }
    }

    /**
     * Looks up each template by actor name. Inner item and center point actors are detached so
     * that clones of the package template come out without them; the detached actors are kept as
     * the inner item template and as layout anchors.
     */
    private void getTemplateItems() {
        Group root = adapter.parseScene("cocos/group/newChestGroup.json");

        templatePackageItem = root.findActor("package_item");
        templatePackageItemInnerItem = templatePackageItem.findActor("item");
        templatePackageItemInnerItem.remove();

        templateChestItem = root.findActor("chest_item");
        templateChestGroup = root.findActor("chest_item_group");
        templateChestItemAlter = root.findActor("chest_item_alter");
        templateCardItem = root.findActor("cardbag_item");
        templateCardItemAlter = root.findActor("cardbag_item_alter");
        templateChestGroupAlterHeight = root.findActor("alter_height").getHeight();

        withGoldBigCenterPoint = templatePackageItem.findActor("with_gold_big_center_point");
        withGoldSmallCenterPoint = templatePackageItem.findActor("with_gold_small_center_point");
        bigCenterPoint = templatePackageItem.findActor("big_center_point");
        smallCenterPoint = templatePackageItem.findActor("small_center_point");

        withGoldBigCenterPoint.remove();
        withGoldSmallCenterPoint.remove();
        bigCenterPoint.remove();
        smallCenterPoint.remove();

        {
            // Size 7 so an item count can be used directly as the index; scales for counts 3 to 6
            // are read from "scale_3" to "scale_6" marker actors.
            packageItemInnerItemScales = new Vector2[7];

            for (int i = 3; i <= 6; i++) {
                Actor actor = root.findActor("scale_" + i);
                packageItemInnerItemScales[i] = new Vector2(actor.getScaleX(), actor.getScaleY());
            }

            //item count === 1,2
            packageItemInnerItemScales[1] = packageItemInnerItemScales[3];
            // Counts 1 and 2 share the count-3 scale, so small packages do not draw larger icons.
            packageItemInnerItemScales[2] = packageItemInnerItemScales[3];

            // Used instead of the table entry when a package shows gold plus inner items for a
            // total of exactly four slots.
            Actor actor = root.findActor("scale_4_with_gold");
            packageItemInnerItemWithGoldScale = new Vector2(actor.getScaleX(), actor.getScaleY());
        }
    }

    @Override
    public void setPresenter(NewChestContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Reuses existing PackageItem objects by position, creates new ones as needed, and detaches
     * the surplus. The infos are read in reverse, so the last info sits lowest and the first sits
     * directly under the chests. Example: two packages 300 tall sit at Y 120 and 420, bottomY
     * reaches 720, the chest container goes to 720, and with a container height of 800 the root
     * becomes 1520 + 180 = 1700.
     */
    @Override
    public void setPackageItems(Array<NewChestContracts.PackageInfo> infos) {
        float bottomY = BOTTOM_PADDING;
        for (int i = 0; i < infos.size; i++) {
            // With i = 0 this reads the last info, so packageItems.get(0) is always the
            // bottom-most package.
            NewChestContracts.PackageInfo info = infos.get(infos.size - i - 1);

            PackageItem packageItem;
            if (i < packageItems.size) {
                packageItem = packageItems.get(i);
            } else {
                packageItem = new PackageItem();
                packageItems.add(packageItem);
                rootGroup.addActor(packageItem.group);
            }

            // Each package starts where the previous one ended, so their heights alone decide the
            // spacing.
            packageItem.group.setY(bottomY);
            bottomY += packageItem.group.getHeight();

            // Style is applied after setItems so that inner items created there with the previous
            // style are restyled too.
            packageItem.setPrice(info.price);
            packageItem.setShopId(info.shopId);
            packageItem.setItems(info.itemIds, info.itemCounts);
            packageItem.setStyle(info.style);
        }

        if (infos.size < packageItems.size) {
            for (int i = infos.size; i < packageItems.size; i++) {
                packageItems.get(i).group.remove();
            }

            // The end index of libGDX Array.removeRange is inclusive, so this removes every index
            // from infos.size to the last.
            packageItems.removeRange(infos.size, packageItems.size - 1);
        }

        // Requires chestContainer from setIsChestAlterLayout; the chest and card rows always sit
        // above the last package.
        chestContainer.setY(bottomY);
        bottomY += chestContainer.getHeight();
        rootGroup.setHeight(bottomY + TOP_PADDING);
        // Marks the pane for re-layout so it picks up the new root height and scroll limits.
        scrollPane.invalidate();
    }

    /**
     * A positive claimable count shows the free open state and the red dot; zero shows the diamond
     * price. type indexes chestItems, so only 0 to 2 are valid.
     */
    @Override
    public void setChestButtonState(int type, int claimableChestCount, int price) {
        boolean hasDiscount = claimableChestCount > 0; // 免费
        chestItems[type].setChestCount(claimableChestCount);
        chestItems[type].setButtonState(hasDiscount, price);
    }

    /**
     * Same rules as the chest state, applied to the card bag slot with index type.
     */
    @Override
    public void setCardBagButtonState(int type, int claimableCardCount, int price) {
        boolean hasDiscount = claimableCardCount > 0;
        cardBagItems[type].setCardCount(claimableCardCount);
        cardBagItems[type].setButtonState(hasDiscount, price);
    }

    @Override
    public void showCardBagOpenDialog(int type, Array<RewardsManager.Result> result) {
        this.adapter.showCardBagOpenDialog(type, true, result);
    }

    @Override
    public void showCardBagDetailDialog(int type) {
        this.adapter.showCardBagDetailDialog(type);
    }

    @Override
    public void setChestWatchButtonState(int chestType, boolean enable, boolean showCountDown, int adsWatched, int maxWatch, long cooldown) {
        chestItems[chestType].setWatchButtonState(enable, showCountDown, adsWatched, maxWatch, cooldown);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void showClaimDialog(ChestManager.Result[] result, int type) {
        adapter.showClaimDialog(result, type);
    }

    @Override
    public void showBuyDiamondDialog(int diamond) {
        adapter.showBuyDiamondDialog(diamond);
    }

    /**
     * The value 1 is libGDX Align.center, so the fly animation starts at the open button's center
     * in its parent's coordinates; the parent is passed along so those coordinates can be
     * interpreted.
     */
    @Override
    public void showGetChestAnimation(int type, int itemId, int count) {
        Actor button = chestItems[type].btnOpen;
        adapter.reserveItemCountForItemFlyAnimation(itemId, count);
        adapter.showItemFlyAnimation(itemId, count, button.getX(1), button.getY(1),
                button.getParent());
    }

    @Override
    public void showGetCardAnimation(int type, int itemId, int count) {
        Actor button = cardBagItems[type].btnOpen;
        adapter.reserveItemCountForItemFlyAnimation(itemId, count);
        adapter.showItemFlyAnimation(itemId, count, button.getX(1), button.getY(1),
                button.getParent());
    }

    @Override
    public void setChestCount(int chestCount) {
        adapter.setChestRedDot(chestCount);
    }

    @Override
    public void startPurchaseFlow(int shopId) {
        adapter.startPurchaseFlow(shopId);
    }

    @Override
    public void showChestDetailDialog(int type, boolean boss) {
        adapter.showChestDetailDialog(type, boss);
    }

    @Override
    public void setIsChestAlterLayout(boolean alter) {
        createChestGroup(alter);
        createCardGroup(alter);
    }

    @Override
    public void showVideoAd(PendingAction pendingAction) {
        adapter.showVideoAd(pendingAction);
    }

    public void screenUpdated() {
        presenter.onScreenUpdated();
    }

    public void start() {
        presenter.start();
    }

    public void handleRechargePendingAction(int type, IntIntMap rewards) {
        presenter.handleRechargePendingAction(type, rewards);
    }

    public void handleVideoPendingAction(PendingAction pendingAction) {
        presenter.onAdWatched(pendingAction);
    }

    public void handleVideoSkippedAction(PendingAction pendingAction) {
        presenter.onAdSkipped(pendingAction);
    }

    public void navExtra(int type) {
        // packageItems.first() is the bottom-most package, the one built from the last info.
        if (type == CHEST_FOCUS_PACKAGE) {
            PackageItem packageItem = packageItems.first();
            if (packageItem != null) {
                // Validate first so getMaxY reflects the current root height. Scroll Y is measured
                // down from the top, while actor Y is measured up, hence maxY plus the visible
                // height minus the top edge.
                scrollPane.validate();
                scrollPane.setScrollY(scrollPane.getMaxY() + scrollPane.getScrollHeight() - packageItem.group.getY(Align.top));
                scrollPane.updateVisualScroll();
            }
        }
    }

    public void act() {
        presenter.act();
    }

    /**
     * One cloned package row with a background, an optional separate gold slot, a row of inner
     * item slots and a buy button. Style starts at 1 until setStyle runs.
     */
    private class PackageItem {
        /**
         * When a package has exactly this many entries, an entry with item id 1 goes to the
         * separate gold slot instead of the inner row.
         */
        public static final int BIG_COIN_ITEM_COUNT = 4;
        private final Group group;
        private final Image bg;
        private final Group goldItem;
        private final Image goldItemBg;
        private final Label goldLabelCount;
        private final Label labelPrice;
        private final Group btnBuy;
        private final Array<PackageItemInnerItem> items;
        private int style;
        private int shopId;

        PackageItem() {
            this.style = 1;
            group = cloner.cloneActor(templatePackageItem);
            items = new Array<>();

            bg = group.findActor("bg");
            goldItem = group.findActor("gold_item");
            goldItemBg = goldItem.findActor("bg");
            goldLabelCount = goldItem.findActor("label_count");
            labelPrice = group.findActor("label_price");

            btnBuy = group.findActor("btn_buy");
            btnBuy.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // shopId is read when the click happens, so a later setShopId on a reused row
                    // takes effect without replacing the listener.
                    presenter.onPackageButtonClicked(shopId);
                }
            });
        }

        public void setPrice(String price) {
            // The price string is shown as given after a "$" sign; priceFormatter is not applied
            // here.
            labelPrice.setText("$" + price);
        }

        public void setStyle(int style) {
            this.style = style;
            // The background changes only when a region for this style exists; otherwise the
            // previous drawable stays.
            TextureAtlas.AtlasRegion atlasRegion = Assets.instance.ui.findRegion("new_chest_group_package_" + style);
            if (atlasRegion != null) {
                bg.setDrawable(new TextureRegionDrawable(atlasRegion));
            }

            for (PackageItemInnerItem item : items) {
                item.setStyle(style);
            }

            // The gold slot background uses the same per-style region as the inner item
            // backgrounds.
            atlasRegion = Assets.instance.ui.findRegion("new_chest_group_package_item_bg_" + style);
            goldItemBg.setDrawable(new TextureRegionDrawable(atlasRegion));
        }

        /**
         * Walks the entries in order. Item id 1 in a four-entry list fills the gold label; every
         * other entry takes the next inner slot, reused by position or newly cloned. Example: ids
         * {1, 5, 7, 9} give gold plus three inner slots with showIcon false; ids {1, 5} give two
         * inner slots with showIcon true, so id 1 draws the coin icon.
         */
        public void setItems(int[] itemIds, int[] itemCounts) {
            int itemCount = 0;
            boolean hasGold = false;
            for (int i = 0; i < itemIds.length; i++) {
                int itemId = itemIds[i];
                int itemIdCount = itemCounts[i];

                if (itemId == 1 && itemIds.length == BIG_COIN_ITEM_COUNT) {
                    // The label reads the multiplication sign followed by the formatted count.
                    goldLabelCount.setText("\u00d7" + ZGame.instance.formatString(itemIdCount));
                    hasGold = true;
                } else {
                    PackageItemInnerItem item;
                    if (items.size <= itemCount) {
                        item = new PackageItemInnerItem();
                        // A new slot takes the row's current style, because setStyle only restyles
                        // slots that already exist.
                        item.setStyle(style);
                        group.addActor(item.group);
                        items.add(item);
                    } else {
                        item = items.get(itemCount);
                    }

                    itemCount++;
                    // showIcon is true only for packages with fewer than four entries.
                    item.setItem(itemId, itemIdCount, itemIds.length < BIG_COIN_ITEM_COUNT);
                }
            }

            // Surplus slots from an earlier, larger item list are detached, and the Array end
            // index is inclusive.
            if (itemCount < items.size) {
                for (int i = itemCount; i < items.size; i++) {
                    items.get(i).group.remove();
                }

                items.removeRange(itemCount, items.size - 1);
            }

            layout(hasGold);
        }

        /**
         * Counts the visible slots, including gold, picks a scale, then centers the inner row on
         * an anchor point. The first center is anchorX - totalWidth / 2 + firstWidth / 2. Example:
         * three items 100 wide at scale 1 with anchor X 500 give a width of 300 and centers at
         * 400, 500 and 600.
         */
        private void layout(boolean hasGold) {
            goldItem.setVisible(hasGold);


            // With no inner slots only the gold visibility changes; the early return also keeps
            // items.first() from being called on an empty array.
            if (items.size == 0) {
                return;
            }

            int count = items.size;
            if (hasGold) {
                count++;
            }

            // Clamps to the range 1 to 6, so seven or more slots reuse the count-6 scale.
            count = MathUtils.clamp(count, 1, packageItemInnerItemScales.length - 1);

            Vector2 scale;
            // Gold plus three inner slots uses the dedicated with-gold scale instead of scale_4.
            if (hasGold && count == BIG_COIN_ITEM_COUNT) {
                scale = packageItemInnerItemWithGoldScale;
            } else {
                scale = packageItemInnerItemScales[count];
            }

            float width = 0;
            for (PackageItemInnerItem item : items) {
                item.group.setScale(scale.x, scale.y);
                width += item.group.getWidth() * scale.x;
            }

            Actor align;
            if (hasGold) {
                // Up to three slots center on the big point; four or more use the small point,
                // with gold and no-gold variants.
                align = count <= 3 ? withGoldBigCenterPoint : withGoldSmallCenterPoint;
            } else {
                align = count <= 3 ? bigCenterPoint : smallCenterPoint;
            }

            float x = align.getX();
            x = x - width / 2 + items.first().group.getWidth() * scale.x / 2;
            for (int i = 0; i < items.size; i++) {
                PackageItemInnerItem item = items.get(i);
                item.group.setPosition(x, align.getY(), Align.center);
                // Each slot is placed by its center, so stepping by a full scaled width keeps
                // neighbours edge to edge.
                x += item.group.getWidth() * scale.x;
            }
        }

        public void setShopId(int shopId) {
            this.shopId = shopId;
        }
    }

    /**
     * One cloned slot inside a package, showing an icon and either a count or an unlock label.
     */
    private class PackageItemInnerItem {
        /**
         * Icon scales: piece items are drawn at 1, and other items at 1.19.
         */
        private static final float NORMAL_ICON_SCALE = 1.19f;
        private static final float PIECE_ICON_SCALE = 1f;
        private final Group group;
        private final Image bg;
        private final Image itemIcon;
        private final Label labelCount;
        private final Actor labelUnlock;

        PackageItemInnerItem() {
            group = cloner.cloneActor(templatePackageItemInnerItem);
            bg = group.findActor("bg");
            itemIcon = group.findActor("item_icon");
            labelCount = group.findActor("label_count");
            labelUnlock = group.findActor("label_unlock");
        }

        public void setStyle(int style) {
            TextureAtlas.AtlasRegion atlasRegion = Assets.instance.ui.findRegion("new_chest_group_package_item_bg_" + style);
            if (atlasRegion != null) {
                bg.setDrawable(new TextureRegionDrawable(atlasRegion));
            }
        }

        /**
         * With showIcon set, item id 1 uses the coin region at scale 0.8, centered at Y 65; every
         * other item uses its bean icon centered at Y 77. Items of bean type 2 show the unlock
         * label instead of a count.
         */
        public void setItem(int itemId, int count, boolean showIcon) {
            ItemBean itemBean = Assets.instance.itemBeans.get(itemId);

            TextureAtlas.AtlasRegion atlasRegion;
            if (showIcon && itemId == 1) {
                atlasRegion = Assets.instance.ui.findRegion("shop_coin3");
                itemIcon.setScale(0.8f);
                itemIcon.setY(65, Align.center);
            } else {
                String iconAddress = itemBean.getIcon_address(true);
                atlasRegion = Assets.instance.ui.findRegion(iconAddress);
                itemIcon.setScale(Constant.isPieceItem(itemId) ? PIECE_ICON_SCALE : NORMAL_ICON_SCALE);
                itemIcon.setY(77, Align.center);
            }

            if (atlasRegion != null) {
                ZGame.instance.changeDrawable(itemIcon, atlasRegion);
                // The origin is centered so the scale set above is applied around the icon's
                // middle. This happens only when a region was found.
                itemIcon.setOrigin(Align.center);
            }

            if (itemBean.getType() == 2) {
                labelUnlock.setVisible(true);
                labelCount.setVisible(false);
            } else {
                String format = "\u00d7" + ZGame.instance.formatString(count);
                labelCount.setText(format);
                // Text longer than seven characters, counting the multiplication sign, is shrunk
                // to 0.7 so that it fits the slot.
                labelCount.setFontScale(format.length() > 7 ? 0.7f : 1f);
                labelUnlock.setVisible(false);
                labelCount.setVisible(true);
            }
        }
    }

    /**
     * A card bag slot laid out like a chest slot but without a watch button or animation. The type
     * is fixed when the slot is built and is passed back on clicks.
     */
    private class CardBagItem {
        private final Group group;
        private final Image bg;
        private final Group chestIcon;
        private final Label title;
        private final Image icon;
        private final Group btnOpen;
        private final Actor btnBgOpen;
        private final Actor btnBgBuy;
        private final Actor btnLabelOpen;
        private final Actor btnDiamondIcon;
        private final Label btnLabelDiamondCount;
        private final CenterLayouter centerLayouter;
        private final LayeredGroup redDot;
        private final boolean alter;

        /**
         * The alter flag picks the taller template; the rest of the setup matches ChestItem.
         */
        CardBagItem(int type, boolean alter) {
            this.alter = alter;
            group = cloner.cloneActor(alter ? templateCardItemAlter : templateCardItem);
            bg = group.findActor("bg");
            chestIcon = group.findActor("cardbagIcon");
            Actor chestIconIcon = chestIcon.findActor("icon");

            title = group.findActor("title");
            icon = group.findActor("icon");
            btnOpen = group.findActor("btn_open");
            btnBgOpen = group.findActor("open_bg");
            btnBgBuy = group.findActor("buy_bg");

            btnLabelOpen = btnOpen.findActor("label_open");
            btnDiamondIcon = btnOpen.findActor("diamond_icon");
            btnLabelDiamondCount = btnOpen.findActor("label_diamond_count");
            centerLayouter = new CenterLayouter(btnDiamondIcon, btnLabelDiamondCount);

            redDot = group.findActor("red_dot");
            RedDotHelper.setupRedDotAnimation(redDot);
            redDot.findActor("red_dot_bg").setUserObject(3);
            redDot.findActor("red_dot_text").setUserObject(5);
            redDot.refreshLayerIds();

            btnOpen.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onCardBagButtonClicked(type);
                }
            });

            // Only the inner icon receives touches; the icon container itself is never hit, so
            // taps outside the inner icon do not open details.
            chestIcon.setTouchable(Touchable.childrenOnly);
            chestIconIcon.setTouchable(Touchable.enabled);
            chestIconIcon.addListener(new SoundButtonListener(chestIcon) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onCardBagIconClicked(type);
                }
            });
        }

        /**
         * The free state shows the open background and label; otherwise the buy background,
         * diamond icon and price show. The price text is updated in both cases.
         */
        public void setButtonState(boolean hasDiscount, int diamond) {
            btnBgOpen.setVisible(hasDiscount);
            btnBgBuy.setVisible(!hasDiscount);
            btnLabelDiamondCount.setVisible(!hasDiscount);
            btnDiamondIcon.setVisible(!hasDiscount);
            btnLabelOpen.setVisible(hasDiscount);

            centerLayouter.setLabelText(ZGame.instance.formatString(diamond));
        }

        /**
         * Any unknown type falls through to the type 0 look. Types 1 and 2 share the background
         * and title and differ only in icon. Icons come from the bigUI atlas, and backgrounds from
         * ui.
         */
        public void setCardType(int type) {
            String iconImage;
            String bgImage;
            String titleName;
            switch (type) {
                default:
                case 0:
                    bgImage = "new_shop_cardBag_bg_common";
                    titleName = "DRONE";
                    iconImage = "new_shop_cardBag_icon_common";
                    break;
                case 1:
                    bgImage = "new_shop_cardBag_bg_rare";
                    titleName = "SHIP";
                    iconImage = "new_shop_cardBag_icon_rare";
                    break;
                case 2:
                    bgImage = "new_shop_cardBag_bg_rare";
                    titleName = "SHIP";
                    iconImage = "new_shop_cardBag_icon_legend";
                    break;
            }

            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(bgImage);
            if (region != null) {
                ZGame.instance.changeDrawable(bg, region);
            }

            title.setText(titleName);

            region = Assets.instance.bigUI.findRegion(iconImage);
            if (region != null) {
                ZGame.instance.changeDrawable(icon, region);
            }
        }

        public void setCardCount(int claimableCardCount) {
            // The red dot is hidden when the count is zero or below.
            redDot.setVisible(claimableCardCount > 0);
            RedDotHelper.setRedDotCount(redDot, claimableCardCount);
        }
    }

    /**
     * Wraps a watch-ad button. It remembers the last cooldown and counts it displayed, so labels
     * are rewritten only when a value changes.
     */
    private static class WatchButton {
        private final Group group;
        private final Actor bg, disabledBg;
        private final Group watchGroup;
        private final Group countDownGroup;
        private final Label adsCount;
        private final Label countDownLabel;
        private int current, max;
        private long targetTime, countDown;

        WatchButton(Group group) {
            this.group = group;
            this.group.setTouchable(Touchable.enabled);
            bg = group.findActor("bg");
            disabledBg = group.findActor("disabled_bg");
            watchGroup = group.findActor("watch_group");
            countDownGroup = group.findActor("count_down_group");
            adsCount = watchGroup.findActor("ads_count");
            countDownLabel = countDownGroup.findActor("count_down");
        }

        /**
         * Touchability follows enable. The countdown and watch groups are mutually exclusive.
         * Because the cached fields start at zero, a first call with cooldown 0, or with counts 0
         * of 0, leaves the label text as it is in the template.
         */
        public void setState(boolean enable, boolean showCountDown, int adsWatched, int maxWatch, long cooldown) {
            group.setTouchable(enable ? Touchable.enabled : Touchable.disabled);

            bg.setVisible(enable);
            disabledBg.setVisible(!enable);
            countDownGroup.setVisible(showCountDown);
            watchGroup.setVisible(!showCountDown);

            if (showCountDown) {
                if (countDown != cooldown) {
                    countDown = cooldown;
                    countDownLabel.setText(TimeStringUtils.getTimeString(cooldown, false));
                }
            } else if (current != adsWatched || max != maxWatch) {
                current = adsWatched;
                max = maxWatch;
                // For example, 2 watched of 5 reads "2 /5".
                adsCount.setText(current + " /" + max);
            }
        }

        public void addListener(EventListener listener) {
            group.addListener(listener);
        }
    }

    /**
     * One chest slot with an open or buy button, an optional watch-ad button, a red dot and,
     * unless Configuration.poor is set, an idle chest animation inside the icon group.
     */
    private class ChestItem {
        private final Group group;
        private final Image bg;
        private final Group chestIcon;
        private final Label title;
        private final Image icon;
        private final Group btnOpen;
        private final Actor btnBgOpen;
        private final Actor btnBgBuy;
        private final Actor btnLabelOpen;
        private final WatchButton watchButton;
        private final Actor btnDiamondIcon;
        private final Label btnLabelDiamondCount;
        private final CenterLayouter centerLayouter;
        private final LayeredGroup redDot;
        private final boolean alter;
        private BaseAnimation chestAni;

        ChestItem(int type, boolean alter) {
            this.alter = alter;
            group = cloner.cloneActor(alter ? templateChestItemAlter : templateChestItem);
            bg = group.findActor("bg");
            chestIcon = group.findActor("chest_icon");
            Actor chestIconIcon = chestIcon.findActor("icon");

            title = group.findActor("title");
            icon = group.findActor("icon");
            btnOpen = group.findActor("btn_open");
            btnBgOpen = group.findActor("open_bg");
            btnBgBuy = group.findActor("buy_bg");
            Group btnWatch = group.findActor("btn_watch");
            // "btn_watch" is optional. Without it watchButton stays null, and setWatchButtonState
            // and the watch listener are skipped.
            watchButton = btnWatch != null ? new WatchButton(btnWatch) : null;

            btnLabelOpen = btnOpen.findActor("label_open");
            btnDiamondIcon = btnOpen.findActor("diamond_icon");
            btnLabelDiamondCount = btnOpen.findActor("label_diamond_count");
            centerLayouter = new CenterLayouter(btnDiamondIcon, btnLabelDiamondCount);

            redDot = group.findActor("red_dot");
            RedDotHelper.setupRedDotAnimation(redDot);
            redDot.findActor("red_dot_bg").setUserObject(3);
            redDot.findActor("red_dot_text").setUserObject(5);
            redDot.refreshLayerIds();

            btnOpen.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onChestButtonClicked(type);
                }
            });

            chestIcon.setTouchable(Touchable.childrenOnly);
            chestIconIcon.setTouchable(Touchable.enabled);
            chestIconIcon.addListener(new SoundButtonListener(chestIcon) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onChestIconClicked(type);
                }
            });

            if (watchButton != null) {
                watchButton.addListener(new SoundButtonListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        presenter.onChestWatchClicked(type);
                    }
                });
            }

            createChestAnimation();
        }

        /**
         * When Configuration.poor is set, chestAni stays null and setChestType skips the
         * animation. Otherwise the skeleton must already be loaded, because AssetManager.get
         * throws for assets that are not loaded.
         */
        private void createChestAnimation() {
            if (Configuration.poor) {
                return;
            }

            SkeletonData data = Assets.instance.assetManager.get("animations/xiangzi.json", SkeletonData.class);
            chestAni = new BaseAnimation(data);
            chestAni.setUserObject(6);
            chestIcon.addActor(chestAni);
        }

        public void setChestCount(int claimableChestCount) {
            redDot.setVisible(claimableChestCount > 0);
            RedDotHelper.setRedDotCount(redDot, claimableChestCount);
        }

        public void setButtonState(boolean hasDiscount, int diamond) {
            btnBgOpen.setVisible(hasDiscount);
            btnBgBuy.setVisible(!hasDiscount);
            btnLabelDiamondCount.setVisible(!hasDiscount);
            btnDiamondIcon.setVisible(!hasDiscount);
            btnLabelOpen.setVisible(hasDiscount);

            centerLayouter.setLabelText(ZGame.instance.formatString(diamond));
        }

        /**
         * The alter flag selects the taller background variants. In the normal layout, type 2 uses
         * the shop diamond background. Unknown types fall back to the type 0 look.
         */
        public void setChestType(int type) {
            String preAni;
            String iconImage;
            String bgImage;
            String titleName;
            switch (type) {
                default:
                case 0:
                    bgImage = alter ? "new_chest_view_bg_taller_blue" : "new_chest_view_bg_blue";
                    titleName = "COMMON";
                    iconImage = "chest_group_rare_chest";
                    preAni = "xiao";
                    break;
                case 1:
                    bgImage = alter ? "new_chest_view_bg_taller_red" : "new_chest_view_bg_red";
                    titleName = "EPIC";
                    iconImage = "chest_group_epic_chest";
                    preAni = "hong_xiao";
                    break;
                case 2:
                    bgImage = alter ? "new_chest_view_bg_taller_purple" : "new_shop_group_diamond_bg_special";
                    titleName = "LEGEND";
                    iconImage = "chest_group_legend_chest";
                    preAni = "jin_xiao";
                    break;
            }

            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(bgImage);
            if (region != null) {
                ZGame.instance.changeDrawable(bg, region);
            }

            title.setText(titleName);

            region = Assets.instance.bigUI.findRegion(iconImage);
            if (region != null) {
                ZGame.instance.changeDrawable(icon, region);
            }

            if (chestAni != null) {
                // Plays the chosen idle animation on track 0 in a loop.
                chestAni.setAnimation(0, preAni, true);
            }
        }

        /**
         * Does nothing for slots without a watch button.
         */
        public void setWatchButtonState(boolean enable, boolean showCountDown, int adsWatched, int maxWatch, long cooldown) {
            if (watchButton != null) {
                watchButton.setState(enable, showCountDown, adsWatched, maxWatch, cooldown);
            }
        }
    }
}
