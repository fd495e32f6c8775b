/*
 * A player cyclone whose hit area comes from a Spine skeleton rather than the bullet's own
 * polygon. The constructor picks the skeleton skin from the skin ID, mirrors even IDs, loops an
 * animation chosen by level, and builds one BaseCollision for each bounding-box slot. Every act
 * moves the animation to the bullet, advances it, and copies each slot's world vertices into the
 * matching collision polygon, so getCollisions reflects the current frame. The bullet's own
 * doCollision does nothing, and showHitAnimation plays a pooled hit effect at a target.
 */
package com.quavivex.objects.playerBullet;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Pools;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.quavivex.GalaxyAttackGame;
import com.quavivex.animations.CycloneHitAnimation;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.assets.Configuration;
import com.quavivex.objects.Bullet;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.zlibgdx.BaseAnimation;

public class CycloneBullet extends Bullet {
    /**
     * Each slot must exist and hold a bounding-box attachment when the bullet is built, or the
     * lookup or cast in the constructor throws.
     */
    private static final String[] BOUNDING_BOX_SLOT_NAMES = {"bb1", "bb2", "bb3"};
    /**
     * Skin IDs not in this map fall back to skin "1".
     */
    private static final IntMap<String> SKIN_ID_TO_SKELETON_SKIN = new IntMap<>();
    static {
        SKIN_ID_TO_SKELETON_SKIN.put(1, "1");
        SKIN_ID_TO_SKELETON_SKIN.put(2, "1");
        SKIN_ID_TO_SKELETON_SKIN.put(201, "2");
        SKIN_ID_TO_SKELETON_SKIN.put(202, "2");
    }
    private final BaseAnimation cycloneAnimation;
    private final String skinName;
    private final Slot[] boundingBoxSlots;
    private final BoundingBoxAttachment[] boundingBoxAttachments;
    private final BaseCollision[] baseCollisions;

    public CycloneBullet(int level, int skinID) {
        super(Assets.instance.game.findRegion("bullet1"), CollideAssets.playerLaser);
        cycloneAnimation = new BaseAnimation(Assets.instance.assetManager.get("animations/xinjufeng.json"
                , SkeletonData.class));
        skinName = SKIN_ID_TO_SKELETON_SKIN.get(skinID, "1");
        cycloneAnimation.setSkin(skinName);
        // Even IDs such as 2 and 202 are mirrored horizontally; odd IDs such as 1 and 201 are not.
        cycloneAnimation.setFlip(skinID % 2 == 0, false);
        cycloneAnimation.setAnimation(0, getAnimationName(level), true);
        noDrawTexture = true;
        boundingBoxSlots = new Slot[BOUNDING_BOX_SLOT_NAMES.length];
        boundingBoxAttachments = new BoundingBoxAttachment[BOUNDING_BOX_SLOT_NAMES.length];
        baseCollisions = new BaseCollision[BOUNDING_BOX_SLOT_NAMES.length];
        Skeleton skeleton = cycloneAnimation.getSkeleton();
        TextureAtlas.AtlasRegion atlasRegion = Assets.instance.game.findRegion("bullet1");
        for (int i = 0; i < BOUNDING_BOX_SLOT_NAMES.length; i++) {
            boundingBoxSlots[i] = skeleton.findSlot(BOUNDING_BOX_SLOT_NAMES[i]);
            boundingBoxAttachments[i] = (BoundingBoxAttachment) boundingBoxSlots[i].getAttachment();
            // Sized to the attachment's world vertex count and left as zeros until the first act
            // fills them.
            float[] polygonVertices = new float[boundingBoxAttachments[i].getWorldVerticesLength()];
            Polygon polygon = new Polygon(polygonVertices);
            baseCollisions[i] = new BaseCollision(atlasRegion, polygon, CollideAssets.playerBullet);
            baseCollisions[i].entity = false;
        }
    }

