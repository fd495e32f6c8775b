/*
 * Builds the supply shop entry table from a CSV file for libGDX's AssetManager, stored in a libGDX
 * IntMap keyed by each entry's id. loadAsync skips the first line, reads headers from the second,
 * and keeps only rows whose "*" column equals "*". Each kept row is parsed by LoaderParse.parse
 * and stored under its id. loadSync hands back the map built by the last loadAsync call, so those
 * two calls must run in order for each file.
 */
package com.quavivex.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntMap;
import com.quavivex.loader.beans.SupplyShopEntryBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class SupplyShopEntryLoader extends AsynchronousAssetLoader<SupplyShopEntryLoader.SupplyShopEntryBeans, SupplyShopEntryLoader.Parameter> {

    /**
     * IntMap stores primitive int keys, so ids are not boxed; put on an existing id replaces the
     * earlier entry.
     */
    public static class SupplyShopEntryBeans extends IntMap<SupplyShopEntryBean> {
    }

    /**
     * Package-private and empty, so only code in this package can build parameters, and they carry
     * nothing beyond the base class.
     */
    static class Parameter extends AssetLoaderParameters<SupplyShopEntryBeans> {
    }

    public SupplyShopEntryLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    /**
     * Holds the result between the two loading phases; each loadAsync swaps in a new map.
     */
    private SupplyShopEntryBeans supplyShopEntryBeans;

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        supplyShopEntryBeans = new SupplyShopEntryBeans();
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            // The header row is the second line of the file, so the first is discarded before
            // readHeaders.
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                String csv = reader.get("*");
                // Filter on the "*" column; rows with any other value, including empty, are not
                // loaded.
                if (!"*".equals(csv)) continue;
                SupplyShopEntryBean supplyShopEntryBean = LoaderParse.parse(reader, SupplyShopEntryBean.class, fileName);
                if (supplyShopEntryBean != null) {
                    // The id from the bean becomes the key; a second row with id 7 overwrites the
                    // first row with id 7.
                    supplyShopEntryBeans.put(supplyShopEntryBean.getId(), supplyShopEntryBean);
                }
            }
        } catch (Exception ex) {
            // Any failure ends the loop and fails the load.
            throw new GdxRuntimeException("Error loading supply shop table: " + fileName, ex);
        } finally {
            // Closing in finally releases the file stream even when parsing throws.
            reader.close();
        }
    }

    @Override
    public SupplyShopEntryBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        // Returns the field set by loadAsync, or null if loadAsync was never called on this
        // instance.
        return supplyShopEntryBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // No dependent assets are declared.
        return null;
    }
}
