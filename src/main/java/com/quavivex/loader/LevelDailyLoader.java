/*
 * Reads the daily stage CSV table into an id-keyed map of beans for libGDX's AssetManager. The
 * worker-thread loadAsync fills levelDailyBeans with every row marked "*", and loadSync returns
 * that field as the loaded asset. Both calls share that one field, so they run in order, for one
 * file at a time.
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
import com.quavivex.loader.beans.LevelDailyBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the daily stage CSV table into a map keyed by id.
 */
public class LevelDailyLoader extends AsynchronousAssetLoader<LevelDailyLoader.LevelDailyBeans, LevelDailyLoader.Parameter> {

    /**
     * The result passed from loadAsync to loadSync, replaced by a fresh empty map each time a load
     * starts.
     */
    LevelDailyBeans levelDailyBeans;

    public LevelDailyLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        levelDailyBeans = new LevelDailyBeans();
        // Text is decoded using the platform's default charset.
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
                // Only rows whose "*" cell holds exactly "*" are parsed; a row with a trailing
                // space in that cell was skipped.
                LevelDailyBean bean = LoaderParse.parse(reader, LevelDailyBean.class, fileName);
                // Null beans are ignored, so one bad row does not stop the table.
                if (bean != null) {
                    // Two rows with the same id leave only the later one, as ArrayMap.put
                    // overwrites by key.
                    levelDailyBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Any exception fails the whole daily stage table, wrapped with the file name.
            throw new GdxRuntimeException("Error loading daily stage table: " + fileName, e);
        } finally {
            // Closes the reader whether the loop ended or threw.
            reader.close();
        }
    }

    @Override
    public LevelDailyBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return levelDailyBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null tells the manager there are no dependent assets.
        return null;
    }

    public static class LevelDailyBeans extends ArrayMap<Integer, LevelDailyBean> {
    }

    public static class Parameter extends AssetLoaderParameters<LevelDailyBeans> {
    }
}
