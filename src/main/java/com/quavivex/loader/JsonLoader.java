/*
 * Reads one object of a type fixed at construction from a JSON file, using libGDX's Json to map
 * the file onto that type. loadAsync parses the file and stores the object in result, and loadSync
 * returns it, so the field links the two calls.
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

/**
 * Reads one object of the given type from a JSON file.
 */
public class JsonLoader<T> extends AsynchronousAssetLoader<T, JsonLoader.Parameter<T>> {
    private final Class<T> type;
    private T result;

    public JsonLoader(FileHandleResolver resolver, Class<T> type) {
        super(resolver);
        this.type = type;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter<T> parameter) {
        // A new Json instance is made for each load; a parse error thrown here fails the asset.
        result = new Json().fromJson(type, file);
    }

    @Override
    public T loadSync(AssetManager manager, String fileName, FileHandle file, Parameter<T> parameter) {
        return result;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter<T> parameter) {
        // Null tells the manager that the file pulls in no other assets.
        return null;
    }

    public static class Parameter<T> extends AssetLoaderParameters<T> {
    }
}
