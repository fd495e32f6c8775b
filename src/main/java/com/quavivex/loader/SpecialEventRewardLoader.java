/*
 * Builds the special event reward table from a CSV file for libGDX's AssetManager. loadAsync reads
 * the file into a map keyed by each row's id and stores it in a field. loadSync then returns that
 * same map, so for one file the two calls must run in that order. A loader instance keeps only the
 * map from its most recent loadAsync. Each row passes a "*" column filter, and LoaderParse.parse
 * turns it into a bean.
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
import com.quavivex.loader.beans.SpecialEventRewardBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class SpecialEventRewardLoader extends AsynchronousAssetLoader<SpecialEventRewardLoader.SpecialEventRewardBeans, SpecialEventRewardLoader.Parameter>{

    public static class Parameter extends AssetLoaderParameters<SpecialEventRewardBeans>{
    }

    public SpecialEventRewardLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    public static class SpecialEventRewardBeans extends ArrayMap<Integer,SpecialEventRewardBean>{

    }

    /**
     * Shared state between loadAsync and loadSync, replaced by a new map on each loadAsync, so a
     * map already handed out is not changed by a later load.
     */
    private SpecialEventRewardBeans specialEventRewardBeans;

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        specialEventRewardBeans = new SpecialEventRewardBeans();
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            // The first line is dropped before the header row is read, so column names such as "*"
            // come from the second line of the file.
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()){
                String csv = reader.get("*");
                // Only rows whose "*" cell is exactly "*" are kept; an empty cell or any other
                // text skips the row.
                if(!"*".equals(csv)) continue;
                SpecialEventRewardBean specialEventRewardBean = LoaderParse.parse(reader, SpecialEventRewardBean.class,fileName);
                if (specialEventRewardBean != null) {
                    // ArrayMap.put replaces the value for an existing key, so if two rows share an
                    // id the later row wins.
                    specialEventRewardBeans.put(specialEventRewardBean.getId(), specialEventRewardBean);
                }
            }
        }catch (Exception ex){
            // Wrapping keeps the file name in the error; rows put before the failure stay in the
            // field.
            throw new GdxRuntimeException("Error loading special event reward table: " + fileName, ex);
        } finally {
            // Runs on success and on failure, so the stream from file.read() is closed either way.
            reader.close();
        }
    }

    @Override
    public SpecialEventRewardBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return specialEventRewardBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // No other assets have to load before this table.
        return null;
    }
}
