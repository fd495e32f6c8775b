package com.quavivex.objects.boss;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.attachments.VertexAttachment;
import com.quavivex.assets.Assets;
import com.quavivex.assets.CollideAssets;
import com.quavivex.constants.Constant;
import com.quavivex.objects.baseObject.BaseCollision;
import com.quavivex.objects.baseObject.BasePlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.unityUtils.boss.BossPartBean;
import com.quavivex.utils.zlibgdx.BaseParticleAnimation;

/**
 * A hittable area of an animated boss, on the slot its bean names. It sits on the boss's centre,
 * and its polygon is the boss collider boss{N}_{name} for its state (normal, broken or
 * invincible), in pixels around the boss centre, turned with the boss; without collider data it
 * takes the outline of the slot's attachment.
 * <p>
 * A part with HP takes the damage itself and breaks at 0: its slot shows the broken attachment,
 * the broken animation and particle play, and its launchers stop. A part without HP, or a broken
 * one, passes the damage to the boss. While invincible (an invincible phase, a parent part still
 * whole, or the boss itself) it takes no damage, passes it to the boss if its bean says so, and
 * lets shots through unless it collides while invincible. The slot's "skins" are attachment names
 * of that slot.
 */
public class BossPart extends BasePlane {
    private static final Vector2 tmp = new Vector2();

    private final AniBossPlane boss;
    private final BossPartBean bean;
    private final int index;
    private final float maxHp;
    private final Slot slot;
    private final float[] normalPolygon;
    private final float[] brokenPolygon;
    private final float[] invinciblePolygon;
    private float[] currentPolygon;
    private float[] slotVertices;
    private String currentAttachment;
    private boolean broken;
    private float baseColorAlpha = 1;

    public BossPart(AniBossPlane boss, BossPartBean bean, int index) {
        super(null, new Polygon(new float[]{0, 0, 1, 0, 0, 1}), CollideAssets.enemyPlane,
                bean.hasHp() ? bean.getHp() : 0, 1);
        this.boss = boss;
        this.bean = bean;
        this.index = index;
        this.maxHp = hitPoint;
        this.noDrawTexture = true;
        this.entity = false;
        int bossNum = boss.getBossBean().getSkinId() + 1;
        slot = bean.getSlotName() == null ? null : boss.getBossAnimation().getSkeleton().findSlot(bean.getSlotName());
        normalPolygon = collider(bossNum, bean.getNormalCollideName());
        brokenPolygon = collider(bossNum, bean.getBrokenCollideName());
        invinciblePolygon = collider(bossNum, bean.getInvincibleCollideName());
        update();
    }

    private static float[] collider(int bossNum, String name) {
        return name == null ? null : Constant.createBossPolygonByUnity(bossNum, name, 1, 1);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        update();
    }

    /**
     * Follows the boss and shows the state's attachment and polygon. Runs after the boss has
     * posed its skeleton for the frame.
     */
    private void update() {
        setPosition(boss.getX(Align.center), boss.getY(Align.center));
        boolean invincible = isInvincible();
        showAttachment(broken ? bean.getBrokenSkin() : invincible && bean.getInvincibleSkin() != null
                ? bean.getInvincibleSkin() : bean.getNormalSkin());
        if (slot != null) {
            slot.getColor().a = baseColorAlpha;
        }
        float[] shape = broken && brokenPolygon != null ? brokenPolygon
                : invincible && invinciblePolygon != null ? invinciblePolygon : normalPolygon;
        if (shape != null) {
            if (shape != currentPolygon) {
                currentPolygon = shape;
                polygon.setVertices(shape);
            }
            setRotation(boss.getRotation());
        } else {
            currentPolygon = null;
            setRotation(0);
            followSlotOutline();
        }
    }

    private void showAttachment(String name) {
        if (slot == null || name == null || name.equals(currentAttachment)) {
            return;
        }
        Skeleton skeleton = boss.getBossAnimation().getSkeleton();
        if (skeleton.getAttachment(slot.getData().getIndex(), name) != null) {
            skeleton.setAttachment(slot.getData().getName(), name);
            currentAttachment = name;
        }
    }

