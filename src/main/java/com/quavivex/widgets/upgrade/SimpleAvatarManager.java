/*
 * Shows a plane's avatar from the shared avatars atlas in a single image. The avatar is resized to
 * its region, the bottom-right corner stays fixed, and the image is dimmed while the plane is
 * unpurchased; it creates no resources of its own to release.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;

public class SimpleAvatarManager implements AvatarManager{
    private final Image image;

    public SimpleAvatarManager(Image image) {
        this.image = image;
    }

    @Override
    public void setState(int planeId, int skinId, boolean unpurchased) {
        // The region depends only on planeId; skinId does not affect which avatar is shown.
        TextureAtlas.AtlasRegion region = Assets.instance.avatars.findRegion("avatar_" + planeId);
        // The bottom-right corner is read before the resize and restored after it, so a region of
        // a different size grows up and to the left.
        float x = image.getX(Align.bottomRight);
        float y = image.getY(Align.bottomRight);
        image.setDrawable(new TextureRegionDrawable(region));
        image.setSize(region.getRegionWidth(), region.getRegionHeight());
        image.setPosition(x, y, Align.bottomRight);
        if (unpurchased) {
            image.setColor(0.1f, 0.1f, 0.1f, 1f);
        } else {
            image.setColor(Color.WHITE);
        }
    }

    @Override
    public void dispose() {
        // do nothing
    }
}
