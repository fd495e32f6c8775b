package com.quavivex.objects.boss;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.quavivex.objects.playerObject.PlayerPlane;
import com.quavivex.screen.GameScreen;
import com.quavivex.utils.PathTracker;

/**
 * Moves a boss along its path once it has arrived. The bean's position holds x,y pairs: the first
 * is where the boss arrives, and with more pairs the boss follows them at its speed, moveType
 * telling what happens at the end (0 stop there, 1 start over, 2 go back the same way). A boss
 * with a single point sways left and right around it unless moveType is 0. A new phase may bring
 * its own path: the boss first glides to its start, and skills wait until it is there.
 * <p>
 * The path only moves the boss by its own steps, so recoil and skill moves add up with it. Skills
 * that move the boss pause the path and leave the way back as a pause offset, which resume walks
 * back, at once (mode 0) or over a second (mode 1).
 */
public class BossMove {
    private static final float SWAY = 150f;
    private static final float RETURN_DURATION = 1f;
    private static final float MIN_PHASE_SPEED = 200f;
    private static final float FREAK_TURN_SPEED = 90f;
    /**
     * Turning waits this long after a skill action, while the boss turns back on its own.
     */
    private static final float ROTATION_HOLD = 1f;

    private final BossPlane boss;
    private PathTracker tracker;
    private int cycleType;
    private final Vector2 last = new Vector2();
    private boolean pathFinished;
    private boolean paused;
    private final Vector2 pauseOffset = new Vector2();
    private boolean phaseMoving;
    private float[] phasePath;
    private int phaseMoveType;
    private final Array<BossSkillAction> skillActions = new Array<>();
    private float rotationHold;

    public BossMove(BossPlane boss) {
        this.boss = boss;
    }

    public boolean isPhaseMoving() {
        return phaseMoving;
    }

    /**
     * Starts the glide to a phase's path; a phase without a path keeps the current one.
     */
    public void setPhasePath(int[] path, int moveType) {
        if (path == null || path.length < 2) {
            return;
        }
        phasePath = new float[path.length - path.length % 2];
        for (int i = 0; i < phasePath.length; i++) {
            phasePath[i] = path[i];
        }
        phaseMoveType = moveType;
        phaseMoving = true;
    }

    public void actPosition(float delta) {
        if (paused) {
            return;
        }
        if (phaseMoving) {
            glideToPhasePath(delta);
            return;
        }
        if (tracker == null) {
            if (phasePath != null) {
                return;
            }
            int[] position = boss.getBossBean().getPosition();
            float[] path = new float[position.length - position.length % 2];
            for (int i = 0; i < path.length; i++) {
                path[i] = position[i];
            }
            startPath(path, boss.getBossBean().getMoveType());
            if (tracker == null) {
                return;
            }
        }
        tracker.updatePosition(delta);
        boss.moveBy(tracker.getPositionX() - last.x, tracker.getPositionY() - last.y);
        last.set(tracker.getPositionX(), tracker.getPositionY());
        if (cycleType == 0 && !pathFinished && tracker.isEnded()) {
            pathFinished = true;
            boss.onPathFinished();
        }
    }

    private void startPath(float[] path, int moveType) {
        cycleType = moveType;
        pathFinished = false;
        if (path.length == 2) {
            if (moveType == 0) {
                tracker = null;
                return;
            }
            float x = path[0], y = path[1];
            path = new float[]{x, y, x + SWAY, y, x - SWAY, y, x, y};
            cycleType = 1;
        } else if (path.length < 2) {
            tracker = null;
            return;
        }
        tracker = new PathTracker(null, path, Math.max(1f, boss.moveSpeed), cycleType, null);
        last.set(path[0], path[1]);
    }

    private void glideToPhasePath(float delta) {
        float dx = phasePath[0] - boss.getX(Align.center);
        float dy = phasePath[1] - boss.getY(Align.center);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float step = Math.max(boss.moveSpeed, MIN_PHASE_SPEED) * delta;
        if (distance <= step) {
            boss.moveBy(dx, dy);
            phaseMoving = false;
            startPath(phasePath, phaseMoveType);
        } else {
            boss.moveBy(dx / distance * step, dy / distance * step);
        }
    }

    /**
     * Freaks (bosses that are not main bosses) turn toward the player; main bosses keep their
     * rotation. No turning while a skill action runs, or shortly after.
     */
    public void actRotation(float delta) {
        if (skillActions.size > 0) {
            return;
        }
        if (rotationHold > 0) {
            rotationHold -= delta;
            return;
        }
        if (boss.getBossBean().isBoss() || GameScreen.getGamePanel() == null) {
            return;
        }
        PlayerPlane player = GameScreen.getGamePanel().getPlayerPlane();
        if (player == null) {
            return;
        }
        float angle = MathUtils.atan2(player.getY(Align.center) - boss.getY(Align.center),
                player.getX(Align.center) - boss.getX(Align.center)) * MathUtils.radDeg;
        // Rotation 0 faces down, which is an aim angle of -90.
        float diff = ((angle + 90 - boss.getRotation()) % 360 + 540) % 360 - 180;
        float step = FREAK_TURN_SPEED * delta;
        boss.rotateBy(MathUtils.clamp(diff, -step, step));
    }

    public void actSkillAction(float delta) {
        for (int i = skillActions.size - 1; i >= 0; i--) {
            BossSkillAction action = skillActions.get(i);
            action.act(delta);
            if (action.isFinish()) {
                skillActions.removeIndex(i);
                rotationHold = ROTATION_HOLD;
            }
        }
    }

    public void addSkillAction(BossSkillAction action) {
        skillActions.add(action);
    }

    public void bossMovePause() {
        paused = true;
    }

    /**
     * @param mode 0 jumps back by the pause offset at once, 1 glides back over a second before
     *             the path goes on
     */
    public void bossMoveResume(int mode) {
        float dx = pauseOffset.x, dy = pauseOffset.y;
        pauseOffset.setZero();
        if (mode == 0 || (dx == 0 && dy == 0)) {
            boss.moveBy(dx, dy);
            paused = false;
            return;
        }
        boss.addAction(Actions.sequence(Actions.moveBy(dx, dy, RETURN_DURATION),
                Actions.run(() -> paused = false)));
    }

    public void addPauseOffset(float dx, float dy) {
        pauseOffset.add(dx, dy);
    }
}
