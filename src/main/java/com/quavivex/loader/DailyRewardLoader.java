/*
 * Reads the daily reward CSV and maps each kept row's day_id to its bean, for use by the
 * AssetManager. loadAsync runs first, off the render thread, and fills dailyRewardBeans. loadSync
 * returns that same field, so it must follow loadAsync for the same file with no other load
 * between them.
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
import com.quavivex.loader.beans.DailyRewardBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the daily reward CSV table into a map keyed by day_id.
 */
public class DailyRewardLoader extends AsynchronousAssetLoader<DailyRewardLoader.DailyRewardBeans, DailyRewardLoader.Parameter> {

    /**
     * Result handed from loadAsync to loadSync; reset to an empty map at the start of each load.
     */
    DailyRewardBeans dailyRewardBeans;

    public DailyRewardLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        dailyRewardBeans = new DailyRewardBeans();
        // The CSV is decoded with the platform's default charset.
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
                // Only reached when the "*" column holds exactly "*"; a cell of "-" there means
                // the row was skipped.
                DailyRewardBean bean = LoaderParse.parse(reader, DailyRewardBean.class, fileName);
                // A null bean drops the row without stopping the load.
                if (bean != null) {
                    // Keyed by getDay_id, not an id column; a repeated day_id overwrites the
                    // earlier entry in the ArrayMap.
                    dailyRewardBeans.put(bean.getDay_id(), bean);
                }
            }
        } catch (Exception e) {
            // Turns any read or parse error into a load failure for the whole table, naming the
            // file.
            throw new GdxRuntimeException("Error loading daily reward table: " + fileName, e);
        } finally {
            // Always closes the reader, whether the loop finished or threw.
            reader.close();
        }
    }

    @Override
    public DailyRewardBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return dailyRewardBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null: the table has no dependencies.
        return null;
    }

    public static class DailyRewardBeans extends ArrayMap<Integer, DailyRewardBean> {
    }

    public static class Parameter extends AssetLoaderParameters<DailyRewardBeans> {
    }
}
