/*
 * Drives the start button of a prepare dialog. The constructor finds the background image, start
 * group, energy label and locked group by name inside the given group. It builds one background
 * per difficulty plus a locked one from ui atlas regions, each shaped like the layout's
 * background. It also wires clicks to the supplied runnable with the button sound. setState then
 * switches between the open look and the locked look.
 */
package com.quavivex.widgets.prepare;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.quavivex.assets.Assets;
import com.quavivex.utils.listeners.SoundButtonListener;

/**
 * The start button of the prepare dialogs: the colour of the difficulty and the energy cost while
 * open, the disabled look and the locked group while locked.
 */
public class StartButton {
    private final Image bg;
    private final Group startGroup;
    private final Label energyCount;
    private final Group lockedGroup;
    private final Drawable[] normalBgs;
    private final Drawable lockedBg;

    public StartButton(Group group, Runnable onClicked) {
        bg = group.findActor("bg");
        startGroup = group.findActor("start_group");
        energyCount = startGroup.findActor("energy_count");
        lockedGroup = group.findActor("locked_group");
        Drawable layoutBg = bg.getDrawable();
        // setState indexes this array by difficulty, so only 0, 1 and 2 are valid, giving green,
        // blue and purple.
        normalBgs = new Drawable[]{createDrawable("btn_big_green", layoutBg),
                createDrawable("btn_big_blue", layoutBg), createDrawable("btn_big_purple", layoutBg)};
        lockedBg = createDrawable("btn_big_disabled", layoutBg);
        // The listener covers the whole group, and setState never touches it, so a click runs
        // onClicked in both the open and the locked state.
        group.addListener(new SoundButtonListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClicked.run();
            }
        });
    }

    public void setState(int difficulty, boolean open, int energyCost) {
        bg.setDrawable(open ? normalBgs[difficulty] : lockedBg);
        startGroup.setVisible(open);
        lockedGroup.setVisible(!open);
        // The cost text is updated even while locked, when the start group holding it is hidden.
        energyCount.setText(Integer.toString(energyCost));
    }

    /**
     * A region of the ui atlas stretched like the layout's own background.
     */
    private static Drawable createDrawable(String name, Drawable layoutDrawable) {
        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion(name);
        // A nine-patch layout background passes its four edge sizes, cut to whole pixels, to the
        // new region so it stretches with the same borders; any other kind of drawable gets a
        // plain region drawable.
        if (layoutDrawable instanceof NinePatchDrawable) {
            NinePatch patch = ((NinePatchDrawable) layoutDrawable).getPatch();
            return new NinePatchDrawable(new NinePatch(region, (int) patch.getLeftWidth(), (int) patch.getRightWidth(),
                    (int) patch.getTopHeight(), (int) patch.getBottomHeight()));
        }
        return new TextureRegionDrawable(region);
    }
}
