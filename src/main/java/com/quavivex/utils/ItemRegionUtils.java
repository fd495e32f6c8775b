/*
 * Looks up an item's icon in the UI atlas through its ItemBean and applies it to scene2d Image
 * actors.
 */
package com.quavivex.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.quavivex.assets.Assets;
import com.quavivex.loader.beans.ItemBean;
import com.quavivex.utils.zlibgdx.ZGame;

public class ItemRegionUtils {
    /**
     * Returns null when no ItemBean exists for the id; otherwise returns the region named by the
     * bean's spray or normal icon path, which is itself null if the atlas has no such region.
     */
    public static TextureRegion getItemRegion(int itemId, boolean isSpray) {
        ItemBean bean = Assets.instance.itemBeans.get(itemId);
        if (bean == null) return null;
        String path = bean.getIcon_address(isSpray);
        TextureRegion colorRegion = Assets.instance.ui.findRegion(path);
        return colorRegion;
    }

    public static void setItemImage(Image image, int itemId, boolean isSpray) {
        TextureRegion region = getItemRegion(itemId, isSpray);
        // A missing icon leaves the image's current drawable unchanged.
        if (region != null) {
            ZGame.instance.changeDrawable(image, region);
            image.setOrigin(Align.center);
        }
    }
}
