/*
 * Shows a guide overlay over a button. create converts the button's centre to stage coordinates,
 * parses the hint scene and adds the overlay to the stage; start plays the intro animation. A
 * scaled mask image sits centred on the button, while the hint group carries a confirm button that
 * reports onConfirm. Touches outside a 30-unit circle around the button report onClose, and
 * touches inside that circle pass through to the actors beneath.
 */
package com.quavivex.gameGroup;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.CocosUtil;
import com.quavivex.utils.listeners.SoundButtonListener;

public class SupplyDepotGuideLayerGroup extends Group {

    /**
     * Scratch vector shared by every create call; its values are passed to the constructor
     * straight away as plain floats.
     */
    private static Vector2 sStageCoordinates = new Vector2();

    private final Image mMaskLayer;
    private final Group mHintGroup;
    private Listener mListener;
    /**
     * Button centre in stage coordinates. hit compares touches against it, which lines up because
     * this group is never moved from the stage origin.
     */
    private final Vector2 mCenterPoint;

    private SupplyDepotGuideLayerGroup(float x, float y, Group hintGroup) {
        mMaskLayer = createMaskLayer();
        mMaskLayer.setPosition(x, y, Align.center);
        mHintGroup = hintGroup;
        mMaskLayer.setPosition(x, y, Align.center);
        // Centres the BASE_HEIGHT-tall hint vertically, so a screen 120 units taller gives y 60.
        // On screens no taller than BASE_HEIGHT, the hint is also scaled down by the height ratio
        // about its centre.
        mHintGroup.setY((Configuration.adjustScreenHeight - Constant.BASE_HEIGHT) / 2);
        if (Configuration.adjustScreenHeight <= Constant.BASE_HEIGHT) {
            mHintGroup.setOrigin(Align.center);
            mHintGroup.setScale(Configuration.adjustScreenHeight / Constant.BASE_HEIGHT);
        }
        addActor(mMaskLayer);
        addActor(mHintGroup);

        mCenterPoint = new Vector2(x, y);
        setTouchable(Touchable.enabled);
        // Only the hint's children and this group itself take touches; the mask is visual only.
        mMaskLayer.setTouchable(Touchable.disabled);
        mHintGroup.setTouchable(Touchable.childrenOnly);
        addListener(new LayerClickListener());
        Actor button = CocosUtil.findActor(mHintGroup, "btn_confirm", Touchable.enabled);
        button.addListener(new SoundButtonListener(){
            @Override
            public void touchUpEffect() {
                super.touchUpEffect();
                // onConfirm fires only if a listener has been set.
                if(mListener != null){
                    mListener.onConfirm();
                }
            }
        });
    }

    private Image createMaskLayer() {
        Image image = new Image(Assets.instance.ui.findRegion("guide_focus_mask"));
        image.setScale(5);
        image.setOrigin(Align.center);
        return image;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        // Children are checked first, so the confirm button takes precedence.
        Actor hit = super.hit(x, y, touchable);
        if (hit != null) {
            return hit;
        }
        // Squared distance from the button centre is compared with 900, which is 30 squared. A
        // touch 20 and 25 away gives 1025, so the layer catches it and closes. A touch 10 and 10
        // away gives 200, and null lets it reach the highlighted button below.
        x -= mCenterPoint.x;
        y -= mCenterPoint.y;
        float distance = x * x + y * y;
        // 30 ^ 2 = 900
        if (distance > 900) {
            return this;
        }
        return null;
    }

    public void start() {
        // The mask jumps to scale 20 and shrinks to 5 over 0.2 s, closing in on the button. The
        // hint is hidden, then after the same 0.2 s it is shown at alpha 0 and fades in over 0.2
        // s.
        mMaskLayer.addAction(Actions.sequence(
                Actions.scaleTo(20, 20),
                Actions.scaleTo(5, 5, 0.2F, Interpolation.pow2Out)));
        mHintGroup.setVisible(false);
        mHintGroup.addAction(Actions.sequence(
                Actions.delay(0.2F),
                Actions.alpha(0),
                Actions.show(),
                Actions.alpha(1, 0.2F)));
    }

    public static SupplyDepotGuideLayerGroup create(BaseScreen screen, Actor button) {
        Group group = button.getParent();
        sStageCoordinates.set(button.getX(Align.center), button.getY(Align.center));
        // The button's position is local to its parent, so it is converted first; the overlay
        // lives directly on the stage.
        group.localToStageCoordinates(sStageCoordinates);
        Group hintGroup = screen.parseScene("cocos/group/supplyDepotUnlockedHint.json");
        SupplyDepotGuideLayerGroup layerGroup = new SupplyDepotGuideLayerGroup(sStageCoordinates.x, sStageCoordinates.y, hintGroup);
        screen.getStage().addActor(layerGroup);
        return layerGroup;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onConfirm();

        void onClose();
    }

    class LayerClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Any click that lands on the layer itself, outside the circle and off the hint's
            // children, reports onClose.
            super.clicked(event, x, y);
            if(mListener != null){
                mListener.onClose();
            }
        }
    }

}
