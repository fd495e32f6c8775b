/*
 * Draws a segmented level bar inside a scene2d group. Blocks copied from a template image are laid
 * out left to right, with an extra gap after every fixed-size run, and are tinted by how many
 * levels are reached. setProgress rebuilds the block list to the level cap, resizes and recenters
 * the background and the block container, and colours each block. showUpgradeAnimation then plays
 * a Spine effect on the last filled block, using the level count that setProgress stored.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.assets.Configuration;
import com.quavivex.utils.zlibgdx.BaseAnimation;
import com.quavivex.utils.zlibgdx.ZGame;

public class LevelBar {
    private static final float SEPARATE_WIDTH = 2f;

    private static final float BLOCK_DIST = 10f;

    public static final int RED_STYLE = 1;
    public static final int BLUE_YELLOW_STYLE = 0;
    public static final int DRONE_STYLE = 2;

    /**
     * Run length before each extra separator gap, indexed by style: style 0 groups blocks by 8,
     * styles 1 and 2 group them by 5. Any other style value fails in the constructor.
     */
    private static final int[] SEPARATE_GROUP_ITEM_COUNT = new int[]{8, 5, 5};
    private static final int BLUE_YELLOW_STYLE_BLUE_ITEM_COUNT = 8;

    private final Group group;
    private final int style;
    private final Actor bg, bgMax;
    private final Image block;
    private final float startX, startY;
    private final float centerX;
    private final Group container;
    private final Array<Image> blocks;

    private final Color blueColor;
    private final Color redColor;
    private final Color yellowColor;
    private final Color grayColor;

    private final int separateGroupItemCount;
    private int current;

    private BaseAnimation upgradeAnimation;

    public LevelBar(Group group, int style) {
        this.group = group;
        this.style = style;
        separateGroupItemCount = SEPARATE_GROUP_ITEM_COUNT[style];
        bg = group.findActor("bar_bg");
        bgMax = group.findActor("bar_bg_max");
        block = group.findActor("bar_block");
        // The template's position becomes the origin for every block, so block 0 sits where the
        // template was.
        startX = block.getX();
        startY = block.getY();
        centerX = bg.getX(Align.center);
        container = group.findActor("block_container");
        blocks = new Array<>();
        // The template leaves the scene and only lends its size and drawable to the blocks made in
        // ensureItems.
        block.remove();
        // Colours are built from packed RGBA8888 ints.
        blueColor = new Color(0x4287f5ff);
        redColor = new Color(0xe11e9aff);
        yellowColor = new Color(0xf3cb53ff);
        grayColor = new Color(0x3c3d54ff);
    }

    /**
     * cur is the number of filled blocks and est is the total block count. cur may reach or exceed
     * est, which switches to the max background.
     */
    public void setProgress(int cur, int est) {

     this.current = cur;
      ensureItems(est);

        // Counts the separator gaps before the last block. For est = 10 in style 0: (10 - 1) / 8 =
        // 1 gap.
        int n = (est - 1) / separateGroupItemCount;

        // Width spans the margin on both sides plus the last block's offset and width. For est =
        // 10 in style 0: 2 * startX + 10 * 9 + 2 * 1 + block width.
        float w = startX + BLOCK_DIST * (est - 1) + SEPARATE_WIDTH * (n) + block.getWidth() + startX;

        bg.setVisible(cur < est);
        bgMax.setVisible(cur >= est);

        bg.setWidth(w);
        bgMax.setWidth(w);
        container.setWidth(w);

        // All three actors are resized first and then centered on the original background center,
        // so the bar grows evenly in both directions.
        bg.setX(centerX, Align.center);
        bgMax.setX(centerX, Align.center);
        container.setX(centerX, Align.center);

        for (int i = 0; i < blocks.size; i++) {
            Image b = blocks.get(i);
            if (i >= cur) {
                b.setColor(grayColor);
            } else {
                // In the blue-yellow style the first 8 filled blocks are blue and any beyond are
                // yellow. The drone style turns every filled block yellow only once the bar is
                // full.
                if (style == BLUE_YELLOW_STYLE) {
                    b.setColor(i < BLUE_YELLOW_STYLE_BLUE_ITEM_COUNT ? blueColor : yellowColor);
                } else if (style == DRONE_STYLE) {
                    b.setColor(cur >= est ? yellowColor : blueColor);
                } else {
                    b.setColor(redColor);
                }
            }


            // Reuses n as the number of gaps before block i. For example, block 8 in style 0 sits
            // at startX + 80 + 2.
            n = i / separateGroupItemCount;
            b.setX(startX + BLOCK_DIST * i + SEPARATE_WIDTH * n);
            b.setY(startY);
        }

    }

    /**
     * Grows or shrinks the block list to exactly est entries and keeps the container's children in
     * step with it.
     */
    private void ensureItems(int est) {

        for (int i = blocks.size; i < est; i++) {
            Image b = new Image();
            b.setSize(block.getWidth(), block.getHeight());
            b.setDrawable(block.getDrawable());
            container.addActor(b);
            blocks.add(b);
        }


        if (est < blocks.size) {
            for (int i = est; i < blocks.size; i++) {
                blocks.get(i).remove();


            }
            // libGDX Array.removeRange takes an inclusive end, so this drops indices est through
            // the last one. Those actors were already detached above.
            blocks.removeRange(est, blocks.size - 1);
        }
    }


    /**
     * Does nothing on the low-quality setting or when no block is filled. Otherwise it relies on
     * setProgress having created at least current blocks.
     */
    public void showUpgradeAnimation() {
        if (Configuration.poor){
            return;
        }


        if (current <= 0){
            return;
        }


      // One animation is created lazily and reused for every call.
      if (upgradeAnimation == null){
          upgradeAnimation =  new BaseAnimation(Assets.instance.assetManager.get("animations/shengjijindu.json", SkeletonData.class));
      }
      // Detaches the shared animation from whichever block last played it before it is attached to
      // the new one.
      upgradeAnimation.remove();

        Image image = blocks.get(current - 1);
      String animationName = style ==  RED_STYLE ? "fen" : "lan";
        ZGame.instance.actAnimation(image, upgradeAnimation,animationName,1);
    }
}
