/*
 * Loads a plane's large upgrade-screen portrait from the asset package folder. Skin 1 loads a
 * looping Spine skeleton; any other skin loads a single WebP image. It owns the texture or atlas
 * it creates and frees them before each load and on deactivate and dispose. setState always
 * records the requested plane, skin and tint, but it loads art only while active. activate then
 * loads whatever was last requested, and once disposed the manager ignores further calls.
 */
package com.quavivex.widgets.upgrade;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.quavivex.assets.Assets;
import com.quavivex.utils.zlibgdx.BaseAnimation;

/**
 * 这个只是用来管理升级界面上飞机立绘的，是不是立绘取决于传入的皮肤id
 */
public class PlaneAvatarManager {
    private final Group oldAvatarParent;
    private final Group newAvatarParent;
    private int planeId, skinId;
    private Texture texture;
    private TextureAtlas textureAtlas;
    private final FileHandle avatarsPath;
    private final FileHandle animationPath;
    private Actor actor;
    private boolean active;
    private boolean disposed;
    private boolean darken;

    public PlaneAvatarManager(Group oldAvatarParent, Group newAvatarParent) {
        this.oldAvatarParent = oldAvatarParent;
        this.newAvatarParent = newAvatarParent;
        // -1 means nothing requested yet; activate loads art only when both ids are above 0.
        this.planeId = -1;
        this.skinId = -1;
        FileHandle assetsDir = Assets.instance.getAssetPackagePath(0);
        avatarsPath = assetsDir.child("raw").child("avatars");
        animationPath = assetsDir.child("standalone_animations").child("upgrade_characters");
        active = false;
        disposed = false;
    }

    public void setState(int planeId, int skinId, boolean darken) {
        if (disposed) {
            return;
        }

        // The tint is stored before the early returns so that a later activate can apply it.
        this.darken = darken;

        boolean planeSwitch = this.planeId != planeId || this.skinId != skinId;
        this.planeId = planeId;
        this.skinId = skinId;
        if (!planeSwitch) {
            setDarken(darken);
            return;
        }
        // While inactive, the new ids are kept but nothing is loaded.
        if (!active) { return; }

        changeAvatar(planeId, skinId);
        setDarken(darken);
    }

    protected void setDarken(boolean r) {
        if (actor == null) { return; }
        if (r) {
            // Darkening keeps full alpha and scales the colour channels to 10%.
            actor.setColor(0.1f, 0.1f, 0.1f, 1f);
        } else {
            actor.setColor(Color.WHITE);
        }
    }

    private void changeAvatar(int plane, int skin) {
        freeOld();
        if (skin == 1) {
            changeAnimationAvatar(plane, skin);
        } else {
            changePictureAvatar(plane, skin);
        }
    }

    private void changePictureAvatar(int plane, int skin) {
        FileHandle handle = avatarsPath.child("big_avatar_" + plane + "_" + skin + ".webp");
        // This texture is disposed in freeOld on the next change, deactivate or dispose.
        this.texture = new Texture(handle);
        actor = new Image(new TextureRegionDrawable(new TextureRegion(this.texture)));
        oldAvatarParent.addActor(actor);
        // Anchors the image's bottom-center point at the parent's origin.
        actor.setPosition(0, 0, Align.bottom);
    }

    private void changeAnimationAvatar(int plane, int skin) {
        // The atlas must outlive the skeleton built from it, so it is kept in a field and released
        // in freeOld.
        textureAtlas = new TextureAtlas(animationPath.child(plane + ".atlas"));
        SkeletonData data = new SkeletonBinary(textureAtlas).readSkeletonData(animationPath.child(plane + ".skel"));
        BaseAnimation animation = new BaseAnimation(data);
        this.actor = animation;
        // Plays the skeleton's "animation" track 0 in a loop.
        animation.setAnimation(0, "animation", true);
        oldAvatarParent.addActor(animation);
    }

    /**
     * Detaches the current actor and disposes any GPU textures it used. Each field is nulled so
     * repeated calls are harmless.
     */
    private void freeOld() {
        if (actor != null) {
            actor.remove();
            actor = null;
        }
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        if (textureAtlas != null) {
            textureAtlas.dispose();
            textureAtlas = null;
        }
    }

    public void dispose() {
        freeOld();
        disposed = true;
    }

    public void activate() {
        active = true;
        // Clears anything left from a previous activation before reloading the last requested
        // plane and skin.
        freeOld();
        if(planeId>0 && skinId>0 && !disposed)
        {
            changeAvatar(planeId, skinId);
            setDarken(darken);
        }
    }

    public void deactivate() {
        active = false;
        freeOld();
    }
}
