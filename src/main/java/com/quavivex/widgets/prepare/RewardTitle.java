/*
 * Switches a title Image between three reward banners from the ui atlas according to the
 * difficulty level.
 */
package com.quavivex.widgets.prepare;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.quavivex.assets.Assets;

public class RewardTitle {
    private final Image titleImg;
    private final Drawable normalTitle;
    private final Drawable hardTitle;
    private final Drawable crazyTitle;

    public RewardTitle(Image titleImg) {
        this.titleImg = titleImg;

        // The drawables are built once here, so setDifficulty only swaps references instead of
        // looking up regions on every call.
        normalTitle = createDrawable("prepare_dialog_v2_normal_reward");
        hardTitle = createDrawable("prepare_dialog_v2_hard_reward");
        crazyTitle = createDrawable("prepare_dialog_v2_crazy_reward");
    }

    /**
     * Level 1 selects the hard banner and 2 the crazy one; 0 and any other value, including
     * negatives, fall back to the normal banner.
     */
    public void setDifficulty(int difficulty) {
        switch (difficulty) {
            case 1:
                titleImg.setDrawable(hardTitle);
                break;
            case 2:
                titleImg.setDrawable(crazyTitle);
                break;
            default:
                titleImg.setDrawable(normalTitle);
                break;
        }
    }

    private static Drawable createDrawable(String regionName) {
        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(regionName);
        return new TextureRegionDrawable(region);
    }
}
