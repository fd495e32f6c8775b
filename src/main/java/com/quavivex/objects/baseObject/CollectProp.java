/*
 * Collectible fragment shown as a looping Spine animation instead of the base texture. It moves
 * like other collect props. When the player touches it, it strengthens the player and increases
 * the fragment count.
 */
package com.quavivex.objects.baseObject;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.GameInfo;
import com.quavivex.assets.Assets;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class CollectProp extends BaseCollectProp {
    private BaseAnimation baseAnimation;//碎片爆出动画
    public CollectProp(){
        baseAnimation = new BaseAnimation((SkeletonData) Assets.instance.assetManager.get("animations/suipian_down.json"));
        baseAnimation.setAnimation(0, "animation", true);
        noDrawTexture = true;//不需要绘制父类纹理
    }

    @Override
    public void act(float deltaTime) {
        baseAnimation.act(deltaTime);
        super.act(deltaTime);
    }

    @Override
    public void doCollision(BaseCollision collision) {
        super.doCollision(collision);
        if (collision instanceof PlayerPlane){
            ((PlayerPlane) collision).onEatProp(5);//强化
            GameInfo.collectNum ++;//碎片数量
        }
        // Removal happens after any collision, not only one with the player.
        GameScreen.getGamePanel().removeObject(this);
    }
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Alignment 1 is Align.center, so the animation is centred on the prop. super.draw still
        // runs so the debug outline is drawn.
        baseAnimation.setPosition(getX(1), getY(1), 1);
        baseAnimation.draw(batch, parentAlpha);
    }
}
