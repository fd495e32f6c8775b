/*
 * Connects a daily-mode prepare view to the screen. show builds the view through
 * DailyPrepareFactory after super.show and starts it with dailyType. act and update then forward
 * each frame and each screen refresh to it. The view calls back through the Adapter methods; most
 * fill the target dialog's statics and open it on the screen, while gotoGame hands the battle info
 * to GameScreen and ends this screen.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.mvps.dailyprepare.DailyPrepareFactory;
import com.quavivex.mvps.dailyprepare.DailyPrepareView;
import com.quavivex.screen.BaseScreen;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.EnsurePackage;

/**
 * Hosts the prepare view of a daily mode. The caller sets dailyType (1 to 3) before showDialog.
 */
public class DailyPrepareDialog extends BaseDialog implements DailyPrepareView.Adapter {

    public static int dailyType;
    /**
     * This stays null until show runs, so act and update rely on show having run first.
     */
    private DailyPrepareView view;

    public DailyPrepareDialog(Group group, BaseScreen screen) {
        super(group, screen);
    }

    @Override
    public void show(Group group) {
        super.show(group);
        // The view is built on this.group, the dialog's own layout, not on the container passed in
        // under the same name.
        view = new DailyPrepareFactory().createView(this.group, this);
        view.start(dailyType);
    }

    @Override
    protected boolean shouldRescale() {
        return true;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        view.act();
    }

    @Override
    public void update() {
        super.update();
        view.onScreenUpdated();
    }

    @Override
    public void gotoGame(GameInfo.BattlePrepareInfo battleInfo) {
        // The static is set before end, since it is the only channel here that carries the battle
        // info on to the game screen.
        GameScreen.battleInfo = battleInfo;
        screen.end(GameScreen.class);
    }

    @Override
    public void showBuyBoostsDialog(int propId, BuyBoostsDialog.Listener listener) {
        BuyBoostsDialog.propId = propId;
        BuyBoostsDialog.onClose = listener;
        screen.showDialog("cocos/dialogs/buyBoostsDialog.json", BuyBoostsDialog.class);
    }

    /**
     * Buys one start ticket of a plane for coins.
     */
    @Override
    public void showBuyPlaneBoostsDialog(int propId, int price) {
        BuyItemsDialog.type = BuyItemsDialog.TYPE_BUY_BOOSTS;
        BuyItemsDialog.propsId = propId;
        BuyItemsDialog.boostPrice = price;
        // The listener is cleared so that one left by an earlier buy dialog is not called.
        BuyItemsDialog.listener = null;
        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    @Override
    public void showPlaneChooseDialog(int initChoose, int[] availablePlanes, PreparePlaneDialog.PlaneListener listener, boolean[] timed, long[] expireTime) {
        // The statics are set and the dialog opened only inside the callback EnsurePackage runs,
        // so nothing opens before that call completes.
        EnsurePackage.call(Assets.instance, screen, 0, () -> {
            PreparePlaneDialog.expireTime = expireTime;
            PreparePlaneDialog.timed = timed;
            PreparePlaneDialog.initChooseItem = initChoose;
            PreparePlaneDialog.availablePlanes = availablePlanes;
            PreparePlaneDialog.planeListener = listener;
            screen.showDialog("cocos/dialogs/preparePlaneDialog.json", PreparePlaneDialog.class);
        });
    }

    @Override
    public void showUnlockDialog(String message) {
        TipDialog.message = message;
        screen.showDialog("cocos/dialogs/tipDialog.json", TipDialog.class);
    }

    @Override
    public void showBuyEnergyDialog() {
        screen.showDialog("cocos/dialogs/buyEnergyDialog.json", BuyEnergyDialog.class);
    }
}