    /**
     * The slot's attachment outline around the boss centre (already turned with the skeleton), or
     * a box of the boss's size when there is nothing to outline.
     */
    private void followSlotOutline() {
        Attachment attachment = slot == null ? null : slot.getAttachment();
        int count;
        if (attachment instanceof RegionAttachment) {
            count = 8;
            slotVertices = ensure(slotVertices, count);
            ((RegionAttachment) attachment).computeWorldVertices(slot.getBone(), slotVertices, 0, 2);
        } else if (attachment instanceof VertexAttachment && ((VertexAttachment) attachment).getWorldVerticesLength() >= 6) {
            count = ((VertexAttachment) attachment).getWorldVerticesLength();
            slotVertices = ensure(slotVertices, count);
            ((VertexAttachment) attachment).computeWorldVertices(slot, 0, count, slotVertices, 0, 2);
        } else {
            float w = boss.getWidth() * 0.3f, h = boss.getHeight() * 0.3f;
            polygon.setVertices(new float[]{-w, -h, w, -h, w, h, -w, h});
            return;
        }
        float cx = getX(), cy = getY();
        float[] vertices = new float[count];
        for (int i = 0; i < count; i += 2) {
            vertices[i] = slotVertices[i] - cx;
            vertices[i + 1] = slotVertices[i + 1] - cy;
        }
        polygon.setVertices(vertices);
    }

    private static float[] ensure(float[] array, int length) {
        return array != null && array.length >= length ? array : new float[length];
    }

    public boolean isInvincible() {
        if (boss.isInvincibleState()) {
            return true;
        }
        for (int phase : bean.getInvinciblePhases()) {
            if (phase == boss.getPhase()) {
                return true;
            }
        }
        for (int parent : bean.getParentParts()) {
            // Part ids in the data start at 1.
            if (boss.isPartAlive(parent - 1)) {
                return true;
            }
        }
        return false;
    }

    private boolean letsShotsThrough() {
        return !broken && isInvincible() && !bean.isInvincibleCollide();
    }

    @Override
    public boolean touchAnother(BaseCollision collision) {
        return !letsShotsThrough();
    }

    @Override
    public void doCollision(BaseCollision collision) {
        if (letsShotsThrough()) {
            return;
        }
        super.doCollision(collision);
    }

    @Override
    public void bloodLoss(float damage) {
        if (broken || !bean.hasHp() && !isInvincible()) {
            boss.bloodLoss(damage);
            return;
        }
        if (isInvincible()) {
            if (bean.isDamageBossWhenInvincibleCollide()) {
                boss.bloodLoss(damage);
            }
            return;
        }
        hitPoint -= damage;
        if (hitPoint <= 0) {
            hitPoint = 0;
            breakPart();
        }
    }

    /**
     * A part is not removed when its HP runs out; it breaks and stays as a way to hurt the boss.
     */
    @Override
    protected void dead() {
        breakPart();
    }

    private void breakPart() {
        if (broken) {
            return;
        }
        broken = true;
        if (bean.getBrokenAnimation() != null && boss.getBossAnimation().checkAnimation(bean.getBrokenAnimation())) {
            // On a track of its own, so the boss's idle and attacks go on.
            boss.getBossAnimation().setAnimation(1 + index, bean.getBrokenAnimation(), false);
        }
        if (bean.getDamagedParticle() != null && !bean.getDamagedParticle().isEmpty()) {
            BaseParticleAnimation particle = new BaseParticleAnimation("animations/particle/" + bean.getDamagedParticle(),
                    Assets.instance.game, false);
            getSlotPosition(tmp);
            particle.setPosition(tmp.x, tmp.y);
            GameScreen.getGamePanel().addAnimation(particle);
        }
        if (bean.getLaunchers() != null) {
            for (int launcher : bean.getLaunchers()) {
                // Launcher ids in the data start at 1.
                if (launcher >= 1 && launcher <= boss.getPieceManager().getLauncherNum()) {
                    boss.getPieceManager().setAlive(false, launcher - 1);
                }
            }
        }
    }

    private void getSlotPosition(Vector2 out) {
        if (slot != null) {
            out.set(slot.getBone().getWorldX(), slot.getBone().getWorldY());
        } else {
            out.set(boss.getX(Align.center), boss.getY(Align.center));
        }
    }

    /**
     * Where the part's mini HP bar goes, in panel coordinates: the hpBarBone, else the slot's bone.
     */
    public void getHpBarPosition(Vector2 out) {
        Bone bone = bean.getHpBarBone() == null ? null : boss.getBossAnimation().getSkeleton().findBone(bean.getHpBarBone());
        if (bone != null) {
            out.set(bone.getWorldX(), bone.getWorldY());
        } else {
            getSlotPosition(out);
        }
    }

    public float getHpBarScale() {
        return bean.getHpBarScale();
    }

    public boolean isHasHp() {
        return bean.hasHp();
    }

    public boolean isBroken() {
        return broken;
    }

    public BossPlane getBoss() {
        return boss;
    }

    public float getMaxHp() {
        return maxHp;
    }

    /**
     * Shows or hides the part's slot in the boss skeleton.
     */
    public void setBaseColorAlpha(float alpha) {
        baseColorAlpha = alpha;
        if (slot != null) {
            slot.getColor().a = alpha;
        }
    }
}
