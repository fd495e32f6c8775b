/*
 * Shows a looping Spine animation that follows the owner's muzzle x but is pinned vertically at
 * the visible bounds' y plus PlayerFixYLaserGun.Y_OFFSET, lining up with the fixed-Y laser. It
 * fires nothing, since checkShoot never calls super and only adds and positions the animation.
 */
package com.quavivex.objects.playerObject;

import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.objects.baseObject.BaseObject;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.IntObjPair;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * 固定Y坐标的装饰动画枪支
 */

public class PlayerFixYDecorationGun extends PlayerGun {
    /**
     * Shapes 12 and 212 both load the laser12 animation, with skins "1" and "2". Any other shape
     * loads laser plus its own number and keeps the default skin.
     */
    private static final IntMap<IntObjPair<String>> ANIMATION_SKIN_MAP = new IntMap<>();

    static {
        ANIMATION_SKIN_MAP.put(12, new IntObjPair<>(12, "1"));
        ANIMATION_SKIN_MAP.put(212, new IntObjPair<>(12, "2"));
    }

    private final BaseAnimation baseAnimation;
    private boolean added;

    /**
     * @param baseObject
     * @param gunType      枪口类型
     * @param angle        枪口基础角度
     * @param offsetX      枪口x偏移
     * @param offsetY      枪口y偏移
     * @param speedMultiple 子弹飞行速度
     * @param damageMultiple 子弹伤害系数
     */
    public PlayerFixYDecorationGun(BaseObject baseObject, int gunType, float angle, float offsetX, float offsetY, float speedMultiple, float damageMultiple) {
        super(baseObject, gunType, angle, offsetX, offsetY, speedMultiple, damageMultiple);
        int shape = playerBulletBean.getShape();
        final IntObjPair<String> temp = ANIMATION_SKIN_MAP.get(shape);
        // For example, shape 212 gives file index 12, while shape 5, which is not in the map,
        // gives index 5.
        final int animIndex = temp != null ? temp.num : shape;
        this.baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/laser" + animIndex + ".json", SkeletonData.class));
        // Plays animation "1" on track 0, looping.
        this.baseAnimation.setAnimation(0,"1",true);
        if(temp != null) {
            this.baseAnimation.setSkin(temp.str);
        }
    }


    @Override
    public void checkShoot(float dt, boolean endTouch) {
        // The animation is added lazily on the first checkShoot and only once.
        if(!added) {
            added = true;
            GameScreen.getGamePanel().addAnimation(baseAnimation);
        }
        float x = baseObject.getX() + baseObject.getWidth() * offsetX / 100;
        // y ignores the owner and offsetY, so the animation stays fixed relative to the visible
        // area.
        float y = GameScreen.getGamePanel().getVisibleBounds().y + PlayerFixYLaserGun.Y_OFFSET;
        baseAnimation.setPosition(x, y);
    }

    @Override
    public void dispose() {
        super.dispose();
        this.baseAnimation.remove();
    }
}
