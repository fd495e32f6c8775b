/*
 * Hosts the pre-battle preparation view and carries out the requests it makes through
 * PrepareV2View.Adapter. The battle setup comes from the static prepareInfo, which must be set
 * before show and is cleared right after the view starts with it. Most adapter methods load static
 * fields on the target dialog or screen, then ask the screen to show that dialog or end into that
 * screen. Those fields must therefore be set before the show or end call. Starting a battle ends
 * into GameScreen with the chosen battle info, and the event button ends into SpecialEventScreen
 * with a way back to the current level.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.mvps.preparev2.PrepareV2Factory;
import com.quavivex.mvps.preparev2.PrepareV2View;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.GameScreen;
import com.quavivex.screen.LevelScreenV2;
import com.quavivex.screen.SpecialEventScreen;
import com.quavivex.specialevents.SpecialEventProgressGroup;
import com.quavivex.utils.EnsurePackage;

public class PrepareV2Dialog extends BaseDialog implements PrepareV2View.Adapter, SpecialEventProgressGroup.Adapter {

    public static GameInfo.BattlePrepareInfo prepareInfo;
    private SpecialEventProgressGroup specialEventProgress;
    PrepareV2View view;

    public PrepareV2Dialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void show(Group group) {
        super.show(group);
        // The factory receives the dialog group, this dialog as the adapter, and the
        // Configuration.poor flag.
        view = new PrepareV2Factory().create(this.group, this, Configuration.poor);
        // A missing prepareInfo fails hard rather than letting the view start without a battle
        // setup.
        if (prepareInfo == null) throw new AssertionError();
        view.start(prepareInfo);
        prepareInfo = null;

        // Created after the view and bound to the layout's event_progress_group actor.
        specialEventProgress = new SpecialEventProgressGroup(this, this.group.findActor("event_progress_group"));
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Advances the view once per frame.
        view.act();
    }

    @Override
    public void gotoGame(GameInfo.BattlePrepareInfo battleInfo) {
        GameScreen.battleInfo = battleInfo;
        screen.end(GameScreen.class);
    }

    @Override
    public void update() {
        super.update();
        // Both the view and the event progress group are refreshed on screen updates, so update
        // must not run before show, which creates them.
        view.onScreenUpdated();
        specialEventProgress.update();
    }

    @Override
    public void showBuyBoostsDialog(int requiredBombs, BuyBoostsDialog.Listener listener) {
        BuyBoostsDialog.propId = requiredBombs;
        BuyBoostsDialog.onClose = listener;
        screen.showDialog("cocos/dialogs/buyBoostsDialog.json", BuyBoostsDialog.class);
    }

    @Override
    public void showPlaneChooseDialog(int initChoose, int[] availablePlanes, PreparePlaneDialog.PlaneListener listener, boolean[] timed, long[] expireTime) {
        // The plane dialog fields are set inside the EnsurePackage callback, right before
        // showDialog, so they belong to the dialog that this call opens.
        EnsurePackage.call(Assets.instance, screen, 0, () -> {
            PreparePlaneDialog.expireTime = expireTime;
            PreparePlaneDialog.timed = timed;
            PreparePlaneDialog.initChooseItem = initChoose;
            PreparePlaneDialog.availablePlanes = availablePlanes;
            PreparePlaneDialog.planeListener = listener;
            screen.showDialog("cocos/dialogs/preparePlaneDialog.json", PreparePlaneDialog.class);
        });
    }

    public Actor getProp4Actor() {
        return view.getProp4Actor();
    }

    public Actor getStartActor() {
        return group.findActor("btn_start");
    }

    @Override
    public void onStartClicked() {
        // Only a LevelScreenV2 host reacts; on other screens the start click does nothing here.
        if (screen instanceof LevelScreenV2) {
            ((LevelScreenV2) screen).onPrepareDialogStartClicked();
        }
    }

    @Override
    public void showBuyEnergyDialog() {
        screen.showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
    }

    @Override
    public void showUnlockDialog(String message) {
        TipDialog.message = message;
        screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
    }

    @Override
    public void showStarRequiredDialog(int required, int actual) {
        StarsRequiredDialog.requiredCount = required;
        StarsRequiredDialog.currentCount = actual;
        screen.showDialog("cocos/dialogs/starRequiredDialog.json", StarsRequiredDialog.class);
    }

    @Override
    public void onBombPropChosen() {
        if (screen instanceof LevelScreenV2) {
            ((LevelScreenV2) screen).onBombPropsChosen();
        }
    }

    @Override
    public void ensureAssetsDownloaded(Runnable runnable) {
        EnsurePackage.call(Assets.instance, screen, 0, runnable);
    }

    @Override
    public void gotoEventScreen(int eventId) {
        SpecialEventScreen.eventId = eventId;
        // The return point rebuilds a level screen at the view's current level with the flag set
        // to true.
        LevelScreenV2.Param param = new LevelScreenV2.Param(view.getCurrentLevel(), true);
        SpecialEventScreen.returnScreen = new SpecialEventScreen.ReturnLevel(param);
        screen.end(SpecialEventScreen.class);
    }
}
