/*
 * Shows a shop dialog that offers one boost in two bundles, each with its own amount, currency and
 * price. The bundles come from the BoostsShopBean whose first item id matches the prop id the
 * caller left in the static propId. show fills the big icon, the texts and the two Item rows. A
 * buy click deducts the price, grants the items, flies them from that row's icon and closes, or
 * hands off to BuyItemsDialog when the player cannot pay. Closing reports the prop id to the
 * listener taken from the static onClose.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.BoostsShopBean;
import com.quavivex.managers.DDNAManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CenterLayouter;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class BuyBoostsDialog extends BaseDialog {
    /**
     * Inputs from the caller, to be set before the dialog is constructed; the constructor reads
     * and clears both.
     */
    public static Listener onClose;
    public static int propId = -1;

    private final int mPropId;
    private final BoostsShopBean mBean;
    private Item[] items;
    private BaseDialog mTopDialog;
    private final Listener mOnClose;

    public BuyBoostsDialog(Group actor,BaseScreen screen) {
        super(actor,screen);

        // take over the static parameters set by the caller and reset them
        mPropId = propId;
        // A dialog built without setting propId again looks up -1 here instead of the previous id.
        propId = -1;

        mOnClose = onClose;
        onClose = null;

        // Takes the first bean, in the map's iteration order, whose first item id equals the prop
        // id; that same bean's second bundle is the other offer.
        BoostsShopBean bean = null;
        for (BoostsShopBean b : Assets.instance.boostsShopBeans.values()) {
            if (b.getItemId1() == mPropId) {
                bean = b;
                break;
            }
        }

        // When no bean matches, including for the reset value -1, construction stops with an
        // AssertionError.
        if (bean == null) {
            throw new AssertionError("unknown prop id " + mPropId);
        }

        mBean = bean;
    }

    @Override
    protected void initButtons() {
        // Wires each row's buy button to its bundle index; the index picks both the bean's price
        // fields and the row whose icon the fly animation starts from.
        super.initButtons();

        Group item1 = group.findActor("item1");
        CocosUtil.findActor(item1, "btn_buy", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBuyClicked(1);
            }
        });

        Group item2 = group.findActor("item2");
        CocosUtil.findActor(item2, "btn_buy", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBuyClicked(2);
            }
        });
    }

    /**
     * Index 1 uses the bean's first-bundle fields and any other value uses the second.
     */
    private void onBuyClicked(int index) {
        if (index == 1) {
            buy(1, mBean.getItemId1(), mBean.getItemNum1(), mBean.getSpendType1(), mBean.getPrice1());
        } else {
            buy(2, mBean.getItemId2(), mBean.getItemNum2(), mBean.getSpendType2(), mBean.getPrice2());
        }
    }

    private void buy(int index, int itemId, int itemNum, int spendType, int spendCount) {
        // The grant, analytics, fly and close run only when subProp returns true; otherwise the
        // player is sent to top up the spend currency.
        if (Configuration.settingData.subProp(spendType, spendCount)) {
            DDNAManager.getInstance().onPurchaseBoosts(spendType, spendCount, itemId);
            Configuration.settingData.addProp(itemId, itemNum);
            // 20 is the same source code BuyItemsDialog passes when it grants a bought boost.
            DDNAManager.getInstance().onItemGet(itemId, itemNum, 20);
            // Runs before close so the start point is read from this dialog's row icons; it needs
            // items, which only show fills.
            showItemFlyAnimation(index, itemId, itemNum);
            screen.update();
            // close also passes the prop id to mOnClose.
            close();
        } else {
            showPropNotEnoughDialog(spendType, spendCount);
        }
    }

    private void showItemFlyAnimation(int index, int itemId, int itemNum) {
        final Actor flyIcon;
        if (index == 1) {
            flyIcon = items[0].icon;
        } else {
            flyIcon = items[1].icon;
        }

        // Flies from the centre of the chosen row's icon, in its parent's coordinates, to the
        // dialog cached in show if there is one and otherwise to the screen; the count is reserved
        // on that same target's resource display before the fly starts.
        if (mTopDialog != null) {
            mTopDialog.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, itemNum);
            mTopDialog.itemFly(itemId, itemNum, flyIcon.getX(Align.center), flyIcon.getY(Align.center),
                    flyIcon.getParent());
        } else {
            screen.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, itemNum);
            screen.itemFly(itemId, itemNum, flyIcon.getX(Align.center), flyIcon.getY(Align.center),
                    flyIcon.getParent());
        }
    }

    private void showPropNotEnoughDialog(int propsId, int propsCount) {
        // Only spend types 1 (coins) and 2 (crystals) lead to a top-up dialog; any other type
        // makes the click do nothing.
        if (propsId != 1 && propsId != 2) {
            return;
        }

        BuyItemsDialog.type = (propsId == 1) ? BuyItemsDialog.TYPE_BUY_COIN : BuyItemsDialog.TYPE_BUY_DIAMOND;
        BuyItemsDialog.propsId = propsId;
        // Asks only for the shortfall, e.g. a price of 30 with 12 owned sets 18; the statics are
        // set before showDialog because BuyItemsDialog's constructor reads them.
        BuyItemsDialog.propsCount = propsCount -  Configuration.settingData.getProp(propsId);

        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    @Override
    public void show(Group rootGroup) {
        super.show(rootGroup);

        String iconName1 = Assets.instance.itemBeans.get(mBean.getItemId1()).getIcon_address(true);
        TextureAtlas.AtlasRegion icon1 = Assets.instance.ui.findRegion(iconName1);
        Image iconBig = group.findActor("icon_big");
        // The big icon shows the first bundle's item.
        ZGame.instance.changeDrawable(iconBig, icon1);
        iconBig.setOrigin(Align.center);

        // The looping animation is skipped when Configuration.poor is set; otherwise it is centred
        // on the big icon and added before it in the parent, so it draws behind the icon.
        if(!Configuration.poor){
            BaseAnimation animation = new BaseAnimation(Assets.instance.assetManager.get
                    ("animations/xuanzhuanguangxiao.json"));
            animation.setAnimation(0, "animation", true);
            animation.setPosition(iconBig.getX(Align.center), iconBig.getY(Align.center));
            iconBig.getParent().addActorBefore(iconBig, animation);
        }

        Label description = group.findActor("description");
        description.setText(mBean.getDescription());

        Label title = group.findActor("title_font_add");
        title.setText(mBean.getTitle());

        items = new Item[2];

        items[0] = new Item(group.findActor("item1"));
        items[1] = new Item(group.findActor("item2"));

        // Row 1 gets bundle 1's amount, currency and price, and row 2 gets bundle 2's.
        items[0].setItem(icon1, mBean.getItemNum1(), mBean.getSpendType1(), mBean.getPrice1());

        items[1].setItem(icon1, mBean.getItemNum2(), mBean.getSpendType2(), mBean.getPrice2());

        // Cached once here; showItemFlyAnimation falls back to the screen when this is null.
        mTopDialog = findItemFlyDialog();
    }

    private void setupItem(Group item, TextureRegion icon, int count, int spendType, int spendCount) {
        Image itemIcon = item.findActor("item_icon");
        ZGame.instance.changeDrawable(itemIcon, icon);
        itemIcon.setOrigin(Align.center);

        Label countLabel = item.findActor("count_label");
        countLabel.setText("× " + count);

        Group buyGroup = item.findActor("btn_buy");

        Image buyIcon = buyGroup.findActor("icon");
        Label buyLabel = buyGroup.findActor("label");

        String buyIconName = Assets.instance.itemBeans.get(spendType).getIcon_address(false);
        TextureAtlas.AtlasRegion buyIconRegion = Assets.instance.ui.findRegion(buyIconName);
        ZGame.instance.changeDrawable(buyIcon, buyIconRegion);
        buyIcon.setOrigin(Align.center);

        CenterLayouter layouter = new CenterLayouter(buyIcon, buyLabel);
        layouter.setLabelText(Integer.toString(spendCount));
    }

    @Override
    public void close() {
        // The isClosed guard keeps a repeated close from notifying the listener twice, and the
        // listener runs before super.close.
        if (!isClosed() && mOnClose != null) {
            mOnClose.onClose(mPropId);
        }

        super.close();
    }

    /**
     * Receives the prop id the dialog was opened for, whether or not a purchase happened.
     */
    public static interface Listener {
        void onClose(int propId);
    }

    /**
     * Holds the actors of one offer row, each looked up once by its name in the layout.
     */
    private static class Item {
        private final Actor normalBg;
        private final Actor purpleBg;
        private final Image icon;
        private final Label count;
        private final Group btnBuy;
        private final Image btnBuyIcon;
        private final Label btnBuyLabel;
        private final CenterLayouter centerLayouter;

        Item(Group group) {
            normalBg = group.findActor("bg");
            purpleBg = group.findActor("bg_purple");

            icon = group.findActor("item_icon");
            count = group.findActor("count_label");

            btnBuy = group.findActor("btn_buy");
            btnBuyIcon = btnBuy.findActor("icon");
            btnBuyLabel = btnBuy.findActor("label");

            centerLayouter = new CenterLayouter(btnBuyIcon, btnBuyLabel);
        }

        public void setItem(TextureRegion region, int countValue, int buyType, int buyCount) {
            ZGame.instance.changeDrawable(icon, region);
            icon.setOrigin(Align.center);

            count.setText("× " + countValue);

            // purple background when paid with crystals
            final boolean isPurple = buyType == 2;
            normalBg.setVisible(!isPurple);
            purpleBg.setVisible(isPurple);

            // The buy-button icon is looked up by using the spend type as an item id; the price
            // text goes through the layouter built in the constructor.
            String buyIconName = Assets.instance.itemBeans.get(buyType).getIcon_address(false);
            TextureAtlas.AtlasRegion buyIconRegion = Assets.instance.ui.findRegion(buyIconName);
            ZGame.instance.changeDrawable(btnBuyIcon, buyIconRegion);
            btnBuyIcon.setOrigin(Align.center);

            centerLayouter.setLabelText(Integer.toString(buyCount));
        }
    }
}
