/*
 * Shows one reusable purchase prompt. Its mode, item id, amount and boost price come from statics
 * the caller sets before showDialog, and the constructor copies them into finals. show fills the
 * title, item icon and amount, hint and button look by mode. The buy button dispatches on the mode
 * to buy a boost with coins, buy coins with crystals, watch a video for coins, or route to the
 * shop or the home market. A failed or declined purchase can open a new instance of this dialog in
 * another mode by rewriting the same statics.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.PendingAction;
import com.quavivex.assets.Configuration;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.CoinAdManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.HomeScreen;
import com.quavivex.utils.CenterLayouter;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ItemRegionUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

public class BuyItemsDialog extends BaseDialog {
    private static final float SHORT_DIALOG_HEIGHT_SHIFT = 74.0f;

    private static final String[] MOVE_UP_ACTOR_NAMES = {
            "prop_bg", "prop_icon", "prop_num", "btn_buy"
    };
    public static final int TYPE_BUY_BOOSTS = 1;
    public static final int TYPE_BUY_COIN = 2;
    public static final int TYPE_BUY_COIN_AD = 3;
    public static final int TYPE_BUY_DIAMOND = 4;
    public static final int TYPE_BUY_DRONE_PAPER = 5;
    public static final int TYPE_BUY_CHIP = 6;
    public static final int TYPE_BUY_PLANE_PIECES = 7;
    public static final int TYPE_BUY_DRONE_PIECES = 8;
    public static final int SPEND_PROPS_TYPE = 1;

    /**
     * Caller inputs read by the constructor. Only listener is cleared afterwards, so type,
     * propsId, propsCount and boostPrice keep their last values and each caller sets the ones it
     * relies on.
     */
    public static int type = TYPE_BUY_BOOSTS;
    public static int propsId = 1;
    public static int propsCount = 1;
    public static int boostPrice = 500;

    public static Listener listener;

    private final int mBoostPrice;
    private final int mPropsId;
    private final int mType;
    private final Listener mListener;
    private final int mPropsCount;

    public static final int VIDEO_AD_SHOP_ID = 201;
    /**
     * Upper bounds of the amount bands used by getDiamondCount; an amount below
     * DIAMOND_COUNT_STEP[i] is divided by entry i of the active ratio table.
     */
    private static final int[] DIAMOND_COUNT_STEP = {1000, 5000, 10000, 12000, 15000, 50000, 100000, 150000, 200000};

    /**
     * Coins per crystal for each band; each table has one more entry than the steps, used for
     * amounts of 200000 and above.
     */
    private static final int[] DIAMOND_COUNT_RATIO = {100, 110, 120, 130, 150, 160, 170, 180, 200, 210};
    /**
     * Each value is five times the one above it, so the same amount costs about a fifth as many
     * crystals.
     */
    private static final int[] DIAMOND_COUNT_RATIO_C = {500, 550, 600, 650, 750, 800, 850, 900, 1000, 1050};


    public BuyItemsDialog(Group actor, BaseScreen screen) {
        super(actor, screen);

        TAG = "buyItemsDialog";
        mBoostPrice = boostPrice;
        mPropsId = propsId;
        mType = type;
        mListener = listener;

        listener = null;

        // A boost purchase grants exactly one unit, so the static propsCount is ignored in that
        // mode.
        if (mType == TYPE_BUY_BOOSTS) {
            mPropsCount = 1;
        } else {
            mPropsCount = propsCount;
        }
    }

    @Override
    public void show(Group rootGroup) {
        super.show(rootGroup);
        init();
    }

    private void init() {
        initTitle();
        initIcon();
        initHint();
        initBtnVisual();
    }

    @Override
    protected void initButtons() {
        // The close button is wired first so it still works when the buy button is left without a
        // listener below.
        initCloseButton();

        if (mType == TYPE_BUY_COIN) {
            int requiredCount = getDiamondCount();
            // Prop 2 is crystals; when the player cannot pay, the buy button is made untouchable
            // and gets no listener, which matches the greyed look set in initBtnVisual.
            if (!Configuration.settingData.checkProp(2, requiredCount)) {
                Actor btnBuy = group.findActor("btn_buy");
                btnBuy.setTouchable(Touchable.disabled);
                return;
            }
        }

        CocosUtil.findActor(group, "btn_buy", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();

                // Plane and drone pieces share one handler; a type outside these cases makes the
                // click do nothing.
                switch (mType) {
                    case TYPE_BUY_BOOSTS:
                        handleBuyBoosts();
                        break;
                    case TYPE_BUY_COIN:
                        handleBuyCoinByDiamond();
                        break;
                    case TYPE_BUY_COIN_AD:
                        handleBuyCoinByAd();
                        break;
                    case TYPE_BUY_DIAMOND:
                        handleBuyDiamond();
                        break;
                    case TYPE_BUY_DRONE_PAPER:
                        handleBuyDronePaper();
                        break;
                    case TYPE_BUY_CHIP:
                        handleBuyChip();
                        break;
                    case TYPE_BUY_PLANE_PIECES:
                    case TYPE_BUY_DRONE_PIECES:
                        handleBuyPieces();
                        break;
                }
            }
        });
    }

    private void handleBuyPieces() {
        // On the home screen the market page opens in place; from any other screen the page is
        // passed through HomeScreen.initParam and the screen ends into HomeScreen.
        if (screen instanceof HomeScreen) {
            ((HomeScreen) screen).switchToMarketPage(0);
            close();
        } else {
            HomeScreen.initParam = HomeScreen.InitParam.market(0);
            screen.end(HomeScreen.class);
        }
    }

    private void handleBuyChip() {
        // Same routing as handleBuyPieces.
        if (screen instanceof HomeScreen) {
            ((HomeScreen) screen).switchToMarketPage(0);
            close();
        } else {
            HomeScreen.initParam = HomeScreen.InitParam.market(0);
            screen.end(HomeScreen.class);
        }
    }

    private void handleBuyDronePaper() {
        // This dialog closes first, so getTopDialog returns whatever lay beneath it; an open
        // ShopDialog is refocused on type 3 instead of opening a second one, otherwise initType
        // makes the new shop start there.
        close();

        BaseDialog dialog = screen.getTopDialog();
        if (dialog instanceof ShopDialog) {
            ((ShopDialog) dialog).focusToType(3);
            return;
        } else {
            ShopDialog.initType = 3;
        }

        screen.showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
    }

    private void initCloseButton() {
        final Actor close = CocosUtil.findActor(group, "btn_close", Touchable.enabled);
        // The layout may have no close button, and then nothing is wired.
        if (close != null) {
            close.addListener(new SoundButtonListener() {
                @Override
                public void touchUpEffect() {
                    super.touchUpEffect();
                    handleClose();
                }
            });
        }
    }

    private void handleClose() {
        // Closes before anything else, and the statics are rewritten after close and before
        // showDialog so the new instance's constructor reads them; propsId 1 makes it show the
        // coin icon.
        close();

        boolean adAvailable = isAdAvailable();

        Gdx.app.log("BuyItemsDialog", "ad available " + adAvailable);

        // offer coins for a video ad instead when buying coins was declined
        if (mType == TYPE_BUY_COIN &&
                adAvailable) {
            type = TYPE_BUY_COIN_AD;
            propsId = 1;
            propsCount = CoinAdManager.getInstance().getRewardCount();
            screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
        }
    }

    private void handleBuyDiamond() {
        // Closes first, then refocuses an open ShopDialog on type 1 or opens the shop with
        // initType 1.
        close();

        BaseDialog dialog = screen.getTopDialog();
        if (dialog instanceof ShopDialog) {
            ((ShopDialog) dialog).focusToType(1);
            return;
        } else {
            ShopDialog.initType = 1;
        }

        screen.showDialog("cocos/dialogs/shopDialog.json", ShopDialog.class);
    }

    private void handleBuyCoinByAd() {
        // canWatch gates the offer, and the launcher's ready check chooses between playing the ad
        // and a not-ready toast; the reward is granted later, in handleVideoPendingAction.
        if (isAdAvailable()) {
            if (GalaxyAttackGame.launcherListener.isVideoAdReady()) {
                GalaxyAttackGame.showVideoAds(CoinAdManager.getInstance().getPendingAction());
            } else {
                GalaxyAttackGame.showVideoAdNotReadyToast();
            }
        }
    }

    private boolean isAdAvailable() {
        return CoinAdManager.getInstance().canWatch();
    }

    @Override
    public void handleVideoPendingAction(PendingAction action) {
        super.handleVideoPendingAction(action);

        // Only the coin-ad instance reacts to the manager's pending action, so other open
        // BuyItemsDialogs ignore the same callback; postRunnable defers the close to the next
        // frame on the rendering thread.
        if (action == CoinAdManager.getInstance().getPendingAction() &&
                mType == TYPE_BUY_COIN_AD) {
            CoinAdManager.getInstance().onAdWatched();
            Gdx.app.postRunnable(this::close);
        }
    }

    private void handleBuyCoinByDiamond() {
        final int requiredCount = getDiamondCount();
        // Charges the crystal price from getDiamondCount and grants mPropsCount coins (prop 1)
        // only when subProp succeeds; on failure nothing happens, and initButtons attaches no
        // listener when checkProp fails at setup.
        if (Configuration.settingData.subProp(2, requiredCount)) {
            DDNAManager.getInstance().onPurchaseCoinInBuyCoinDialog(2, requiredCount);
            Configuration.settingData.addProp(1, mPropsCount);
            DDNAManager.getInstance().onItemGet(1, mPropsCount, 15);
            screen.update();
            close();
        }
    }

    private void handleBuyBoosts() {
        // Costs mBoostPrice coins (prop 1) for one unit of mPropsId; the listener hears of it only
        // after close.
        if (Configuration.settingData.subProp(1, mBoostPrice)) {
            DDNAManager.getInstance().onPurchaseBoosts(1, mBoostPrice, mPropsId);
            Configuration.settingData.addProp(mPropsId, 1);
            DDNAManager.getInstance().onItemGet(mPropsId, 1, 20);
            screen.update();
            close();
            if (mListener != null) {
                mListener.onBoostPurchased(mPropsId);
            }
        } else {
            // When coins are short, this dialog stays open and a coin-buying instance opens for
            // just the shortfall, e.g. a price of 500 with 320 owned asks for 180 coins; mListener
            // is not passed on, and the static listener is already null.
            type = TYPE_BUY_COIN;
            propsId = 1;
            propsCount = mBoostPrice - Configuration.settingData.getProp(1);
            screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
        }
    }

    private void initBtnVisual() {
        Group btnBuy = (Group) group.findActor("btn_buy");
        Actor bg = btnBuy.findActor("bg");
        Actor bgPurple = btnBuy.findActor("bg_purple");

        // The purple background marks a crystal-priced button, used only in TYPE_BUY_COIN.
        bg.setVisible(mType != TYPE_BUY_COIN);
        bgPurple.setVisible(mType == TYPE_BUY_COIN);

        switch (mType) {
            case TYPE_BUY_BOOSTS: {
                group.findActor("buy_coin_icon").setVisible(true);
                Label buyCoinFont = group.findActor("buy_coin_font");
                buyCoinFont.setVisible(true);
                buyCoinFont.setText(Integer.toString(mBoostPrice));
                break;
            }
            case TYPE_BUY_COIN: {
                Actor buyDiamondIcon = group.findActor("buy_diamond_icon");
                buyDiamondIcon.setVisible(true);
                Label buyDiamondFont = group.findActor("buy_diamond_font");
                buyDiamondFont.setVisible(true);
                int count = getDiamondCount();
                buyDiamondFont.setText(Integer.toString(count));
                // Greyed to half brightness when crystals are short, using the same test
                // initButtons uses to disable touch.
                if (!Configuration.settingData.checkProp(2, count)) {
                    Actor bgDisabled = btnBuy.findActor("bg_purple");
                    bgDisabled.setColor(0.5f, 0.5f, 0.5f, 1.0f);
                    buyDiamondFont.setColor(0.5f, 0.5f, 0.5f, 1.0f);
                    buyDiamondIcon.setColor(0.5f, 0.5f, 0.5f, 1.0f);
                }
                break;
            }
            case TYPE_BUY_COIN_AD:
                group.findActor("buy_ads").setVisible(true);
                break;
            case TYPE_BUY_DIAMOND:
            case TYPE_BUY_DRONE_PAPER:
            case TYPE_BUY_CHIP:
            case TYPE_BUY_PLANE_PIECES:
            case TYPE_BUY_DRONE_PIECES:
                Actor buyNow = group.findActor("buy_now");
                buyNow.setVisible(true);
                break;
            default:
                break;
        }
    }

    // crystals needed for the missing coins, depending on the A/B test group
    private int getDiamondCount() {

        // Group A uses fixed divisors: below 2000 coins costs 1 crystal, 5000 costs 5, 12000 costs
        // 8 (12000/1500) and 300000 costs 150.
        if (ABTestManager.getInstance().getNewDataSet1_2_6Version().equals("A")) {
            if (mPropsCount < 2000) {
                return 1;
            } else if (mPropsCount >= 2000 && mPropsCount < 11000) {
                return mPropsCount / 1000;
            } else if (mPropsCount >= 11000 && mPropsCount < 200000) {
                return mPropsCount / 1500;
            } else {
                return mPropsCount / 2000;
            }
        }

        // Group B uses DIAMOND_COUNT_RATIO and any other group uses DIAMOND_COUNT_RATIO_C; e.g.
        // 3000 coins falls in the band below 5000, giving 3000/110 = 27 crystals in B and 3000/550
        // = 5 otherwise.
        int[] ratio = DIAMOND_COUNT_RATIO;
        if (ABTestManager.getInstance().getNewDataSet1_2_6Version().equals("B")) {
            ratio = DIAMOND_COUNT_RATIO;
        } else {
            ratio = DIAMOND_COUNT_RATIO_C;
        }

        for (int i = 0; i < DIAMOND_COUNT_STEP.length; i++) {
            int maxCount = DIAMOND_COUNT_STEP[i];
            if (mPropsCount < maxCount) {
                // Math.max keeps the price at least 1, e.g. 50 coins in B gives 50/100 = 0, which
                // is raised to 1.
                return Math.max(1, mPropsCount / ratio[i]);
            }
        }

        // Amounts of 200000 or more use the last ratio, e.g. 250000 gives 250000/210 = 1190
        // crystals in B.
        return Math.max(1, mPropsCount / ratio[ratio.length - 1]);
    }

    private void initHint() {
        Label hintText = (Label) group.findActor("hint_text");
        // Hidden only in boost mode, which has no case below and so keeps the layout's text.
        hintText.setVisible(mType != TYPE_BUY_BOOSTS);

        switch (mType) {
            case TYPE_BUY_COIN:
            case TYPE_BUY_COIN_AD:
                hintText.setText("You don't have enough coins");
                break;
            case TYPE_BUY_DIAMOND:
                hintText.setText("You don't have enough crystals");
                break;
            case TYPE_BUY_DRONE_PAPER:
                hintText.setText("Do you want to buy this drone?");
                break;
            case TYPE_BUY_CHIP:
                hintText.setText("You don't have enough chips");
                break;
            case TYPE_BUY_PLANE_PIECES:
            case TYPE_BUY_DRONE_PIECES:
                hintText.setText("You don't have enough pieces");
                break;
        }
    }

    private void initIcon() {
        // The amount text is set through a CenterLayouter that pairs the item group with the
        // amount label.
        CenterLayouter propGroup = new CenterLayouter(group.findActor("item"), (Label) group.findActor("prop_num"));

        final Image propImage = (Image) group.findActor("prop_icon");
        final Actor propCoin = group.findActor("prop_icon_coin");
        // Prop 1 (coins) has its own icon actor in the layout; any other prop has its image loaded
        // into prop_icon by item id.
        if (mPropsId == 1) {
            propCoin.setVisible(true);
            propImage.setVisible(false);
        } else {
            ItemRegionUtils.setItemImage(propImage, mPropsId, true);
            propImage.setVisible(true);
            propCoin.setVisible(false);
        }

        propGroup.setLabelText("×" + ZGame.instance.formatString(mPropsCount));
    }

    private void initTitle() {
        Label title = (Label) group.findActor("title_font_add");
        // Types without a case keep the layout's title.
        switch (mType) {
            case TYPE_BUY_BOOSTS:
                title.setText("GET BOOSTS NOW");
                break;
            case TYPE_BUY_COIN:
            case TYPE_BUY_COIN_AD:
                title.setText("GET COINS NOW");
                break;
            case TYPE_BUY_DIAMOND:
                title.setText("GET CRYSTALS NOW");
                break;
            case TYPE_BUY_DRONE_PAPER:
                title.setText("GET DRONE NOW");
                break;
            case TYPE_BUY_CHIP:
                title.setText("GET CHIP NOW");
                break;
            case TYPE_BUY_PLANE_PIECES:
            case TYPE_BUY_DRONE_PIECES:
                title.setText("GET PIECES NOW");
                break;
        }
    }

    /**
     * Called with the prop id after a successful purchase in TYPE_BUY_BOOSTS mode; the dialog
     * takes it from the static listener.
     */
    public static interface Listener {
        void onBoostPurchased(int propId);
    }
}
