/*
 * Loads a large avatar texture from a .webp file in a given directory into an Image, but only
 * while active. deactivate frees the texture yet keeps its name so activate can reload it, and
 * dispose frees it for good. Each loaded image is resized to its texture and recentred on the
 * Image's original centre.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class BigAvatarManager {
    private final FileHandle basePath;
    private final Image image;
    private String textureName;
    private Texture texture;
    private boolean disposed;
    private boolean active;
    private final float centerX;
    private final float centerY;
    private boolean darken;

    public BigAvatarManager(Image image, FileHandle dir) {
        this.image = image;
        this.basePath = dir;
        // The centre is captured once, so later size changes keep each texture centred on the
        // original layout spot.
        centerX = image.getX(Align.center);
        centerY = image.getY(Align.center);
        disposed = false;
        active = false;
    }

    /**
     * The dim tint applies even when the name is unchanged; a repeated name then returns early,
     * and while inactive the name is only recorded for activate. The previous texture is disposed
     * before the next loads, and a missing or unreadable file clears the drawable.
     */
    protected void setTextureName(String name, boolean darken) {
        if (disposed) return;
        this.darken = darken;
        if (darken) {
            image.setColor(.1f, .1f, .1f, 1f);
        } else {
            image.setColor(Color.WHITE);
        }
        if (name.equals(textureName)) return;
        textureName = name;
        if (!active) return;
        if (texture != null) texture.dispose();
        texture = createTexture(name);
        if (texture != null) {
            TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(texture));
            image.setDrawable(drawable);
            image.setSize(drawable.getMinWidth(), drawable.getMinHeight());
            image.setPosition(centerX, centerY, Align.center);
        } else {
            image.setDrawable(null);
        }
    }

    protected Texture createTexture(String name) {
        // For the name "drone_avatar_3" this looks for drone_avatar_3.webp directly inside the
        // base directory.
        FileHandle fileHandle = basePath.child(name + ".webp");
        if (!fileHandle.exists()) {
            return null;
        } else {
            try {
                return new Texture(fileHandle);
            } catch (GdxRuntimeException e) {
                return null;
            }
        }
    }

    public void dispose() {
        if (texture != null) {
            texture.dispose();
            texture = null;
            image.setDrawable(null);
        }
        // From here on setTextureName and activate return without loading anything.
        disposed = true;
    }

    public void activate() {
        active = true;
        // Clearing textureName defeats the same-name check, so setTextureName reloads the texture
        // with the stored tint.
        if (textureName == null || disposed) return;
        String tmp = textureName;
        textureName = null;
        setTextureName(tmp, this.darken);
    }

    public void deactivate() {
        active = false;
        if (texture != null) {
            texture.dispose();
            texture = null;
            image.setDrawable(null);
        }
    }
}
