/*
 * Builds the item table, a map from id to parsed bean, from a CSV file for the AssetManager.
 * loadAsync does the parsing and keeps the map in itemBeans, and loadSync returns that field
 * afterwards. The pair must run in that order, one file at a time.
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
import com.quavivex.loader.beans.ItemBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the item CSV table into a map keyed by id.
 */
public class ItemLoader extends AsynchronousAssetLoader<ItemLoader.ItemBeans, ItemLoader.Parameter> {

    /**
     * Passed from loadAsync to loadSync, and replaced by an empty map at the start of each load.
     */
    ItemBeans itemBeans;

    public ItemLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        itemBeans = new ItemBeans();
        // Uses the platform's default charset to decode the file.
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
                // Only rows with exactly "*" in the "*" column are parsed; a blank there skipped
                // the row.
                ItemBean bean = LoaderParse.parse(reader, ItemBean.class, fileName);
                // A null bean is skipped rather than failing the table.
                if (bean != null) {
                    // If ids repeat, the later row overwrites the earlier one in the ArrayMap.
                    itemBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Any failure aborts the whole item table, with the file name attached.
            throw new GdxRuntimeException("Couldn't load item table: " + fileName, e);
        } finally {
            // Always closes the stream, even when parsing threw.
            reader.close();
        }
    }

    @Override
    public ItemBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return itemBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null: nothing to load beforehand.
        return null;
    }

    public static class ItemBeans extends ArrayMap<Integer, ItemBean> {
    }

    public static class Parameter extends AssetLoaderParameters<ItemBeans> {
    }
}
