/*
 * Builds and runs a scrolling scene2d shop. The shop scene is parsed once, and three item
 * templates are kept from it. These are cloned into priced cards, full-width type-3 offers and ad
 * chest rows. setShopItems discards the old content and wraps each item's data in the matching
 * Item class, category by category. ItemLayouter stacks these rows downward with negative y, and
 * finish() shifts them into positive space for the ScrollPane. Clicks and lifecycle calls go to
 * the presenter, and its View callbacks are mostly forwarded to the Adapter, so setPresenter must
 * run before start, act or any click.
 */
package com.quavivex.mvps.shop;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.utils.CenterLayouter;
import com.quavivex.utils.IntObjPair;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.LayeredGroup;
import com.quavivex.utils.NumberFormatUtils;
import com.quavivex.utils.RedDotHelper;
import com.quavivex.utils.Scene2DCloner;
import com.quavivex.utils.TimeStringUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

import java.util.List;
import java.util.Locale;

public class ShopView implements ShopContracts.View {
    /**
     * Cards per row: ItemLayouter closes a row once this many cards are pending, and it also uses
     * this count to centre the row horizontally.
     */
    private static final int SHOP_ITEM_PER_LINE = 3;
    /**
     * Added both to the content height and to every child's final y shift in finish(), so the
     * lowest row ends exactly this far above the content's bottom.
     */
    private static final float BOTTOM_PADDING = 12f;
    /**
     * Only added to the content height, never to child positions, so it becomes empty space above
     * the first row.
     */
    private static final float TOP_PADDING = 14f;
    private final Group group;
    private final ScrollPane scrollPane;
    /**
     * One entry per category, in the order passed to setShopItems: the key is the category type
     * and the value holds the cards created for it. Ad chest rows are never added here, so
     * focusToType finds an empty list for a category that has only chests.
     */
    private final Array<IntObjPair<Array<Item>>> items;
    private final Adapter adapter;
    private Group shopItemTemplate;
    private Actor type3Template;
    private final LayeredGroup content;
    private final ItemLayouter itemLayouter;
    /**
     * Height of a type 1 card, taken from the shop_item template itself.
     */
    private float tallerItemHeight;
    /**
     * Height of every non-type-1 card, read from a placeholder actor in the parsed scene.
     */
    private float shorterItemHeight;
    private final Scene2DCloner scene2dCloner;
    private Actor chestItemTemplate;
    
    /**
     * Common handle used for layout and for focusToType, which reads the first item's group
     * position.
     */
    interface Item {
        Group getGroup();
    }
    
    /**
     * Card for item types 1 and 2, cloned from shopItemTemplate. Child actors are looked up by
     * name, so a renamed node in the scene file makes findActor return null.
     */
    class ShopItem implements Item {
        private final Group group;
        private final Image bg;
        private final Image shopIcon;
        private final Image propIcon;
        private final Image propIconShorter;
        private final Label countLabel;
        private final Label countLabelShorter;
        private final BuyButton btnBuy;
        private final Image specialFlag;
        private final Group offerGroup;
        private final Image offerGroupPriceIcon;
        private final Label offerGroupPriceLabel;
        private final CenterLayouter offerGroupPriceCenterLayouter;
        private final Actor offerGroupDeleteLine;
        private final CenterLayouter propCenterLayouter;
        private final CenterLayouter propCenterSmallerLayouter;
        private final ShopContracts.ShopItemData itemData;
        private boolean shorter;
        private final Drawable mostPopularDrawable;
        private final Drawable bestValueDrawable;
        private BaseAnimation iconAni;
        
