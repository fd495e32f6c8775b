/*
 * Builds a tall, scrollable level map as one Group. The constructor sizes it to hold enough cycles
 * for all levels and bosses. It then adds actors in draw order: connecting lines, a planet group
 * for each level, boss node groups, and the bouncing current-level arrow. Each element is placed
 * from the position, size and anchor tables of LevelPlaneData, lifted by its cycle. Lock, star,
 * boss and click data is read from the Adapter while building; later, only playStarAnimation reads
 * stars again. Once the plane is in a ScrollPane, takeControlOfParentScrollPane sets the pane up
 * and lets the focus values use the pane's height.
 */
package com.quavivex.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.constants.Constant;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * The level map: cycles of CYCLE_PLANET_COUNT planets and CYCLE_BOSS_COUNT boss nodes stacked
 * bottom to top, laid out from LevelPlaneData. Level 0 is at the bottom. Every fourth planet is a
 * boss-level planet, and boss node j hangs off planet 4j + 3. It lives in a vertical ScrollPane.
 */
public class LevelPlane extends Group implements LevelPlaneData {

    /**
     * Indices are 0-based. Negative values from getLastPlayedLevel and getLastPlayedBoss are
     * treated as none.
     */
    public interface Adapter {
        boolean isBossLevel(int levelIndex);

        boolean isLevelLocked(int levelIndex);

        int getLevelStars(int levelIndex);

        int getLastPlayedLevel();

        int getNewestUnlockedLevel();

        void onLevelClicked(int levelIndex);

        boolean shouldBossShowPlaneIcon();

        boolean isBossUnlocked(int bossLevelIndex);

        int getBossStars(int bossLevelIndex);

        int getBossPlaneId(int bossLevelIndex);

        int getBossSkinId(int bossLevelIndex);

        void onBossLevelClicked(int bossLevelIndex);

        int getLastPlayedBoss();
    }

    /**
     * Room under the first cycle for the bottom bar and above the last one for the top bar and
     * the last planet, which reaches past CYCLE_HEIGHT.
     */
    private static final float BOTTOM_PADDING = 160f;
    private static final float TOP_PADDING = 360f;
    /**
     * Height of each level line, which pivots on its left middle.
     */
    private static final float LINE_THICKNESS = 8f;
    private static final float STAR_DELAY = 0.3f;
    private static final float STAR_DURATION = 0.3f;
    /**
     * The arrow moves this far up and back down, each half taking 0.5 s.
     */
    private static final float ARROW_BOUNCE = 12f;

    private final Adapter adapter;
    private final TextureAtlas atlas;
    private final int levelNum;
    private final int bossNum;
    private final float offsetX;
    private final Level[] levels;
    private final Boss[] bosses;
    private Image currentArrow;
    /**
     * Set only by takeControlOfParentScrollPane and null before that, so the focus math uses the
     * screen height until then.
     */
    private ScrollPane scrollPane;

    public LevelPlane(int levelNum, Adapter adapter, int bossNum, TextureAtlas atlas) {
        this.levelNum = levelNum;
        this.bossNum = bossNum;
        this.adapter = adapter;
        this.atlas = atlas;
        // Takes enough cycles for whichever list is longer. For example, if a cycle held 8
        // planets, 20 levels would need ceil(2.5) = 3 cycles; the boss count is rounded up the
        // same way and the larger result wins.
        int cycles = Math.max(MathUtils.ceil(levelNum / (float) CYCLE_PLANET_COUNT),
                MathUtils.ceil(bossNum / (float) CYCLE_BOSS_COUNT));
        // Height is the bottom padding, plus one CYCLE_HEIGHT per cycle, plus the top padding.
        setSize(Configuration.adjustScreenWidth, BOTTOM_PADDING + cycles * CYCLE_HEIGHT + TOP_PADDING);
        // The tables are drawn for a 720 wide screen; wider screens centre them.
        offsetX = (getWidth() - Constant.BASE_WIDTH) / 2f;
        // Drawn without a transform matrix, so scaling or rotating the plane would not reach its
        // children.
        setTransform(false);

        // Lines first, so they run under the planets and boss nodes.
        for (int i = 0; i + 1 < levelNum; i++) {
            addLine(i);
        }
        // A boss line is drawn only when its boss-level planet exists; for example, boss 2 needs
        // level index 11 to be below levelNum.
        for (int i = 0; i < bossNum && bossLevelIndex(i) < levelNum; i++) {
            addBossLine(i);
        }

        levels = new Level[levelNum];
        for (int i = 0; i < levelNum; i++) {
            levels[i] = new Level(i);
            addActor(levels[i].group);
        }
        bosses = new Boss[bossNum];
        // Boss nodes are added after the planets, so they draw on top of them.
        for (int i = 0; i < bossNum; i++) {
            bosses[i] = new Boss(i);
            addActor(bosses[i].group);
        }
        // The arrow marks the level the screen was opened on, else the newest unlocked one; a
        // boss opened on gently pulses instead.
        int lastPlayed = adapter.getLastPlayedLevel();
        // An index out of range leaves the map without an arrow (see placeCurrentArrow).
        placeCurrentArrow(lastPlayed >= 0 ? lastPlayed : adapter.getNewestUnlockedLevel());
        int lastPlayedBoss = adapter.getLastPlayedBoss();
        // Only an in-range boss pulses; the scale works around the icon's origin set by place.
        if (lastPlayedBoss >= 0 && lastPlayedBoss < bossNum) {
            Actor icon = bosses[lastPlayedBoss].icon;
            icon.addAction(Actions.forever(Actions.sequence(
                    Actions.scaleTo(1.06f, 1.06f, 0.6f, Interpolation.sine),
                    Actions.scaleTo(1f, 1f, 0.6f, Interpolation.sine))));
        }
    }

