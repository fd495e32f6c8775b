/*
 * Reads a JSON asset into a single ReviveConfig object for the libGDX AssetManager, parsing in
 * loadAsync and returning the stored result from loadSync.
 */
package com.quavivex.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.quavivex.loader.beans.ReviveConfig;

public class ReviveConfigLoader extends AsynchronousAssetLoader<ReviveConfig, ReviveConfigLoader.Parameter> {
    private ReviveConfig config;

    public ReviveConfigLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        Json json = new Json();
        // libGDX Json fills the fields of a new ReviveConfig by reflection. Parse errors are not
        // wrapped here and propagate from loadAsync as thrown.
        config = json.fromJson(ReviveConfig.class, file);
    }

    @Override
    public ReviveConfig loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return config;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Declares no dependent assets, so the AssetManager can load this file directly.
        return null;
    }

    public static class Parameter extends AssetLoaderParameters<ReviveConfig> {
    }
}
