/*
 * Lets the player pick a plane from a list and reports the chosen number through a PlaneListener
 * when the dialog closes. Callers fill the static fields (available planes, timed flags, expiry
 * times, initial choice and listener) before showing it. The constructor and show copy these into
 * instance fields and clear most of them, so each set of values serves one dialog.
 * PreparePlanePane draws the list and calls back through the Adapter interface to open other
 * dialogs. Tapping the backing layer closes the dialog at once, while the confirm button plays a
 * click animation and closes after 0.3 seconds.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.constants.Constant;
import com.quavivex.screen.BaseScreen;
import com.quavivex.ui.PreparePlanePane;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.LClickListener;
import com.quavivex.utils.listeners.SoundButtonListener;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class PreparePlaneDialog extends BaseDialog implements PreparePlanePane.Adapter {

    /**
     * Fallback list that numbers the planes from 1 up to PLANE_NUM, for example 1, 2, 3 when
     * PLANE_NUM is 3.
     */
    private static final int[] DEFAULT_PLANES = new int[Constant.PLANE_NUM];
    private final int[] mAvailablePlanes;
    private final boolean[] mTimed;
    private final long[] mExpireTime;

    static {
        for (int i = 0; i < Constant.PLANE_NUM; i++) {
            DEFAULT_PLANES[i] = i + 1;
        }
    }

    public static PlaneListener planeListener;
    /**
     * Unlike the other hand-off fields this one is never cleared, so it keeps the last value set.
     */
    public static int initChooseItem = 1;
    // 设置为null则显示默认的飞机列表
    // 只用于下一次显示，之后会被设置为null
    public static int[] availablePlanes = null;
    public static boolean[] timed;
    public static long[] expireTime;
    private PlaneListener mPlaneListener;
    private PreparePlanePane pane;

    public PreparePlaneDialog(Group group, BaseScreen screen) {
        super(group, screen);
        // A null hand-off selects the default list, and the field is cleared either way.
        mAvailablePlanes = availablePlanes != null ? availablePlanes : DEFAULT_PLANES;
        availablePlanes = null;
        // Timed flags and expiry times are passed through unchecked and stay null when the caller
        // set none.
        mTimed = timed;
        mExpireTime = expireTime;
        timed = null;
        expireTime = null;
    }

    @Override
    public void show(Group group) {
        super.show(group);
        // The listener is taken in show rather than in the constructor. It is cleared so that only
        // this dialog receives the next choice.
        mPlaneListener = planeListener;
        planeListener = null;
        pane = new PreparePlanePane(this, mAvailablePlanes, initChooseItem, mTimed, mExpireTime);
        pane.setWidth(720);
        pane.setHeight(404);
        this.group.addActor(pane);
        Actor bg = this.group.findActor("bg");
        // Centres the pane on the bg actor, 25 units below its centre.
        pane.setPosition(bg.getX(Align.center), bg.getY(Align.center) - 25, Align.center);
        initAnimation();
    }

    private void initAnimation() {
        BaseAnimation animation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/anniusg.json"));
        ZGame.instance.addToAnimation(group.findActor("btn_confirm"), animation, "confirm", Align.center);
        animation.setScale(1f);
    }

    @Override
    protected void initButtons() {
        super.initButtons();
        layer.addListener(new LClickListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                close();
            }
        });
        CocosUtil.findActor(group, "btn_confirm", Touchable.enabled).addListener(new SoundButtonListener() {
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                BaseAnimation animation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/anniudianji.json"));
                ZGame.instance.actAnimationBefore(PreparePlaneDialog.this.group.findActor("btn_confirm"), animation, "feijixuanze", Align.center).setScale(1f);
                // The delay lets the click animation play before the dialog closes.
                PreparePlaneDialog.this.group.addAction(Actions.delay(0.3f, Actions.run(PreparePlaneDialog.this::close)));
            }
        });
    }

    @Override
    public void update() {
        super.update();
        // Passes each screen update on to the pane.
        pane.update();
    }

    @Override
    public void close() {
        super.close();
        // The chosen plane is reported only if, after the base close, the screen still has a top
        // dialog.
        if (screen.getTopDialog() == null) return;
        if (mPlaneListener != null) {
            mPlaneListener.onClose(pane.getChooseNum());
        }
    }

    @Override
    public void showDialog(String uiDialog, Class<? extends BaseDialog> type) {
        // Dialogs that the pane asks for are opened on the owning screen.
        screen.showDialog(uiDialog, type);
    }

    public interface PlaneListener {
        void onClose(int chooseItem);
    }
}
