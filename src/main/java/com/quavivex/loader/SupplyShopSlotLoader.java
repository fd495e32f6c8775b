/*
 * Builds the supply shop slot table from a CSV file for libGDX's AssetManager, stored in an IntMap
 * keyed by slot id. The parameter s is the asset file name and fileHandle is its resolved file.
 * loadAsync does the parsing and stores the map in a field that loadSync returns, so the
 * asynchronous step must run first. As in the other table loaders, only rows marked "*" in the "*"
 * column become beans.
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
import com.quavivex.loader.beans.SupplyShopSlotBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class SupplyShopSlotLoader extends AsynchronousAssetLoader<SupplyShopSlotLoader.SupplyShopSlotBeans, SupplyShopSlotLoader.Parameter> {
    public SupplyShopSlotLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    public static class SupplyShopSlotBeans extends IntMap<SupplyShopSlotBean> {
    }

    /**
     * Package-private parameter type with no fields of its own.
     */
    static class Parameter extends AssetLoaderParameters<SupplyShopSlotBeans> {
    }

    /**
     * Field that carries the parsed slots from loadAsync to loadSync; replaced on each loadAsync.
     */
    private SupplyShopSlotBeans supplyShopSlotBeans;

    @Override
    public void loadAsync(AssetManager assetManager, String s, FileHandle fileHandle, Parameter parameter) {
        supplyShopSlotBeans = new SupplyShopSlotBeans();
        CsvReader reader = new CsvReader(fileHandle.read(), Charset.defaultCharset());
        try {
            // Drops the line above the headers so that get("*") resolves against the real header
            // row.
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()){
                String csv = reader.get("*");
                // Skips every row whose "*" cell is not the single character "*".
                if(!"*".equals(csv)) continue;
                SupplyShopSlotBean supplyShopSlotBean = LoaderParse.parse(reader, SupplyShopSlotBean.class,s);
                if (supplyShopSlotBean != null) {
                    // Keyed by getId; duplicate ids keep only the last row read.
                    supplyShopSlotBeans.put(supplyShopSlotBean.getId(), supplyShopSlotBean);
                }
            }
        }catch (Exception ex){
            // Rows already stored remain in the field after this throw.
            throw new GdxRuntimeException("Error loading supply shop slot table: " + s, ex);
        }finally {
            // Closes the reader on success and on any exception.
            reader.close();
        }
    }

    @Override
    public SupplyShopSlotBeans loadSync(AssetManager assetManager, String s, FileHandle fileHandle, Parameter parameter) {
        // Returns the same map instance built by loadAsync.
        return supplyShopSlotBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String s, FileHandle fileHandle, Parameter parameter) {
        // The slot table needs no other assets loaded first.
        return null;
    }
}