    private static int bossLevelIndex(int bossIndex) {
        // Boss 0 belongs to level 3, boss 1 to level 7, and boss 2 to level 11.
        return bossIndex * 4 + 3;
    }

    private float cycleY(int cycle) {
        // Bottom of a cycle: cycle 0 starts just above BOTTOM_PADDING, since plane y grows upward.
        return BOTTOM_PADDING + cycle * CYCLE_HEIGHT;
    }

    private float[] planetPosition(int levelIndex) {
        // The table row repeats every cycle, lifted by the cycle's height. For example, if a cycle
        // held 8 planets, level 10 would use row 2 in cycle 1.
        float[] position = PLANET_POSITION[levelIndex % CYCLE_PLANET_COUNT];
        return new float[]{offsetX + position[0], cycleY(levelIndex / CYCLE_PLANET_COUNT) + position[1]};
    }

    private boolean isBossLevel(int levelIndex) {
        return adapter.isBossLevel(levelIndex);
    }

    private float[] levelSize(int levelIndex) {
        return isBossLevel(levelIndex) ? BOSS_LEVEL.SIZE : NORMAL_LEVEL.SIZE;
    }

    /**
     * The line leaves from its LINE_POSITION and runs to the centre of the next planet.
     */
    private void addLine(int levelIndex) {
        // The start point comes from this level's table row. The end is the centre of the next
        // planet: its bottom-left position plus half of the size for its planet type.
        float[] start = LINE_POSITION[levelIndex % CYCLE_PLANET_COUNT];
        float startX = offsetX + start[0];
        float startY = cycleY(levelIndex / CYCLE_PLANET_COUNT) + start[1];
        float[] next = planetPosition(levelIndex + 1);
        float[] nextSize = levelSize(levelIndex + 1);
        float dx = next[0] + nextSize[0] / 2f - startX;
        float dy = next[1] + nextSize[1] / 2f - startY;
        Image line = new Image(atlas.findRegion("level_map_line"));
        line.setTouchable(Touchable.disabled);
        line.setSize((float) Math.sqrt(dx * dx + dy * dy), LINE_THICKNESS);
        line.setOrigin(0, LINE_THICKNESS / 2f);
        // Lowered by half the thickness, so the line's middle starts exactly on the point,
        // matching the origin set above.
        line.setPosition(startX, startY - LINE_THICKNESS / 2f);
        line.setRotation(MathUtils.atan2(dy, dx) * MathUtils.radiansToDegrees);
        addActor(line);
    }

