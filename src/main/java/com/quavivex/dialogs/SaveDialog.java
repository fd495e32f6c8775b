/*
 * Runs the revive prompt shown after the player's plane is lost. The constructor prices the
 * continue in prop 1 (coinNum) and prop 2 (diamondNum), either from the daily level bean or from
 * revive config tables indexed by the death count, and may pick a free booster. show() decides
 * which of the three pay buttons appear and centers the one left when only one shows.
 * initButtons() wires them so that a successful spend, or a watched video, opens ResumeDialog with
 * a runnable that revives the plane, while closing, pressing back or letting the countdown in
 * act() reach ten seconds ends the level.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.GameInfo;
import com.quavivex.PendingAction;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.loader.beans.ReviveConfig;
import com.quavivex.managers.ABTestManager;
import com.quavivex.managers.DDNAManager;
import com.quavivex.managers.RewardVideoManager;
import com.quavivex.managers.SoundManager;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.CenterLayouter;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.ScreenUtils;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

public class SaveDialog extends BaseDialog {

    /**
     * Looked up lazily on the first act() call; maxHeight is the bar's full height captured at
     * that moment and is the base the countdown scales down from.
     */
    private Actor barActor;
    private float maxHeight;
    private Actor lightActor;

    /**
     * Seconds used of the ten-second countdown; pendingClose makes sure the timeout posts giveUp()
     * only once and is never cleared afterwards.
     */
    private float time = 0;
    private boolean pendingClose = false;
    private CenterLayouter centerLayouter1;
    private CenterLayouter centerLayouter2;
    /**
     * Read once at construction; it decides both whether a booster id is chosen in the constructor
     * and whether reviveBonus is shown in show().
     */
    private boolean useDeadBonus = ABTestManager.getInstance().useDeadBonus();
    private Group reviveBonus;
    /**
     * A price of 0 hides that payment button in show(); coinMulti scales the base coin price of
     * normal levels and stays 1 for daily levels.
     */
    boolean showVideoBtn = false;
    int coinNum = 0;
    int diamondNum = 0;
    int coinMulti = 1;

    public SaveDialog(Group group, BaseScreen screen) {
        super(group, screen);
        TAG = "saveDialog";

        // Daily levels charge exactly one currency: prop 2 when the bean's coin price is zero,
        // otherwise prop 1.
        if (GameInfo.levelType == GameInfo.LevelType.daily) {
            if (GameInfo.levelDailyBean.getReviveFirstCoin() == 0)
                diamondNum =
                        GameInfo.levelDailyBean.getReviveFirstDiamond();
            else
                coinNum = GameInfo.levelDailyBean.getReviveFirstCoin();

        } else {
            // Death count minus one, clamped to 0..3, picks the config entry, so counts above 4
            // reuse the last entry; for example a count of 1 gives index 0 and a count of 6 gives
            // index 3.
            int level = MathUtils.clamp(GameScreen.getGamePanel().getSaveDeadNum() - 1, 0, 3);
            diamondNum = getReviveConfig().getReviveDiamondNum()[level];
            coinMulti = getReviveConfig().getReviveGoldNum()[level];

            // Only normal levels have a base coin price; other types stay at 0 through the
            // multiplication, e.g. a base of 100 with a multiplier of 2 gives 200.
            if (GameInfo.levelType == GameInfo.LevelType.normal)
                coinNum = GameInfo.levelBean.getRevivefirst_coin();

            coinNum *= coinMulti;

            // For boss levels the bean's price replaces the computed coin price, but only on the
            // first death.
            if (GameInfo.levelType == GameInfo.LevelType.boss
                    && GameScreen.getGamePanel().getSaveDeadNum() == 1) {     // only for boss
                coinNum = GameInfo.bossBean.getRevive_coin();
            }

            // A count of 4 is the first to reach the top clamped index, and it swaps the header
            // text; the dead-bonus branch below can overwrite this label again.
            if (GameScreen.getGamePanel().getSaveDeadNum() == 4)
                group.<Label>findActor("font").setText("TAKE YOUR LAST " +
                        "CHANCE! BEAT IT!");

        }

        // Looked up even when the dead bonus is off, because show() sets its visibility either
        // way.
        reviveBonus = group.findActor("reviveBonus");
        // Stays -1 when the dead bonus is off, and that value still reaches obtainBonus below.
        int propId = -1;
        if(useDeadBonus) {
            int level = MathUtils.clamp(GameScreen.getGamePanel()
                    .getSaveDeadNum() - 1, 0, 3);
            // The booster table depends on whether the plane is at its current max level; both
            // tables share the clamped death index used for the prices.
            if (GameScreen.getGamePanel().getPlayerPlane().getLevel() ==
                    GameScreen.getGamePanel().getPlayerPlane().getCurrentMaxLevel())
                propId = getReviveConfig().getReviveBoosterMax()[level];
            else
                propId = getReviveConfig().getReviveBoosterNomax()[level];

            group.<Label>findActor("font").setText("Continue to fight and get one free\nbooster?");
            setItemId(propId);
        }

        // The chosen booster id, or -1, is handed to the game panel as soon as the dialog is
        // built, before the player picks any option.
        GameScreen.getGamePanel().obtainBonus(propId);
    }

    private ReviveConfig getReviveConfig() {
        return Assets.instance.gameConfig.getReviveConfig();
    }

    /**
     * Swaps the booster icon inside reviveBonus using the item's non-alternate icon from the ui
     * atlas; reviveBonus must already be looked up, as the constructor does before calling this.
     */
    public void setItemId(int itemId){
        String png = Assets.instance.itemBeans.get(itemId).getIcon_address(false);
        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(png);
        ZGame.instance.changeDrawable(reviveBonus.<Image>findActor("prop_item_ico"), region);
        }

    /**
     * Starts the content one adjusted screen height above its place, slides it back down over 0.3
     * s with a swing-out overshoot, and re-enables input only after the slide ends.
     */
    @Override
    public void showAnimation() {
        Actor dialog = group.findActor("dialog_content");
        dialog.setY(Configuration.adjustScreenHeight);
        Action moveTo = Actions.moveBy(0, -Configuration.adjustScreenHeight, 0.3f, Interpolation
                .swingOut);
        dialog.addAction(Actions.sequence(moveTo, Actions.run(GalaxyAttackGame::resumeInputProcessor)));

    }

    /*
     * (non-Javadoc)
     *
     * @see com.quavivex.dialogs.BaseDialog#show(com.badlogic.gdx. scenes.scene2d.Group)
     */
    @Override
    public void show(Group group) {
        super.show(group);

        // Each layouter pairs a price icon with its amount label; the amounts are set through them
        // further down.
        centerLayouter1 = new CenterLayouter(this.group.findActor("money_icon"),
                this.group.<Label>findActor("money_font"));
        centerLayouter2 = new CenterLayouter(this.group.findActor("money2_icon"),
                this.group.<Label>findActor("money2_font"));

        ScreenUtils.setupCoinAndDiamond((Group) this.group.findActor("top"),screen);

        Group moneyBtn = this.group.findActor("btn_money");
        Group moneyBtn2 = this.group.findActor("btn_money2");
        Group videoBtn = this.group.findActor("btn_video");

        // The video option needs both the reward-ad quota check for slot 1 and an ad that is
        // already loaded.
        showVideoBtn = RewardVideoManager.getInstance().canShowRewardAd(1) && GalaxyAttackGame
                .launcherListener.isVideoAdReady();
        Gdx.app.log("par", coinNum+"---"+showVideoBtn+"---"+diamondNum);

        // The video button shows only when no diamond price exists, so the video and the diamond
        // option never appear together.
        moneyBtn.setVisible(coinNum > 0);
        moneyBtn2.setVisible(   diamondNum > 0);
        videoBtn.setVisible(showVideoBtn && diamondNum <= 0);

        // When exactly two buttons are hidden, the remaining one is centered; when two or more
        // show, they keep the layout file positions, and when all three are hidden the first
        // branch applies to the hidden coin button.
        if(!moneyBtn2.isVisible()&&!videoBtn.isVisible()){
            moneyBtn.setX(this.group.getWidth()/2, Align.center);
        }else if(!moneyBtn.isVisible()&&!moneyBtn2.isVisible()){
            videoBtn.setVisible(true);
            videoBtn.setX(this.group.getWidth()/2, Align.center);
        }else if(!moneyBtn.isVisible()&&!videoBtn.isVisible()){
            moneyBtn2.setX(this.group.getWidth()/2, Align.center);
        }



        // Icons come from items 1 and 2, the same prop ids the two pay buttons charge through
        // subProp.
        String png = Assets.instance.itemBeans.get(1).getIcon_address(false);
        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(png);
        ZGame.instance.changeDrawable(this.group.<Image>findActor("money_icon"), region);
        centerLayouter1.setLabelText(ZGame.instance.formatString(coinNum));

        String png2 = Assets.instance.itemBeans.get(2).getIcon_address(false);
        TextureAtlas.AtlasRegion region2 = Assets.instance.ui.findRegion(png2);
        ZGame.instance.changeDrawable(this.group.<Image>findActor("money2_icon"), region2);
        centerLayouter2.setLabelText(ZGame.instance.formatString(diamondNum));

        this.group.findActor("money_bg").setVisible(true);
        this.group.findActor("money_bg_diamond").setVisible(false);

        lightActor = this.group.findActor("light");

        reviveBonus.setVisible(useDeadBonus);


    }

    /*
     * (non-Javadoc)
     *
     * @see com.quavivex.dialogs.BaseDialog#initButtons()
     */
    @Override
    protected void initButtons() {
        // Alias used to reach screen from inside the anonymous listener.
        final SaveDialog dialog = this;
        CocosUtil.findActor(group, "btn_close", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                giveUp();
            }
        });
        CocosUtil.findActor(group, "btn_money", Touchable.enabled).addListener(new SoundButtonListener() {
            public void touchUpEffect() {
                super.touchUpEffect();
                // subProp reports whether the deduction succeeded; on success the revive is logged
                // and recorded, ResumeDialog is opened with a runnable that calls revive(1,
                // false), and this dialog closes; otherwise the buy dialog opens for the
                // shortfall.
                if (Configuration.settingData.subProp(1, coinNum)) {
                    DDNAManager.getInstance().onBuyReviveChance(2, coinNum);
                    Configuration.settingData.onUserRevivePlane();
                    ResumeDialog resumeDialog = (ResumeDialog) dialog.screen.showDialog(
                            "cocos/dialogs/resumeDialog.json", ResumeDialog.class);
                    resumeDialog.setResumeRunable(new Runnable() {

                        @Override
                        public void run() {
                            GameScreen.getGamePanel().revive(1, false);
                        }
                    });
                    SaveDialog.this.close();
                } else {
                    SaveDialog.this.showBuyPropsDialog(1, coinNum);
                }
            }
        });
        CocosUtil.findActor(group, "btn_money2", Touchable.enabled).addListener(new SoundButtonListener() {
            public void touchUpEffect() {
                super.touchUpEffect();
                if (Configuration.settingData.subProp(2, diamondNum)) {
                    DDNAManager.getInstance().onBuyReviveChance(2, diamondNum);
                    Configuration.settingData.onUserRevivePlane();
                    ResumeDialog resumeDialog = (ResumeDialog) dialog.screen.showDialog(
                            "cocos/dialogs/resumeDialog.json", ResumeDialog.class);

                    resumeDialog.setResumeRunable(new Runnable() {

                        @Override
                        public void run() {
                            // The revive code depends on the price: 6 when exactly one unit of
                            // prop 2 was paid, 7 otherwise; diamondNum is not changed after
                            // construction, so the value the runnable reads is still the price.
                            if (diamondNum == 1) {
                                GameScreen.getGamePanel().revive(6, false);
                            } else {
                                GameScreen.getGamePanel().revive(7, false);
                            }

                        }
                    });

                    SaveDialog.this.close();
                } else {
                    SaveDialog.this.showBuyPropsDialog(2, diamondNum);
                }
            }
        });
        CocosUtil.findActor(group, "btn_video", Touchable.enabled).addListener(new SoundButtonListener() {
            public void touchUpEffect() {
                super.touchUpEffect();
                // No revive happens here; the result comes back later through
                // handleVideoPendingAction with PendingAction.revive.
                GalaxyAttackGame.showVideoAds(PendingAction.revive);
            }
        });
        CocosUtil.findActor(group, "btn_giveUp", Touchable.enabled).addListener(new SoundButtonListener() {
            public void touchUpEffect() {
                super.touchUpEffect();
                giveUp();
            }
        });
    }

    /**
     * Closing, giving up and the countdown timeout all end the level with false before closing.
     */
    protected void giveUp() {
        GameScreen.getGamePanel().end(false);
        close();
    }

    @Override
    public void onBack() {
        // The back key also ends the level with false, after the base dialog's own back handling.
        super.onBack();
        GameScreen.getGamePanel().end(false);
    }

    private void showBuyPropsDialog(int id, int num) {
        // BuyItemsDialog reads these static fields, so they must be set before showDialog builds
        // it; prop 1 maps to type 2, prop 2 to type 4, and any other id throws.
        BuyItemsDialog.propsId = id;
        if(BuyItemsDialog.propsId==1){
            BuyItemsDialog.type = 2;
        }else if(BuyItemsDialog.propsId==2){
            BuyItemsDialog.type = 4;
        }else{
            throw new AssertionError();
        }

        // Asks only for the shortfall, e.g. a price of 300 with 120 owned requests 180.
        BuyItemsDialog.propsCount = num - Configuration.settingData.getProp(id);
        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.quavivex.dialogs.BaseDialog#act(float)
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        // The whole second is captured before advancing, and time advances only while this dialog
        // is on top, so the countdown pauses under ResumeDialog or BuyItemsDialog.
        int floor = (int) time;
        if (screen.getTopDialog() == this)
            time += delta;

        // The label shows the whole seconds left, e.g. time 3.4 shows 6; crossing a whole second
        // while under 10, e.g. 2.98 to 3.01, plays the tick sound.
        group.<Label>findActor("countTime").setText("" + MathUtils.floor(10 - time));
        if (floor != (int) time) {
            if (time < 10) {
                SoundManager.getInstance().onContinueCountDown();
            }
        }
        // The give-up runs on a later frame through postRunnable, and time is reset to 0 after it.
        if (time >= 10 && !pendingClose) {
            pendingClose = true;
            Gdx.app.postRunnable(() -> {
                giveUp();
                time = 0;
            });
        }

        if (barActor == null) {
            barActor = group.findActor("revive_bar");
            maxHeight = barActor.getHeight();
        }

        // The bar shrinks linearly from maxHeight toward zero across the ten seconds.
        barActor.setHeight(maxHeight * (1 - time / 10));

        // Alpha follows a one-second triangle wave: 1 at whole seconds and 0 at half seconds, e.g.
        // time 2.25 gives |0.25 - 0.5| * 2 = 0.5.
        if (lightActor != null)
            lightActor.setColor(1, 1, 1, Math.abs((time % 1) - 0.5f) * 2);

    }

    @Override
    public void handleVideoPendingAction(PendingAction action) {
        super.handleVideoPendingAction(action);
        if (action == PendingAction.revive) {

            // Queued as a run action on the group, so the revive work happens on a later act of
            // the group rather than inside the ad callback; it records reward slot 1 as shown and
            // revives with code 2.
            group.addAction(Actions.run(new Runnable() {

                @Override
                public void run() {
                    RewardVideoManager.getInstance().onRewardAdShown(1);
                    Configuration.settingData.onUserRevivePlane();
                    ResumeDialog resumeDialog = (ResumeDialog) screen.showDialog
                            ("cocos/dialogs/resumeDialog.json", ResumeDialog.class);
                    resumeDialog.setResumeRunable(new Runnable() {

                        @Override
                        public void run() {

                            GameScreen.getGamePanel().revive(2, false);
                        }
                    });
                    close();
                }
            }));
        }
    }
}
