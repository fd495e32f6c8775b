/*
 * Shows drone avatars by index, loading drone_avatar_N.webp from raw/avatars under the path from
 * getAssetPackagePath(0), with an optional dark tint.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.quavivex.assets.Assets;

public class DroneAvatarManager extends BigAvatarManager {
    public DroneAvatarManager(Image image) {
        super(image, Assets.instance.getAssetPackagePath(0).child("raw").child("avatars"));
    }

    public void setState(int avatarIndex, boolean darken) {
        setTextureName("drone_avatar_" + avatarIndex, darken);
    }
}
