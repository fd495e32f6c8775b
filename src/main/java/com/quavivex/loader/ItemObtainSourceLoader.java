/*
 * Turns the item obtain source CSV into a map from each kept row's id to its bean, for libGDX's
 * AssetManager. The manager calls loadAsync, which reads and parses rows into
 * itemObtainSourceBeans, and then loadSync, which returns that field as the asset. The field
 * carries the result between the calls, so they must come in that order for one file.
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
import com.quavivex.loader.beans.ItemObtainSourceBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the item obtain source CSV table into a map keyed by id.
 */
public class ItemObtainSourceLoader extends AsynchronousAssetLoader<ItemObtainSourceLoader.ItemObtainSourceBeans, ItemObtainSourceLoader.Parameter> {

    /**
     * Shared between loadAsync and loadSync, and rebuilt from empty on each loadAsync call.
     */
    ItemObtainSourceBeans itemObtainSourceBeans;

    public ItemObtainSourceLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        itemObtainSourceBeans = new ItemObtainSourceBeans();
        // The file's text is decoded with the platform's default charset.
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
                // Only rows marked exactly "*" in the "*" column reach here; a row with "n" there
                // was skipped.
                ItemObtainSourceBean bean = LoaderParse.parse(reader, ItemObtainSourceBean.class, fileName);
                // A null result from parsing drops that row, and the loop moves on.
                if (bean != null) {
                    // ArrayMap.put replaces an existing key, so with duplicate ids the last row
                    // wins.
                    itemObtainSourceBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Wraps any read or parse failure so that the whole table fails, naming the file.
            throw new GdxRuntimeException("Error loading item obtain source table: " + fileName, e);
        } finally {
            // Closes the reader however the try block ends.
            reader.close();
        }
    }

    @Override
    public ItemObtainSourceBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return itemObtainSourceBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null means the table needs no other assets.
        return null;
    }

    public static class ItemObtainSourceBeans extends ArrayMap<Integer, ItemObtainSourceBean> {
    }

    public static class Parameter extends AssetLoaderParameters<ItemObtainSourceBeans> {
    }
}
