/*
 * Binds the spin screen's scene2d actors to the spin presenter. The constructor finds the three
 * spin buttons, the coin label and the cooldown label in the given group, and routes each button's
 * click to the presenter with its BTN constant. The wheel is a SpinGroupManager created only in
 * setSpinType, so setItems, startSpin and showItemGet need that call first. act drives the wheel
 * and presenter each frame, and dialogs, textures, sounds and fly animations go to the screen's
 * Listener.
 */
package com.quavivex.mvps.spin;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quavivex.PendingAction;
import com.quavivex.ui.SpinGroupManager;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.WebTime;
import com.quavivex.utils.listeners.SoundButtonListener;

import java.util.Locale;

public class SpinView implements SpinContracts.View, SpinGroupManager.Listener {
    private static final String FREE_SPIN_CD_HINT = "NEXT FREE SPIN IN %s";
    private final Group group;
    private final Group spinPart;
    private final Actor btnAd;
    private final Actor btnFree;
    private final Group btnCoin;
    private final Listener listener;
    private final Label freeSpinCDLabel;
    private final Label btnCoinCount;
    /**
     * Null until setSpinType runs.
     */
    private SpinGroupManager spinManager;
    private SpinContracts.Presenter presenter;
    /**
     * Last seconds value written to the cooldown label; the initial -1 makes the first setSpinCD
     * write the text.
     */
    private int freeSpinCD;
    /**
     * -1 until setSpinType runs; after that it stays fixed.
     */
    private int spinType;

    SpinView(Group group, Listener listener) {
        this.group = group;
        this.listener = listener;
        spinPart = (Group) group.findActor("spin_part");
        btnAd = CocosUtil.findActor(group, "btn_spin_ad", Touchable.enabled);
        btnFree = CocosUtil.findActor(group, "btn_spin_free", Touchable.enabled);
        btnCoin = (Group)CocosUtil.findActor(group, "btn_spin_coin", Touchable.enabled);
        btnCoinCount = btnCoin.findActor("btn_label");
        freeSpinCDLabel = (Label) group.findActor("free_spin_cd");
        // childrenOnly lets the buttons receive touches while the group itself is never hit.
        this.group.setTouchable(Touchable.childrenOnly);
        spinType = -1;
        setupListeners();
        freeSpinCD = -1;
    }

    private void setupListeners() {
        Actor[] btns = new Actor[]{btnAd, btnFree, btnCoin};
        int[] type = new int[]{SpinContracts.BTN_AD, SpinContracts.BTN_FREE, SpinContracts.BTN_COIN};
        for (int i = 0, btnsLength = btns.length; i < btnsLength; i++) {
            // Copied into a final local so each anonymous listener captures its own button type;
            // setPresenter must run before any click.
            final int finalType = type[i];
            btns[i].addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    presenter.onBtnClicked(finalType);
                }
            });
        }
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        // Only touchability changes here; which button is visible is left to setBtnType.
        btnCoin.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        btnAd.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
        btnFree.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    @Override
    public void setItems(int[] itemIds, int[] minNums) {
        spinManager.createItems(itemIds, minNums);
    }

    @Override
    public void startSpin(int pendingTarget) {
        spinManager.spinTo(pendingTarget);
        listener.playSpinSE();
    }

    @Override
    public void setBtnType(int newBtnType) {
        btnAd.setVisible(newBtnType == SpinContracts.BTN_AD);
        btnFree.setVisible(newBtnType == SpinContracts.BTN_FREE);
        btnCoin.setVisible(newBtnType == SpinContracts.BTN_COIN);
    }

    @Override
    public void setSpinType(int spinType) {
        // The type can be set only once. Repeating the same type does nothing and a different type
        // throws IllegalStateException, because the wheel and its textures are built only here.
        if (this.spinType != -1) {
            if (this.spinType != spinType) {
                throw new IllegalStateException();
            }
            return;
        }
        this.spinType = spinType;
        // spin type 1 uses panel type 2, every other spin type uses panel type 1
        int panelType = 1;
        if (spinType == 1) {
            panelType = 2;
        }
        spinManager = new SpinGroupManager(spinPart, panelType, this);
        spinManager.changePanelAndFrameTexture(listener.getPanelTexture(panelType), listener.getFrameTexture(panelType));
    }

    @Override
    public void setPresenter(SpinContracts.Presenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void showItemGet(int target, int itemId, int cnt) {
        // The fly animation starts at the center of the winning slot's icon, in the coordinates of
        // the icon's parent.
        Actor icon = spinManager.getItemIcon(target);
        float fromX = icon.getX(Align.center);
        float fromY = icon.getY(Align.center);
        listener.playItemFlyAnimation(itemId, cnt, fromX, fromY, icon.getParent());
    }

    @Override
    public void update() {
        listener.updateScreen();
    }

    @Override
    public void showBuyCoinsDialog(int propId, int requiredCount) {
        listener.showBuyCoinsDialog(propId, requiredCount);
    }

    @Override
    public void setSpinCD(boolean focused, int cdRemained) {
        freeSpinCDLabel.setVisible(focused);
        // The presenter calls this every frame, so visibility is applied each time but the text is
        // rebuilt only when the seconds value changes; Locale.US keeps the formatting fixed across
        // device locales.
        if (freeSpinCD != cdRemained) {
            freeSpinCD = cdRemained;
            String format = String.format(Locale.US, FREE_SPIN_CD_HINT, WebTime.secondToString(cdRemained));
            freeSpinCDLabel.setText(format);
        }
    }

    @Override
    public void addItemGetAnimationPendingCount(int itemId, int count) {
        listener.reserveItemCountForItemFlyAnimation(itemId, count);
    }

    @Override
    public void setSpinCoinCount(int spinCoinCount) {
        btnCoinCount.setText(Integer.toString(spinCoinCount));
    }

    public void act(float delta) {
        // The wheel may not exist before setSpinType, but the presenter is ticked regardless.
        if (spinManager != null) {
            spinManager.act(delta);
        }
        presenter.act(delta);
    }

    @Override
    public void onSpinFinished() {
        presenter.onSpinFinished();
    }

    public void start() {
        presenter.start();
    }

    public void onVideoAdFinished(PendingAction action) {
        // Video-ad callbacks are shared, so only those tagged PendingAction.spin reach this
        // presenter.
        if (action == PendingAction.spin) {
            presenter.onAdFinished();
        }
    }

    public void onVideoAdSkipped(PendingAction action) {
        if (action == PendingAction.spin) {
            presenter.onAdSkipped();
        }
    }

    public boolean shouldKeepFocusOnSpin() {
        return presenter.shouldKeepFocusOnSpin();
    }

    public interface Listener {
        void showBuyCoinsDialog(int propId, int requiredCount);
        void updateScreen();
        TextureRegion getPanelTexture(int panelType);
        TextureRegion getFrameTexture(int panelType);
        void playItemFlyAnimation(int itemId, int count, float x, float y, Actor parent);
        void playSpinSE();

        void reserveItemCountForItemFlyAnimation(int itemId, int count);
    }
}
