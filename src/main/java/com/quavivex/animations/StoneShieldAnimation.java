package com.quavivex.animations;

/**
 * The shield in front of an asteroid while it cannot be hurt. The stone acts, places and draws it
 * itself, so it is never added to a group; it loops "animation".
 */
public class StoneShieldAnimation extends BasePoolAnimation {
    public StoneShieldAnimation() {
        super("animations/stone_shield.json", false);
        setAnimation(0, "animation", true);
    }

    @Override
    public void reset() {
        super.reset();
        setAnimation(0, "animation", true);
    }
}