        /**
         * iconAni must exist before setItem runs, because setupShopIcon only drives the animation
         * when it is non-null. The click listener reports the id captured here, even if setItem is
         * later called with other data.
         */
        ShopItem(ShopContracts.ShopItemData itemData) {
            this.itemData = itemData;
            group = (Group) scene2dCloner.cloneActor(shopItemTemplate);
            bg = group.findActor("bg");
            specialFlag = group.findActor("special_flag");
            offerGroup = group.findActor("offer_group");
            offerGroupPriceIcon = offerGroup.findActor("icon_original_price");
            offerGroupPriceLabel = offerGroup.findActor("label_original_price");
            offerGroupPriceCenterLayouter = new CenterLayouter(offerGroupPriceIcon, offerGroupPriceLabel);
            offerGroupDeleteLine = offerGroup.findActor("original_price_delete_line");
            shopIcon = group.findActor("shop_icon");
            propIcon = group.findActor("prop_icon");
            countLabel = group.findActor("label_count");
            propIconShorter = group.findActor("prop_icon_smaller");
            countLabelShorter = group.findActor("label_count_smaller");
            propCenterLayouter = new CenterLayouter(propIcon, countLabel);
            propCenterSmallerLayouter = new CenterLayouter(propIconShorter, countLabelShorter);
            btnBuy = new BuyButton(group.findActor("btn_buy"));
            
            // Both flag drawables are built per card, so setupSpecialFlag can swap between them
            // without another atlas lookup.
            mostPopularDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_shop_group_most_popular"));
            bestValueDrawable = new TextureRegionDrawable(Assets.instance.ui.findRegion("new_shop_group_best_value"));
            
            // The button group is made touchable explicitly so its listener receives clicks;
            // SoundButtonListener supplies the click callback.
            btnBuy.group.setTouchable(Touchable.enabled);
            btnBuy.group.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onBuyButtonClicked(ShopItem.this.itemData.id);
                }
            });
            
            createAnimation();
        
            setItem(this.itemData);
        }

        /**
         * In poor mode no skeleton is added and iconAni stays null, so the card shows only the
         * static shopIcon image.
         */
        private void createAnimation() {
            if (Configuration.poor) {
                return;
            }
            Group iconGroup = group.findActor("shop_icon_group");
            // AssetManager.get requires the skeleton data to be loaded already; otherwise it
            // throws instead of returning null.
            iconGroup.addActor(iconAni = new BaseAnimation(Assets.instance.assetManager.get("animations/shop_icons.json", SkeletonData.class)));
            iconAni.setUserObject(9);
            // Copies the static icon's scale so the animation matches the image it overlays.
            iconAni.setScale(shopIcon.getScaleX(), shopIcon.getScaleY());
            iconAni.setY(20);
            // Endless pulse of the whole icon group: it shrinks to 96.3% over 1.33 s and grows
            // back over 1.33 s, a 2.66 s cycle.
            iconGroup.addAction(
                    Actions.repeat(RepeatAction.FOREVER,
                    Actions.sequence(
                            Actions.scaleTo(0.963f, 0.963f, 1.33f, Interpolation.smooth),
                            Actions.scaleTo(1f, 1f, 1.33f, Interpolation.smooth))));
        }

        /**
         * setupBackgroundAndSize must run first, because it sets the shorter flag that
         * setupPropInfo reads to pick which icon/label pair to fill.
         */
        public void setItem(ShopContracts.ShopItemData data) {
            setupBackgroundAndSize(data);
            setupOffer(data);
            setupShopIcon(data);
            setupPropInfo(data);
            setupSpecialFlag(data);
            setupButton(data);
        }

        private void setupButton(ShopContracts.ShopItemData data) {
            btnBuy.setState(data.priceType, data.price);
        }

        /**
         * One-time offers never show a flag. Otherwise 1 shows best value, 2 shows most popular,
         * and any other value hides the flag. The size is set from the drawable so the flag takes
         * the region's own size.
         */
        private void setupSpecialFlag(ShopContracts.ShopItemData data) {
            if (data.oneTimeOffer) {
                specialFlag.setVisible(false);
            } else {
                switch (data.specialFlag) {
                    case 1: {
                        specialFlag.setDrawable(bestValueDrawable);
                        specialFlag.setSize(bestValueDrawable.getMinWidth(), bestValueDrawable.getMinHeight());
                        break;
                    }
                    
                    case 2: {
                        specialFlag.setDrawable(mostPopularDrawable);
                        specialFlag.setSize(mostPopularDrawable.getMinWidth(), mostPopularDrawable.getMinHeight());
                        break;
                    }
                    
                    default: {
                        specialFlag.setVisible(false);
                    }
                }
            }
        }

        /**
         * Type 1 cards fill the large icon and count pair, and all other cards fill the smaller
         * pair. The other pair was hidden earlier by setupBackgroundAndSize.
         */
        private void setupPropInfo(ShopContracts.ShopItemData data) {
            Image propIcon = this.shorter ? this.propIconShorter : this.propIcon;
            CenterLayouter layouter = this.shorter ? this.propCenterSmallerLayouter : this.propCenterLayouter;
        
            ItemRegionUtils.setItemImage(propIcon, data.rewardProp, false);
            layouter.setLabelText(ZGame.instance.formatString(data.rewardCount));
        }

        /**
         * If the atlas has no region with that name, the static icon keeps its previous drawable.
         * The animation is switched, looping on track 0, only when iconAni.checkAnimation accepts
         * the same name.
         */
        private void setupShopIcon(ShopContracts.ShopItemData data) {
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(data.shopIcon);
            if (region != null) {
                ZGame.instance.changeDrawable(shopIcon, region);
                shopIcon.setOrigin(Align.center);
            }
        
            if (iconAni != null) {
                if (iconAni.checkAnimation(data.shopIcon)) {
                    iconAni.setAnimation(0, data.shopIcon, true);
                }
            }
        }

        /**
         * For one-time offers, shows the original reward count with a line across it; other items
         * hide the whole group.
         */
        private void setupOffer(ShopContracts.ShopItemData data) {
            if (!data.oneTimeOffer) {
                offerGroup.setVisible(false);
            } else {
                //show it
                String originalPropIconName = Assets.instance.itemBeans.get(data.rewardProp).getIcon_address(false);
                TextureAtlas.AtlasRegion originalPropIcon = Assets.instance.ui.findRegion(originalPropIconName);
                if (originalPropIcon != null) {
                    ZGame.instance.changeDrawable(offerGroupPriceIcon, originalPropIcon);
                    offerGroupPriceIcon.setOrigin(Align.center);
                }
                // The label text is set before the line is measured, so the width below uses the
                // new count's text.
                offerGroupPriceCenterLayouter.setLabelText(Integer.toString(data.offerOriginalCount));
                // Dividing by the cosine lets a rotated line still span the label horizontally.
                // For example, a 60-wide label with the line at 20° gives 60 / 0.940 ≈ 63.9, and
                // abs keeps the width positive when the cosine is negative.
                offerGroupDeleteLine.setWidth(Math.abs(offerGroupPriceLabel.getPrefWidth() / MathUtils.cosDeg(offerGroupDeleteLine.getRotation())));
                // With the origin centred, the line rotates about its middle instead of its
                // corner.
                offerGroupDeleteLine.setOrigin(Align.center);
                // Places the line's centre at the horizontal midpoint of the label text.
                offerGroupDeleteLine.setX(offerGroupPriceLabel.getX() + offerGroupPriceLabel.getPrefWidth() / 2f, Align.center);
            }
        }

        /**
         * Type 1 gives a taller card with the special diamond background; every other type gives a
         * shorter card with the coin background. The group height set here is what ItemLayouter
         * uses as the row height.
         */
        private void setupBackgroundAndSize(ShopContracts.ShopItemData data) {
            String backgroundImgName;
            if (data.type == 1) {
                this.shorter = false;
                this.group.setHeight(tallerItemHeight);
                this.countLabelShorter.setVisible(false);
                this.propIconShorter.setVisible(false);
                backgroundImgName = "new_shop_group_diamond_bg_special";
            } else {
                this.shorter = true;
                this.countLabel.setVisible(false);
                this.propIcon.setVisible(false);
                this.group.setHeight(shorterItemHeight);
                backgroundImgName = "new_shop_group_coin_bg";
            }
            TextureAtlas.AtlasRegion bgRegion = Assets.instance.ui.findRegion(backgroundImgName);
            // If the background region is missing, the template's background stays, but the
            // shorter flag and height have already been applied.
            if (bgRegion == null) {
                return;
            }
            TextureRegionDrawable bgDrawable = new TextureRegionDrawable(bgRegion);
            bg.setDrawable(bgDrawable);
            bg.setSize(bgRegion.getRegionWidth(), bgRegion.getRegionHeight());
        }
    
        @Override
        public Group getGroup() {
            return group;
        }
    }
    
    /**
     * Full-width offer row cloned from type3Template. Unlike ShopItem it has no price-type
     * handling, and its click reports the id captured at construction.
     */
    class Type3Item implements Item {
        private final Group group;
        private final Label btnBuyLabel;
        private final Label labelReward;
        private final Image icon;
        private final Group btnBuy;
        private final ShopContracts.ShopItemData itemData;
    
        Type3Item(ShopContracts.ShopItemData itemData) {
            this.itemData = itemData;
            this.group = (Group) scene2dCloner.cloneActor(type3Template);
            this.icon = group.findActor("icon");
            this.labelReward = group.findActor("label_reward");
            this.btnBuy = group.findActor("btn_buy");
            this.btnBuyLabel = btnBuy.findActor("label");
            this.btnBuy.setTouchable(Touchable.enabled);
            this.btnBuy.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onBuyButtonClicked(itemData.id);
                }
            });
            this.setItem(itemData);
        }
    
        public void setItem(ShopContracts.ShopItemData data) {
            // The price is always shown as a dollar amount, whatever the item's priceType.
            this.btnBuyLabel.setText("$" + ZGame.instance.formatString(data.price));
            // The reward count uses the KMB formatter rather than ZGame.formatString, which
            // ShopItem uses.
            this.labelReward.setText(NumberFormatUtils.formatKMBNumberAboutLessThan99999(data.rewardCount));
        
            // Looks up the item bean by rewardProp and passes true to getIcon_address, where the
            // one-time-offer icon in ShopItem passes false.
            String iconPath = Assets.instance.itemBeans.get(data.rewardProp).getIcon_address(true);
            TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(iconPath);
            ZGame.instance.changeDrawable(icon, region);
            icon.setOrigin(Align.center);
        }
    
        @Override
        public Group getGroup() {
            return this.group;
        }
    }
    
    /**
     * Wraps a card's btn_buy subgroup and toggles between a money look and a diamond look. It
     * keeps no state of its own beyond the actor references.
     */
    static class BuyButton {
        private final Group group;
        private final Actor normalBg;
        private final Actor diamondBg;
        private final Label priceLabel;
        private final Actor diamondPriceIcon;
        private final Label diamondPriceLabel;
        private final CenterLayouter centerLayouter;
    
        BuyButton(Group group) {
            this.group = group;
        
            normalBg = group.findActor("bg");
            diamondBg = group.findActor("purple_bg");
            priceLabel = group.findActor("label_price");
            diamondPriceIcon = group.findActor("price_icon");
            diamondPriceLabel = group.findActor("label_diamond_price");
        
            centerLayouter = new CenterLayouter(this.diamondPriceIcon, this.diamondPriceLabel);
        }
    
        /**
         * priceType 1 shows the normal background and a "$" label; any other value shows the
         * purple background and the icon-plus-number pair. The diamond price is truncated, so 49.9
         * is shown as 49.
         */
        public void setState(int priceType, float price) {
            normalBg.setVisible(priceType == 1);
            diamondBg.setVisible(priceType != 1);
        
            if (priceType == 1) {
                //show price label
                priceLabel.setVisible(true);
                diamondPriceIcon.setVisible(false);
                diamondPriceLabel.setVisible(false);
            
                priceLabel.setText("$" + ZGame.instance.formatString(price));
            } else {
                // show diamond label
                priceLabel.setVisible(false);
                diamondPriceIcon.setVisible(true);
                diamondPriceLabel.setVisible(true);
            
                centerLayouter.setLabelText(ZGame.instance.formatString((int) price));
            }
        }
    }
    
    /**
     * Row for type 4 daily ad chests, cloned from chestItemTemplate and registered by id so the
     * presenter can later update its button and red dot.
     */
    private class AdChestItem implements Item {
        private final ShopContracts.DailyAdItemData itemData;
        private final Group group;
        private final Label[] itemCounts;
        private final Image[] itemIcons;
        private final Label labelReward;
        private final Image icon;
        private final LayeredGroup redDot;
        private final Group btnGroup;
        private final Actor btnNormalBg;
        private final Actor btnDisabledBg;
        private final Label btnLabel;
        /**
         * The cached cooldown and countdown let setButtonState skip rewriting the label when
         * nothing changed. Their starting values false and -1 mean a first call with exactly those
         * values leaves the template's label text.
         */
        private boolean coolingDown = false;
        private long countDown = -1;
    
        AdChestItem(ShopContracts.DailyAdItemData itemData) {
            this.itemData = itemData;
            group = (Group) scene2dCloner.cloneActor(chestItemTemplate);
            // Two fixed slots. setAdChestBaseInfo fills only as many as itemIds provides.
            itemCounts = new Label[] {
                    group.findActor("item1_count"),
                    group.findActor("item2_count")
            };
            itemIcons = new Image[] {
                    group.findActor("item1_icon"),
                    group.findActor("item2_icon")
            };
            this.labelReward = group.findActor("label_reward");
            this.icon = group.findActor("icon");
            // The red dot is the first child of the video_red_dot group and must be a
            // LayeredGroup, or this cast throws.
            this.redDot = (LayeredGroup)((Group)group.findActor("video_red_dot")).getChildren().first();
            
            RedDotHelper.setupSmallRedDotAnimation(redDot);
            // Every child gets the user object before refreshLayerIds is called on the group.
            for (Actor child : redDot.getChildren()) {
                child.setUserObject(9);
            }
            redDot.refreshLayerIds();
            
            btnGroup = group.findActor("btn_watch");
            btnNormalBg = btnGroup.findActor("bg");
            btnDisabledBg = btnGroup.findActor("disabled_bg");
            btnLabel = btnGroup.findActor("label");
            
            // Clicks only arrive while setButtonState leaves the group touchable; a disabled group
            // receives no input events.
            btnGroup.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onAdChestClicked(itemData.id);
                }
            });
            
            setAdChestBaseInfo(itemData);
        }
    
        public void setRedDotState(boolean shown) {
            redDot.setVisible(shown);
        }
    
        /**
         * Touchability and background swap on every call, but the text changes only when
         * coolingDown or countDown differ from the cached pair. A cooldown under an hour shows
         * mm:ss, so 754 s becomes 12:34; longer cooldowns use TimeStringUtils, and a finished
         * cooldown shows CLAIM.
         */
        public void setButtonState(boolean enabled, boolean coolingDown, long countDown) {
            btnGroup.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
            btnNormalBg.setVisible(enabled);
            btnDisabledBg.setVisible(!enabled);
        
            if (coolingDown != this.coolingDown || countDown != this.countDown) {
                this.coolingDown = coolingDown;
                this.countDown = countDown;
            
                if (coolingDown) {
                    if (countDown < 3600) {
                        //give it mm:ss
                        long minutes = countDown / 60;
                        long seconds = countDown % 60;
                        btnLabel.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
                    } else {
                        String str = TimeStringUtils.getTimeString(countDown, false);
                        btnLabel.setText(str);
                    }
                } else {
                    btnLabel.setText("CLAIM");
                }
            }
        }
        
        @Override
        public Group getGroup() {
            return group;
        }
    
        /**
         * displayType 1 shows a single "+count" label using itemCounts[0]. displayType 2 shows the
         * two icon/count slots as "Up to N". Any other value hides both. Slots beyond the length
         * of itemIds keep their template content.
         */
        private void setAdChestBaseInfo(ShopContracts.DailyAdItemData itemData) {
            ZGame.instance.changeDrawable(icon, Assets.instance.ui.findRegion(itemData.iconName));
            for (Image itemIcon : itemIcons) {
                itemIcon.setVisible(itemData.displayType == 2);
            }
            for (Label itemCount : itemCounts) {
                itemCount.setVisible(itemData.displayType == 2);
            }
            labelReward.setVisible(itemData.displayType == 1);
            if (itemData.displayType == 1) {
                labelReward.setText("+" + ZGame.instance.formatString(itemData.itemCounts[0]));
            } else {
                for (int i = 0; i < itemIcons.length; i++) {
                    if (i < itemData.itemIds.length) {
                        int prop = itemData.itemIds[i];
                        int count = itemData.itemCounts[i];
                        ItemRegionUtils.setItemImage(itemIcons[i], prop, false);
                        itemCounts[i].setText("Up to " + count);
                    }
                }
            }
        }
    }

    /**
     * Keyed by DailyAdItemData.id. A repeated id replaces the earlier map entry, while both rows
     * stay in the content.
     */
    private final IntMap<AdChestItem> adChestItems;
    private ShopContracts.Presenter presenter;

    /**
     * Templates must be parsed before ItemLayouter is created, and the content width set before
     * it, because the layouter computes its row offset from both in its constructor.
     */
    ShopView(Group group, Adapter adapter) {
        this.adapter = adapter;
        this.group = group;
        this.scene2dCloner = new Scene2DCloner(true);
        this.adChestItems = new IntMap<>();
        generateTemplates();
        
        this.content = new LayeredGroup();
        this.content.setWidth(group.getWidth());
        this.itemLayouter = new ItemLayouter(this.content, shopItemTemplate, SHOP_ITEM_PER_LINE);
        this.scrollPane = new ScrollPane(this.content);
        this.scrollPane.setSize(group.getWidth(), group.getHeight());
        this.group.addActor(this.scrollPane);
        this.items = new Array<>();
    }
    
    /**
     * The parsed group is used only as a source of templates and measurements; the shown code
     * never adds it to the view.
     */
    private void generateTemplates() {
        Group gr = adapter.parseScene("cocos/group/newShopGroup.json");

        this.shorterItemHeight = gr.findActor("shorter_item_size_placeholder").getHeight();
        this.shopItemTemplate = gr.findActor("shop_item");
        this.tallerItemHeight = this.shopItemTemplate.getHeight();
        this.type3Template = gr.findActor("type_3_item");
        this.chestItemTemplate = gr.findActor("ad_chest_item");
    }

    @Override
    public void setShopItems(List<ShopContracts.ShopItemsTypeData> itemDataList) {
        this.clearItems();
        for (ShopContracts.ShopItemsTypeData shopItemsTypeData : itemDataList) {
            Array<Item> line = addType(shopItemsTypeData);
            items.add(new IntObjPair<>(shopItemsTypeData.type, line));
        }
        itemLayouter.finish();
        this.scrollPane.validate();
    }

    /**
     * Clears the layouter, both indexes and all content children, so any earlier Item objects
     * become detached.
     */
    private void clearItems() {
        itemLayouter.clear();
        items.clear();
        adChestItems.clear();
    }

    /**
     * Types 1 and 2 fill three-wide rows. Types 3 and 4 take a full line, which first closes any
     * partial row. Other types are skipped. A partial row is not closed at a category boundary, so
     * cards from consecutive categories can share a row.
     */
    private Array<Item> addType(ShopContracts.ShopItemsTypeData shopItemsTypeData) {
        Array<Item> res = new Array<>(shopItemsTypeData.itemList.size());
        List<ShopContracts.ItemData> itemDataList = shopItemsTypeData.itemList;
        for (int i = 0; i < itemDataList.size(); i++) {
            ShopContracts.ItemData itemData = itemDataList.get(i);
            switch (itemData.type) {
                case 1:
                case 2: {
                    ShopContracts.ShopItemData shopItemData = (ShopContracts.ShopItemData) itemData;
                    ShopItem shopItem = new ShopItem(shopItemData);
                    itemLayouter.addShopItem(shopItem);
                    res.add(shopItem);
                    break;
                }
    
                case 3: {
                    ShopContracts.ShopItemData item3Data = (ShopContracts.ShopItemData) itemData;
                    Type3Item type3Item = new Type3Item(item3Data);
                    itemLayouter.addFullLineItem(type3Item.group);
                    res.add(type3Item);
                    break;
                }
                
                case 4: {
                    ShopContracts.DailyAdItemData itemData1 = (ShopContracts.DailyAdItemData) itemData;
                    AdChestItem adChestItem = new AdChestItem(itemData1);
                    // Ad chests go only into adChestItems, not into res.
                    adChestItems.put(itemData1.id, adChestItem);
                    itemLayouter.addFullLineItem(adChestItem.getGroup());
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public void startPurchaseFlow(int id) {
        this.adapter.startPurchaseFlow(id);
    }

    @Override
    public void showVideoAd(PendingAction pendingAction) {
        adapter.showVideoAd(pendingAction);
    }

    @Override
    public void showRewardDialog(int prop, int count) {
        adapter.showRewardDialog(prop, count);
    }

    @Override
    public void updateScreen() {
        adapter.updateScreen();
    }

    @Override
    public void showBuyDiamondDialog(int countToBuy) {
        adapter.showBuyDiamondDialog(countToBuy);
    }

    @Override
    public void setAdChestButtonState(int id, boolean visible, boolean coolingDown, long countDown) {
        AdChestItem chestItem = adChestItems.get(id);
        chestItem.setButtonState(visible, coolingDown, countDown);
    }

    @Override
    public void setAdChestRedDotState(int id, boolean shown) {
        AdChestItem chestItem = adChestItems.get(id);
        chestItem.setRedDotState(shown);
    }

    @Override
    public void showRewardDialog(int[] items, int[] counts) {
        adapter.showRewardDialog(items, counts);
    }

    @Override
    public void setRechargePendingActionHandled() {
        adapter.setRechargePendingActionHandled();
    }

    @Override
    public void setPresenter(ShopContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The lifecycle and pending-action methods below simply forward to the presenter.
     */
    public void start() {
        this.presenter.start();
    }

    public void act(float delta) {
        presenter.act(delta);
    }

    public void onScreenUpdated() {
        presenter.onScreenUpdated();
    }

    public void handleVideoPendingAction(PendingAction pendingAction) {
        presenter.handleVideoPendingAction(pendingAction);
    }

    public void handleVideoSkippedAction(PendingAction pendingAction) {
        presenter.handleVideoSkippedAction(pendingAction);
    }

    public void handleRechargePendingAction(int itemId, IntIntMap itemProps) {
        presenter.handleRechargePendingAction(itemId, itemProps);
    }

    /**
     * A scroll of 0 is the top of the content. updateVisualScroll jumps straight there instead of
     * animating.
     */
    public void scrollToDiamondType() {
        this.scrollPane.setScrollY(0);
        this.scrollPane.updateVisualScroll();
    }

    /**
     * Scrolls so the first item of the first category with that type sits at the top. Unknown or
     * empty categories leave the scroll unchanged.
     */
    public void focusToType(int type) {
        IntObjPair<Array<Item>> typePair = null;
        for (IntObjPair<Array<Item>> pair : items) {
            if (pair.num == type) {
                typePair = pair;
                break;
            }
        }
        if (typePair == null) {
            return;
        }
        
        if (typePair.str.size == 0) {
            return;
        }
        
        Item item = typePair.str.first();
        float y = item.getGroup().getY(Align.top);
        // ScrollPane scrollY counts down from the top while actor y counts up, so scrollY is
        // content height minus the item's top. For example, with content 1000 high and a top at
        // 700, scrollY is 300.
        this.scrollPane.setScrollY(this.content.getHeight() - y);
        this.scrollPane.updateVisualScroll();
    }

    /**
     * Places actors top-down while items are added, using negative y. takenHeight is the total
     * height used so far, and floatLine holds the cards of the row not yet closed.
     */
    static class ItemLayouter {
        private final Group shopItemTemplate;
        private final int shopItemPerLine;
        private final Group content;
        private final float initX;
        private float shopItemWidth;
        private float takenHeight = 0f;
        
        private int currentHorizontalIndex = 0;
        
        Array<ShopItem> floatLine = new Array<>();
        
        ItemLayouter(Group content, Group template, int shopItemPerLine) {
            this.shopItemTemplate = template;
            this.shopItemPerLine = shopItemPerLine;
            this.content = content;
            // Centres a full row using the template width. For example, content 720 wide with
            // three 220-wide cards gives 720 - 660 = 60, so initX is 30.
            this.initX = (content.getWidth() - (template.getWidth() * shopItemPerLine)) / 2f;
            shopItemWidth = this.shopItemTemplate.getWidth();
        }
        
        public void clear() {
            floatLine.clear();
            this.content.clearChildren();
            takenHeight = 0;
        }
        

        public void addShopItem(ShopItem item) {
            content.addActor(item.group);
            // A card's x is its index within the pending row times the template width, offset by
            // initX.
            item.group.setX(initX + (shopItemWidth * floatLine.size));
            floatLine.add(item);
            
            if (floatLine.size >= shopItemPerLine) {
                newLine();
            }
        }

        /**
         * The row height is the tallest pending card. Every card's bottom edge is set to
         * -takenHeight, so shorter cards align to the row's bottom. For example, heights 300 and
         * 200 add 300.
         */
        private void newLine() {
            if (floatLine.size <= 0) {
                return; // no items
            }
            float maxHeight = 0f;
            for (ShopItem item : floatLine) {
                maxHeight = Math.max(item.group.getHeight(), maxHeight);
            }
            takenHeight += maxHeight;
    
            for (ShopItem item : floatLine) {
                item.group.setY(-takenHeight);
            }
    
            floatLine.clear();
        }

        /**
         * Full-line actors close any pending row first, then sit at x 0 directly below the rows
         * above.
         */
        private void addFullLineItem(Actor group) {
            newLine();
            content.addActor(group);
            group.setX(0f);
            takenHeight += group.getHeight();
            group.setY(-takenHeight);
        }

        /**
         * Closes the last row, then lifts every child by takenHeight + BOTTOM_PADDING. For
         * example, with takenHeight 900 the content is 926 high and a card at -300 moves to 612.
         */
        private void finish() {
            newLine();
            content.setHeight(takenHeight + TOP_PADDING + BOTTOM_PADDING);
            for (Actor actor : content.getChildren()) {
                actor.setY(actor.getY() + takenHeight + BOTTOM_PADDING);
            }
        }
    }
    
    /**
     * Host-side operations the view delegates to. parseScene is called only once, from the
     * constructor, to load the templates.
     */
    public interface Adapter {
        void startPurchaseFlow(int pId);
        void showVideoAd(PendingAction pendingAction);
        void showRewardDialog(int prop, int count);
        Group parseScene(String address);
        void updateScreen();
        void showBuyDiamondDialog(int count);
        void setRechargePendingActionHandled();
        void showRewardDialog(int[] items, int[] counts);
    }
}