    /**
     * BOSS_LINE_POSITION holds the start point and the angle; the line's left middle sits there.
     */
    private void addBossLine(int bossIndex) {
        float[] row = BOSS_LINE_POSITION[bossIndex % CYCLE_BOSS_COUNT];
        Image line = new Image(atlas.findRegion("level_map_boss_line"));
        line.setTouchable(Touchable.disabled);
        line.setSize(BOSS_LINE_SIZE[0], BOSS_LINE_SIZE[1]);
        line.setOrigin(0, BOSS_LINE_SIZE[1] / 2f);
        // Gets the same cycle lift as the planets, lowered by half the line's height so its left
        // middle sits on the start point.
        line.setPosition(offsetX + row[0], cycleY(bossIndex / CYCLE_BOSS_COUNT) + row[1] - BOSS_LINE_SIZE[1] / 2f);
        line.setRotation(row[2]);
        addActor(line);
    }

    /**
     * Places an element of a tagged table: position is its bottom left, anchor its origin.
     */
    private static <T extends Actor> T place(Group parent, T actor, int tag, float[][] positions, float[][] sizes, float[][] anchors) {
        // tag picks the same row in all three tables, so the tables have to share one row order.
        actor.setBounds(positions[tag][0], positions[tag][1], sizes[tag][0], sizes[tag][1]);
        actor.setOrigin(anchors[tag][0], anchors[tag][1]);
        parent.addActor(actor);
        return actor;
    }

    private TextureRegion bossRegion(int bossIndex) {
        // The picture region is chosen by the adapter's skin id; for example, skin 5 gives
        // level_map_boss_5.
        return atlas.findRegion("level_map_boss_" + adapter.getBossSkinId(bossIndex));
    }

