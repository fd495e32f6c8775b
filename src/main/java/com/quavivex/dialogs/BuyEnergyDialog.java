/*
 * Hosts the buy-energy view in a dialog and serves as its adapter, supplying video ads, item-fly
 * animations, the crystal top-up dialog and screen refresh. The view is built in show, after the
 * base dialog has set up its group. It then gets frame updates from act and ad results from the
 * video callbacks.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.PendingAction;
import com.quavivex.mvps.buyenergy.BuyEnergyFactory;
import com.quavivex.mvps.buyenergy.BuyEnergyView;
import com.quavivex.screen.BaseScreen;

public class BuyEnergyDialog extends BaseDialog implements BuyEnergyView.Adapter {
    private BaseDialog mItemFlyDialog;
    private BuyEnergyView view;

    public BuyEnergyDialog(Group actor, BaseScreen screen) {
        super(actor, screen);
    }

    @Override
    public void show(Group rootGroup) {
        super.show(rootGroup);

        // Cached once; when it is null, showItemFlyAnimation uses the screen.
        mItemFlyDialog = findItemFlyDialog();

        view = new BuyEnergyFactory().createView(group, this);
        view.start();
    }

    @Override
    public boolean showVideoAd() {
        return GalaxyAttackGame.showVideoAds(PendingAction.energy);
    }

    @Override
    public void showItemFlyAnimation(int itemId, int itemCount, float posX, float posY, Actor icon) {
        if (mItemFlyDialog != null) {
            mItemFlyDialog.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, itemCount);
            mItemFlyDialog.itemFly(itemId, itemCount, posX, posY, icon);
        } else {
            screen.getTopResourceDisplayManager().reserveItemCountForUpdater(itemId, itemCount);
            screen.itemFly(itemId, itemCount, posX, posY, icon);
        }
    }

    @Override
    public void showBuyDiamondDialog(int propsCount) {
        // The statics are set before showDialog because BuyItemsDialog copies them in its
        // constructor; prop 2 with TYPE_BUY_DIAMOND asks for crystals.
        BuyItemsDialog.propsCount = propsCount;
        BuyItemsDialog.propsId = 2;
        BuyItemsDialog.type = BuyItemsDialog.TYPE_BUY_DIAMOND;

        screen.showDialog("cocos/dialogs/buyItemsDialog.json", BuyItemsDialog.class);
    }

    @Override
    public void updateScreen() {
        screen.update();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // view is assigned only in show, so act relies on show having run first.
        view.act(delta);
    }

    @Override
    public void handleVideoPendingAction(PendingAction action) {
        super.handleVideoPendingAction(action);

        // Only energy ad results reach the view; other actions are left to the base class.
        if (action == PendingAction.energy) {
            view.onAdWatched();
        }
    }

    @Override
    public void handleVideoSkippedAction(PendingAction action) {
        super.handleVideoSkippedAction(action);

        if (action == PendingAction.energy) {
            view.onAdSkipped();
        }
    }
}
