/*
 * Loads a Spine skeleton whose texture atlas sits beside it under the same base name, for libGDX's
 * AssetManager. getDependencies queues that .atlas file; loadAsync then takes the loaded atlas
 * from the manager, reads the file as binary skeleton data and keeps it in a field that loadSync
 * returns.
 */
package com.quavivex.loader.commonLoader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;

public class StandAloneSkeletonDataLoader extends AsynchronousAssetLoader<SkeletonData,StandAloneSkeletonDataLoader.Parameter>{


    /**
     * Holds the result only between loadAsync and loadSync of one asset.
     */
    private SkeletonData skeletonData;
    public StandAloneSkeletonDataLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        // Example: for anims/hero.skel the atlas is anims/hero.atlas. This path must equal the one
        // declared in getDependencies for the manager to return the loaded atlas.
        TextureAtlas alts =  manager.get(file.sibling(file.nameWithoutExtension() + ".atlas").path(),TextureAtlas.class);
        skeletonData = new SkeletonBinary(alts).readSkeletonData(file);

    }

    @Override
    public SkeletonData loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return skeletonData;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        Array<AssetDescriptor> ads = new Array<AssetDescriptor>(1);
        ads.add(new AssetDescriptor(file.sibling(file.nameWithoutExtension()+".atlas"),TextureAtlas.class));
        return ads;
    }

    public static class Parameter extends AssetLoaderParameters<SkeletonData>{

    }



}
