/*
 * Builds a translucent black overlay Image from the atlas's white region, sized to cover a 720 by
 * 1920 layout plus padding, and also offers a bare nine-patch cut from that region.
 */
package com.quavivex.utils;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.quavivex.assets.Assets;

public class LayerUtils {
    public static Image createLayer() {
        return createLayer(0.6f);
    }

    public static Image createLayer(float alpha) {
        // Each padding is half the gap to the larger size: (740 - 720) / 2 = 10 horizontally and
        // (2000 - 1920) / 2 = 40 vertically, so the image measures 740 by 2000.
        float PAD_X = (740 - 720)/2;
        float PAD_Y = (2000 - 1920)/2;

        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("white");
        NinePatch bar_black = new NinePatch(region, 2, 2, 2, 2);
        NinePatchDrawable drawable = new NinePatchDrawable(bar_black);

        Image layerImage = new Image(drawable);
        layerImage.setSize(720 + PAD_X * 2, 1920 + PAD_Y * 2);
        layerImage.setPosition(0 - PAD_X, -160);
        // Tinting the white region supplies both the black colour and the alpha, 0.6 through the
        // no-argument overload.
        layerImage.setColor(0, 0, 0, alpha);
        return layerImage;
    }

    public static NinePatch createLayerNinePatch(float alpha) {
        TextureAtlas.AtlasRegion region = Assets.instance.ui.findRegion("white");
        return new NinePatch(region, 2, 2, 2, 2);
    }
}
