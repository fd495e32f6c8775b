package com.quavivex.objects.boss;

import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * The target mark boss 13 puts on the player before it jumps above them: it stays on the player
 * for the given time and then removes itself.
 */
public class Boss13EarlyWarningAnimation extends BaseAnimation {
    private final PlayerPlane target;
    private final float duration;
    private float time;

    public Boss13EarlyWarningAnimation(SkeletonData skeletonData, PlayerPlane target, float duration) {
        super(skeletonData);
        this.target = target;
        this.duration = duration;
        follow();
    }

    private void follow() {
        setPosition(target.getX(Align.center), target.getY(Align.center));
    }

    @Override
    public void act(float delta) {
        time += delta;
        if (time >= duration) {
            remove();
            return;
        }
        follow();
        super.act(delta);
    }
}
