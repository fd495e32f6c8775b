/*
 * Shows a waiting dialog with a looping plane animation while a purchase is pending. Taps on the
 * backing layer reach the listener only after the dialog has been visible for more than two
 * seconds. The listener is handed over through a static field that the constructor reads and then
 * clears, so the field must be set before each construction. Closing plays no hide animation and
 * detaches the layer and the group at once.
 */
package com.quavivex.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.assets.Assets;
import com.quavivex.screen.BaseScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PendingPurchaseDialog extends BaseDialog {

    private final Listener mListener;
    private static final float MINIMAL_SHOW_TIME = 2f;
    public static Listener listener;
    private float showTime;

    public PendingPurchaseDialog(Group group, BaseScreen screen) {
        super(group, screen);
        // Take the static hand-off listener and clear it so that a later dialog does not reuse it.
        mListener = listener;
        listener = null;
    }

    @Override
    public void show(Group group) {
        super.show(group);
        BaseAnimation baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/plane1.json", SkeletonData.class));
        baseAnimation.setSkin("1");
        baseAnimation.setAnimation(0, "fly", true);
        baseAnimation.setScale(0.7f);
        Actor actor = this.group.findActor("plane_placeholder");
        // The animation goes right after the placeholder in the same parent, which keeps its draw
        // order. It takes the placeholder's position before the placeholder is removed.
        actor.getParent().addActorAfter(actor, baseAnimation);
        baseAnimation.setPosition(actor.getX(), actor.getY());
        actor.remove();
        layer.setTouchable(Touchable.enabled);
        layer.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Guards against early taps: with MINIMAL_SHOW_TIME at 2, a tap at 1.5 seconds is
                // ignored and one at 2.1 seconds is forwarded.
                if (showTime > MINIMAL_SHOW_TIME) {
                    mListener.onLayerClicked();
                }
            }
        });
        // The visible-time counter starts at zero each time the dialog is shown.
        showTime = 0f;
    }

    @Override
    public void showAnimation() {
        GalaxyAttackGame.resumeInputProcessor();
    }

    @Override
    protected void hideAnimation() {
        onDialogStartClosing();
        layer.remove();
        group.remove();
        removeDialogGroup();
    }

    public void tryClose() {
        if (isClosed()) return;
        // Closing is deferred to the render thread on a later frame rather than run inside this
        // call.
        Gdx.app.postRunnable(this::close);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Negative deltas are clamped to zero, so the counter never decreases.
        showTime += Math.max(delta, 0.0f);
    }

    public interface Listener {
        void onLayerClicked();
    }
}
