/*
 * Binds the battle spin scene group to the presenter. It looks up named actors once in the
 * constructor and forwards button clicks, frame ticks, ad results and wheel-stop notices to the
 * presenter. Presenter commands become actor changes or calls on the caller's Callback. The wheel
 * itself is run by SpinGroupManager, which reports back to this view as its listener, and
 * setPresenter must run before any click or forwarded call.
 */
package com.quavivex.mvps.battlespin;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.ui.SpinGroupManager;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.ZGame;

import java.util.Locale;

public class BattleSpinView implements BattleSpinContracts.View, SpinGroupManager.Listener {

    /**
     * Filled and empty bar tints used by setClaimProgress.
     */
    private static final Color PROGRESS_COLOR = new Color(0.894117647f, 0.721568627f, 0.176470588f, 1f);
    private static final Color PROGRESS_EMPTY_COLOR = new Color(0.164705882f, 0.129411765f, 0.286274510f, 1f);
    private final Group group;
    private final Callback callback;
    private BattleSpinContracts.Presenter presenter;
    private final Group spinGroup;
    private final Group btnAdSpin;
    private final Group btnFreeSpin;
    private final Image spinRewardIcon;
    private final Label spinRewardCount;
    private final Label spinProgressLabel;
    private final Image[] spinProgressRects;
    private final SpinGroupManager spinManager;

    BattleSpinView(Group group, Callback callback) {
        this.group = group;
        this.callback = callback;
        // Actors are found by name, so a scene lacking any of these names leaves the field null,
        // and later calls on it fail.
        this.spinGroup = group.findActor("spin_group");
        this.btnAdSpin = this.group.findActor("btn_spin_ad");
        this.btnFreeSpin = this.group.findActor("btn_spin_free");
        this.spinRewardIcon = this.group.findActor("spin_reward_icon");
        this.spinRewardCount = this.group.findActor("spin_reward_count");
        this.spinProgressLabel = this.group.findActor("spin_points_count");

        this.spinProgressRects = findProgressRects(group);

        spinManager = new SpinGroupManager(spinGroup, 3, this);

        setupListeners();
    }

    private void setupListeners() {
        // childrenOnly lets the buttons take touches while the group itself does not.
        group.setTouchable(Touchable.childrenOnly);
        btnAdSpin.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onAdSpinClicked();
            }
        });

        btnFreeSpin.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                presenter.onFreeSpinClicked();
            }
        });
    }

    private Image[] findProgressRects(Group group) {
        // Ten bars, matching the presenter's threshold of 10 and the x/10 label.
        Image[] progressRects = new Image[10];
        // Bar actors are numbered from 1
        for (int i = 0; i < progressRects.length; i++) {
            progressRects[i] = group.findActor("spin_bar_" + (i + 1));
        }
        return progressRects;
    }

    @Override
    public void setPresenter(BattleSpinContracts.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setClaimReward(int itemId, int itemCount) {
        // Looks up the item's icon name in the loaded item beans, then its region in the UI atlas.
        String icon_address = Assets.instance.itemBeans.get(itemId).getIcon_address(false);
        TextureAtlas.AtlasRegion icon = Assets.instance.ui.findRegion(icon_address);

        ZGame.instance.changeDrawable(spinRewardIcon, icon);

        spinRewardCount.setText(Integer.toString(itemCount));
    }

    @Override
    public void setClaimProgress(int spinPoints) {
        Image[] progressRects = this.spinProgressRects;
        for (int i = 0; i < progressRects.length; i++) {
            // e.g. spinPoints 3 tints bars 0 to 2 as filled and 3 to 9 as empty; values above 10
            // fill all ten.
            progressRects[i].setColor(i < spinPoints ? PROGRESS_COLOR : PROGRESS_EMPTY_COLOR);
        }

        // Locale.US keeps the digits ASCII whatever the device locale.
        spinProgressLabel.setText(String.format(Locale.US, "%d/%d", spinPoints, 10));
    }

    @Override
    public void setAdSpinBtnEnabled(boolean enabled) {
        // Disabling touch keeps the button drawn but ignores its clicks, unlike the visibility
        // setter.
        btnAdSpin.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    @Override
    public void setAdSpinBtnVisible(boolean visible) {
        btnAdSpin.setVisible(visible);
    }

    @Override
    public void setFreeSpinBtnEnabled(boolean enabled) {
        btnFreeSpin.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
    }

    @Override
    public void setFreeSpinBtnVisible(boolean visible) {
        btnFreeSpin.setVisible(visible);
    }

    @Override
    public void startSpin(int target) {
        spinManager.spinTo(target);
        // The sound starts with the wheel; the stop comes back later through onSpinFinished.
        callback.playSpinSE();
    }

    @Override
    public void setSpinItems(int[] itemIds, int[] itemNums) {
        spinManager.createItems(itemIds, itemNums);
    }

    @Override
    public void update() {
        callback.updateScreen();
    }

    @Override
    public void addItemGetAnimationPendingCount(int itemId, int total) {
        callback.reserveItemCountForItemFlyAnimation(itemId, total);
    }

    @Override
    public void showItemsGet(int target, int itemId, int count) {
        // Center of the slot's icon in its parent's coordinates, passed along with that parent so
        // the callback can place the fly animation.
        Actor itemIcon = spinManager.getItemIcon(target);
        float dx = itemIcon.getX(Align.center);
        float dy = itemIcon.getY(Align.center);
        callback.playItemFlyAnimation(itemId, count, dx, dy, itemIcon.getParent());
    }

    @Override
    public void showSpinPointsRewardGet(int itemId, int count) {
        float dx = spinRewardIcon.getX(Align.center);
        float dy = spinRewardIcon.getY(Align.center);
        callback.playItemFlyAnimation(itemId, count, dx, dy, spinRewardIcon.getParent());
    }

    @Override
    public void finish() {
        callback.finish();
    }

    /**
     * SpinGroupManager.Listener hook; the presenter's state check decides whether it has any
     * effect.
     */
    @Override
    public void onSpinFinished() {
        presenter.onSpinFinished();
    }

    public void start(int invokeType, int invokeLevel, boolean isInvokeLevelFirstPlay, boolean freeSpinEnabled) {
        presenter.start(invokeType, invokeLevel, isInvokeLevelFirstPlay, freeSpinEnabled);
    }

    public void onAdSkipped() {
        presenter.onAdSkipped();
    }

    public void onAdFinished() {
        presenter.onAdFinished();
    }

    /**
     * The wheel advances before the presenter ticks its timer and its ad button state.
     */
    public void act(float delta) {
        spinManager.act(delta);
        presenter.act(delta);
    }

    public boolean canFinish() {
        return presenter.canFinish();
    }

    /**
     * Forwards the dialog close, so the presenter can record a skip and send its report.
     */
    public void onFinished() {
        presenter.onDialogFinished();
    }

    /**
     * Everything outside the scene group goes through here: sound, screen refresh, item fly
     * animations and closing.
     */
    public interface Callback {

        void playSpinSE();

        void updateScreen();

        void playItemFlyAnimation(int itemId, int count, float dx, float dy, Group parent);

        void reserveItemCountForItemFlyAnimation(int itemId, int total);

        void finish();
    }
}
