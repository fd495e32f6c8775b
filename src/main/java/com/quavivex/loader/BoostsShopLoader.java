/*
 * Turns the boosts shop CSV into an id-keyed map of beans for the AssetManager. loadAsync does all
 * the reading and parsing and keeps the map in boostsShopBeans. loadSync only returns that field,
 * so it relies on loadAsync having run just before it for the same file.
 */
package com.quavivex.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.quavivex.loader.beans.BoostsShopBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the boosts shop CSV table into a map keyed by id.
 */
public class BoostsShopLoader extends AsynchronousAssetLoader<BoostsShopLoader.BoostsShopBeans, BoostsShopLoader.Parameter> {

    /**
     * Shared state between the two load phases, rebuilt from empty on every loadAsync call.
     */
    BoostsShopBeans boostsShopBeans;

    public BoostsShopLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        boostsShopBeans = new BoostsShopBeans();
        // Decoding uses the platform's default charset, so a file saved in another encoding may
        // read wrongly.
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            // The first line is not data, and the second line holds the headers.
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                // Only rows marked "*" are used.
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                // Reaches here only for rows whose "*" cell equals "*" exactly; a row with "x"
                // there was skipped.
                BoostsShopBean bean = LoaderParse.parse(reader, BoostsShopBean.class, fileName);
                // A null bean is skipped rather than treated as an error.
                if (bean != null) {
                    // A repeated id replaces the earlier entry, since ArrayMap.put overwrites by
                    // key.
                    boostsShopBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Wraps any read or parse failure so that the asset fails as a whole, naming the file.
            throw new GdxRuntimeException("Couldn't load boosts shop table: " + fileName, e);
        } finally {
            // Closes the reader whether the loop ended normally or threw.
            reader.close();
        }
    }

    @Override
    public BoostsShopBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return boostsShopBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null signals that there are no dependent assets.
        return null;
    }

    public static class BoostsShopBeans extends ArrayMap<Integer, BoostsShopBean> {
    }

    public static class Parameter extends AssetLoaderParameters<BoostsShopBeans> {
    }
}