    /**
     * 99 gives "max", 0 or less gives "1", and above 16 gives "8". Otherwise integer division
     * pairs levels: 1 and 2 give "1", 5 gives "3", and 15 and 16 give "8".
     */
    protected String getAnimationName(int level) {
        if (level == 99) {
            return "max";
        } else if (level <= 0) {
            return "1";
        } else if (level > 16) {
            return "8";
        } else {
            return String.valueOf((level + 1) / 2);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        cycloneAnimation.setPosition(getX(), getY());
        cycloneAnimation.act(delta);
        for (int i = 0; i < boundingBoxAttachments.length; i++) {
            BoundingBoxAttachment boundingBoxAttachment = boundingBoxAttachments[i];
            Slot boundingBoxSlot = boundingBoxSlots[i];
            BaseCollision baseCollision = baseCollisions[i];
            float[] vertices = baseCollision.polygon.getVertices();
            // Writes the slot's world vertices straight into the polygon's own array with stride
            // 2. setVertices then passes the same array back so the polygon recomputes its
            // transformed vertices.
            boundingBoxAttachment.computeWorldVertices(boundingBoxSlot, 0, boundingBoxAttachment.getWorldVerticesLength(),
                    vertices, 0, 2);
            baseCollision.polygon.setVertices(vertices);
        }
    }

    @Override
    public void doCollision(BaseCollision collision) {

    }

    @Override
    public void removeBullet() {
        GameScreen.getGamePanel().removeObject(this);
    }

    @Override
    public void draw(Batch batch, float delta) {
        cycloneAnimation.setPosition(getX(), getY());
        // The skeleton art is turned -90 degrees relative to the bullet's rotation.
        cycloneAnimation.setRotation(getRotation() - 90f);
        super.draw(batch, delta);
        cycloneAnimation.draw(batch, delta);
        if (Configuration.objectDebug) {
            debugDraw(batch);
        }
    }

    private void debugDraw(Batch batch) {
        // The batch is ended before the ShapeRenderer begins and restarted afterwards, and its
        // matrices are copied so the outlines line up with the sprites.
        batch.end();
        ShapeRenderer shapeRenderer = GalaxyAttackGame.getShaperRender();
        shapeRenderer.begin();
        shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
        shapeRenderer.setTransformMatrix(batch.getTransformMatrix());
        for (BaseCollision baseCollision : baseCollisions) {
            float[] vertices = baseCollision.polygon.getVertices();
            for (int i = 0; i < vertices.length; i += 2) {
                float x1 = vertices[i];
                float y1 = vertices[i + 1];
                // The modulo wraps the last vertex back to the first, closing the outline.
                float x2 = vertices[(i + 2) % vertices.length];
                float y2 = vertices[(i + 3) % vertices.length];

                shapeRenderer.rectLine(x1, y1, x2, y2, 0.1f, Color.GREEN, Color.GREEN);
            }
            Rectangle boundingRectangle = baseCollision.polygon.getBoundingRectangle();
            // The current colour is copied and restored around the blue bounding rectangle so
            // later shapes keep their colour.
            Color originalColor = shapeRenderer.getColor().cpy();
            shapeRenderer.setColor(Color.BLUE);
            shapeRenderer.rect(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width, boundingRectangle.height);
            shapeRenderer.setColor(originalColor);
        }
        shapeRenderer.end();
        batch.begin();
    }

    public BaseCollision[] getCollisions(){
        return this.baseCollisions;
    }

    public void showHitAnimation(BaseCollision hitTarget) {
        // No hit effect is shown in poor mode.
        if(Configuration.poor){
            return;
        }
        CycloneHitAnimation animation = Pools.obtain(CycloneHitAnimation.class);
        animation.setAnimation(0,"animation",false);
        // Uses the cyclone's own skin name so the hit effect matches its look.
        animation.setSkin(skinName);
        animation.setScale(0.5f);
        animation.setPosition(hitTarget.getX(Align.center),hitTarget.getY(Align.center));
        GameScreen.getGamePanel().addHitAnimation(animation);
    }
}
