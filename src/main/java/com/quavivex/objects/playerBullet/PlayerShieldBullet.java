/*
 * Shield-type player bullet drawn only as the looping "animation" from plane8_dun, which follows
 * the bullet centre. Its skin comes from cross: 219 gives "2" and anything else gives "1". The
 * empty doCollision means touching things does not use it up.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class PlayerShieldBullet extends Bullet {

    private static final IntMap<String> SHIELD_BULLET_SKIN = new IntMap<>();

    static {
        SHIELD_BULLET_SKIN.put(19, "1");
        SHIELD_BULLET_SKIN.put(219, "2");
    }

    BaseAnimation baseAnimation;

    public PlayerShieldBullet() {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerBulletShield);
        baseAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/plane8_dun.json", SkeletonData.class));
        baseAnimation.setAnimation(0, "animation", true);
        noDrawTexture = true;
    }


    @Override
    public void initRegion(TextureRegion image, int cross) {
        super.initRegion(image, cross);
        String skins = SHIELD_BULLET_SKIN.get(cross, "1");
        baseAnimation.setSkin(skins);
    }


    @Override
    public void act(float delta) {
        super.act(delta);
        // The animation is advanced in step with the bullet.
        baseAnimation.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The animation is repositioned on every draw so it follows the bullet's current centre.
        baseAnimation.setPosition(getX(Align.center), getY(Align.center));
        baseAnimation.draw(batch, parentAlpha);
        super.draw(batch, parentAlpha);
    }

    @Override
    public void doCollision(BaseCollision collideObject) {

    }
}