    private void placeCurrentArrow(int levelIndex) {
        // Only one arrow exists at a time, so the old one is removed first.
        if (currentArrow != null) {
            currentArrow.remove();
            currentArrow = null;
        }
        // An index out of range, including -1, leaves the map with no arrow.
        if (levelIndex < 0 || levelIndex >= levelNum) {
            return;
        }
        float[][] positions = isBossLevel(levelIndex) ? BOSS_LEVEL.POSITIONS : NORMAL_LEVEL.POSITIONS;
        float[][] sizes = isBossLevel(levelIndex) ? BOSS_LEVEL.SIZES : NORMAL_LEVEL.SIZES;
        float[][] anchors = isBossLevel(levelIndex) ? BOSS_LEVEL.ANCHORS : NORMAL_LEVEL.ANCHORS;
        // The arrow sits inside the level's group, so it is placed from that planet type's table
        // row for TAG_CURRENT_ARROW.
        currentArrow = place(levels[levelIndex].group, new Image(atlas.findRegion("level_map_current_arrow")),
                TAG_CURRENT_ARROW, positions, sizes, anchors);
        currentArrow.setTouchable(Touchable.disabled);
        currentArrow.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0, ARROW_BOUNCE, 0.5f, Interpolation.sineOut),
                Actions.moveBy(0, -ARROW_BOUNCE, 0.5f, Interpolation.sineIn))));
    }

    /**
     * Sets up the pane this plane was put in: vertical scrolling only, no horizontal overscroll.
     */
    public void takeControlOfParentScrollPane() {
        // Must be called after this plane has been set in a ScrollPane; the cast fails for any
        // other parent.
        scrollPane = (ScrollPane) getParent();
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setOverscroll(false, true);
        scrollPane.setSmoothScrolling(true);
        scrollPane.setCancelTouchFocus(true);
    }

    private float viewportHeight() {
        // Until the pane is taken over, the screen height is used.
        return scrollPane != null ? scrollPane.getHeight() : Configuration.adjustScreenHeight;
    }

    /**
     * The pane's scrollY (0 is the top of the plane) that puts the point in the middle of the
     * screen.
     */
    private float scrollYFor(float y) {
        // Converts the plane's bottom-up y to the pane's top-down scroll. For example, a plane
        // 5000 high, a point at y 1000 and a viewport 1280 high give 5000 - 1000 - 640 = 3360.
        return getHeight() - y - viewportHeight() / 2f;
    }

    public float getFocusLevelY(int levelIndex) {
        // Indices out of range are clamped to the first or last level.
        return scrollYFor(getLevelPlanetPosition(MathUtils.clamp(levelIndex, 0, levelNum - 1), new Vector2()).y);
    }

    public float getBossFocusLevelY(int bossIndex) {
        return scrollYFor(getBossIconPosition(MathUtils.clamp(bossIndex, 0, bossNum - 1), new Vector2()).y);
    }

    /**
     * Centre of the level's planet, in this plane's coordinates.
     */
    public Vector2 getLevelPlanetPosition(int levelIndex, Vector2 out) {
        Actor planet = levels[levelIndex].planet;
        Group group = levels[levelIndex].group;
        // The planet is a child of the level group, so the group's offset is added to the planet's
        // centre within it.
        return out.set(group.getX() + planet.getX(Align.center), group.getY() + planet.getY(Align.center));
    }

    /**
     * Centre of the boss node's boss picture, in this plane's coordinates.
     */
    public Vector2 getBossIconPosition(int bossIndex, Vector2 out) {
        Actor icon = bosses[bossIndex].icon;
        Group group = bosses[bossIndex].group;
        return out.set(group.getX() + icon.getX(Align.center), group.getY() + icon.getY(Align.center));
    }

    /**
     * For a level just passed: scrolls to it (smoothly when scroll is true), shows the stars it
     * had before and pops in each one earned since, then moves the current-level arrow on to the
     * newest unlocked level.
     */
    public void playStarAnimation(int levelIndex, int previousStars, boolean scroll) {
        if (levelIndex < 0 || levelIndex >= levelNum) {
            return;
        }
        // Without a pane nothing scrolls, but the stars still animate.
        if (scrollPane != null) {
            scrollPane.setScrollY(getFocusLevelY(levelIndex));
            if (!scroll) {
                // updateVisualScroll jumps the visible scroll straight to the target, skipping the
                // smooth glide.
                scrollPane.updateVisualScroll();
            }
        }
        Level level = levels[levelIndex];
        int stars = adapter.getLevelStars(levelIndex);
        // Stars already owned are shown at once. The clamp means a larger previousStars pops in no
        // stars, and a negative one animates all of them.
        int from = MathUtils.clamp(previousStars, 0, stars);
        level.showStars(from);
        for (int i = from; i < stars; i++) {
            Image star = level.stars[i];
            star.setVisible(true);
            star.setScale(0);
            // Each new star waits STAR_DELAY plus one STAR_DURATION for every earlier new star;
            // with 1 old star and 3 now, stars 2 and 3 start at 0.3 s and 0.6 s.
            star.addAction(Actions.sequence(Actions.delay(STAR_DELAY + (i - from) * STAR_DURATION),
                    Actions.scaleTo(1, 1, STAR_DURATION, Interpolation.swingOut)));
        }
        final int newest = adapter.getNewestUnlockedLevel();
        // The arrow is hidden while the stars play if it is going to move; it stays visible when
        // the level just passed is still the newest.
        if (currentArrow != null && newest != levelIndex) {
            currentArrow.setVisible(false);
        }
        // The arrow moves once the last star has finished; for example, with 2 new stars that
        // happens after 0.3 + 2 × 0.3 = 0.9 s.
        addAction(Actions.delay(STAR_DELAY + (stars - from) * STAR_DURATION, Actions.run(() -> placeCurrentArrow(newest))));
    }

    /**
     * One planet with its level number, stars and, on boss-level planets, a ring and the picture
     * of the boss it leads to.
     */
    private class Level {
        private final Group group;
        private final Image planet;
        /**
         * Filled stars sit over the empty ones in the same slots.
         */
        private final Image[] stars = new Image[3];
        private final Image[] emptyStars = new Image[3];

        Level(final int index) {
            boolean boss = isBossLevel(index);
            float[] size = boss ? BOSS_LEVEL.SIZE : NORMAL_LEVEL.SIZE;
            float[][] positions = boss ? BOSS_LEVEL.POSITIONS : NORMAL_LEVEL.POSITIONS;
            float[][] sizes = boss ? BOSS_LEVEL.SIZES : NORMAL_LEVEL.SIZES;
            float[][] anchors = boss ? BOSS_LEVEL.ANCHORS : NORMAL_LEVEL.ANCHORS;
            boolean locked = adapter.isLevelLocked(index);

            group = new Group();
            float[] position = planetPosition(index);
            // The group is the planet's full box, and its children use positions inside it.
            group.setBounds(position[0], position[1], size[0], size[1]);
            group.setOrigin(Align.center);

            if (boss) {
                // The ring is added before the planet, so it draws behind it.
                Image ring = place(group, new Image(atlas.findRegion("level_map_ring_highlight")), TAG_PLANET_RING, positions, sizes, anchors);
                ring.setTouchable(Touchable.disabled);
            }
            planet = place(group, new Image(atlas.findRegion("level_map_planet")), TAG_PLANET, positions, sizes, anchors);
            if (boss) {
                // index / 4 maps level 4j + 3 to boss j.
                Image bossIcon = place(group, new Image(bossRegion(index / 4)), TAG_BOSS_ICON, positions, sizes, anchors);
                bossIcon.setTouchable(Touchable.disabled);
                if (locked) bossIcon.setColor(Color.GRAY);
            }
            if (locked) planet.setColor(Color.GRAY);

            Label number = new Label(Integer.toString(index + 1),
                    new Label.LabelStyle(Assets.instance.fontMap.get("general_24"), Color.WHITE));
            number.setFontScale(1.6f);
            number.setAlignment(Align.center);
            place(group, number, TAG_LEVEL, positions, sizes, anchors).setTouchable(Touchable.disabled);

            for (int i = 0; i < 3; i++) {
                emptyStars[i] = place(group, new Image(Assets.instance.ui.findRegion("new_level_boss_plane_star_bg")),
                        TAG_STAR_1 + i, positions, sizes, anchors);
                stars[i] = place(group, new Image(Assets.instance.ui.findRegion("new_level_boss_plane_star")),
                        TAG_STAR_1 + i, positions, sizes, anchors);
                emptyStars[i].setTouchable(Touchable.disabled);
                stars[i].setTouchable(Touchable.disabled);
                // Locked planets show no star slots, and showStars(0) hides their filled stars.
                emptyStars[i].setVisible(!locked);
            }
            showStars(locked ? 0 : adapter.getLevelStars(index));

            // Clicks reach locked levels too; the adapter decides what happens.
            group.addListener(new SoundButtonListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    adapter.onLevelClicked(index);
                }
            });
        }

        void showStars(int count) {
            for (int i = 0; i < stars.length; i++) {
                // Clears any running pop-in and resets the scale, so a star caught mid-animation
                // ends up fully shown or fully hidden.
                stars[i].clearActions();
                stars[i].setScale(1);
                stars[i].setVisible(i < count);
            }
        }
    }

    /**
     * A boss node: the boss picture, its 0 to 3 stars and, if asked, the icon of the plane the
     * boss level starts with. Only the click receiver takes touches.
     */
    private class Boss {
        private final Group group;
        private final Image icon;

        Boss(final int index) {
            boolean unlocked = adapter.isBossUnlocked(index);
            float[] position = BOSS_POSITION[index % CYCLE_BOSS_COUNT];
            group = new Group();
            group.setBounds(offsetX + position[0], cycleY(index / CYCLE_BOSS_COUNT) + position[1], BOSS.SIZE[0], BOSS.SIZE[1]);
            // Only children take touches, and every child except the click receiver is disabled.
            group.setTouchable(Touchable.childrenOnly);

            icon = place(group, new Image(bossRegion(index)), TAG_BOSS_ICON, BOSS.POSITIONS, BOSS.SIZES, BOSS.ANCHORS);
            icon.setTouchable(Touchable.disabled);
            if (!unlocked) icon.setColor(Color.GRAY);

            int stars = unlocked ? adapter.getBossStars(index) : 0;
            for (int i = 0; i < 3; i++) {
                // Boss stars are fixed at build time: each slot gets either the filled or the
                // empty region.
                Image star = place(group, new Image(Assets.instance.ui.findRegion(i < stars ? "new_level_boss_plane_star" : "new_level_boss_plane_star_bg")),
                        TAG_STAR_1 + i, BOSS.POSITIONS, BOSS.SIZES, BOSS.ANCHORS);
                star.setTouchable(Touchable.disabled);
            }
            if (adapter.shouldBossShowPlaneIcon()) {
                Image plane = place(group, new Image(atlas.findRegion("player" + adapter.getBossPlaneId(index))),
                        TAG_PLANE_ICON, BOSS.POSITIONS, BOSS.SIZES, BOSS.ANCHORS);
                plane.setTouchable(Touchable.disabled);
            }

            // A bare invisible Actor sized from the table receives the node's clicks; it is added
            // last, so it is the first child hit-tested.
            Actor clickReceiver = place(group, new Actor(), TAG_CLICK_RECEIVER, BOSS.POSITIONS, BOSS.SIZES, BOSS.ANCHORS);
            clickReceiver.addListener(new SoundButtonListener(group) {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    adapter.onBossLevelClicked(index);
                }
            });
        }
    }
}
