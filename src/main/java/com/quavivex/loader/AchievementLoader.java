/*
 * Reads the achievement CSV table for libGDX's AssetManager and returns a map from each kept row's
 * id to its parsed bean. The manager runs loadAsync off the render thread, and it fills the
 * achievementBeans field. loadSync then hands back that same field, so the two calls must run in
 * that order, for one file at a time.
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
import com.quavivex.loader.beans.AchievementBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the achievement CSV table into a map keyed by id.
 */
public class AchievementLoader extends AsynchronousAssetLoader<AchievementLoader.AchievementBeans, AchievementLoader.Parameter> {

    /**
     * Holds the parsed table between loadAsync and loadSync, and is replaced with a new map at the
     * start of each load.
     */
    AchievementBeans achievementBeans;

    public AchievementLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        achievementBeans = new AchievementBeans();
        // Bytes are decoded with the platform's default charset, so the file's encoding must match
        // it.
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
                // Only reached when the "*" cell is exactly "*": a cell of " *" or an empty cell
                // was skipped above.
                AchievementBean bean = LoaderParse.parse(reader, AchievementBean.class, fileName);
                // A row that parses to null is dropped without failing the load.
                if (bean != null) {
                    // ArrayMap.put overwrites an existing key, so when two kept rows share an id
                    // the later row wins.
                    achievementBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Any error, from reading or parsing, fails the whole table, wrapped with the file
            // name.
            throw new GdxRuntimeException("Error loading achievement table: " + fileName, e);
        } finally {
            // Runs on success and failure alike, so the stream is always closed.
            reader.close();
        }
    }

    @Override
    public AchievementBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return achievementBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null tells the manager that this table loads no other assets first.
        return null;
    }

    public static class AchievementBeans extends ArrayMap<Integer, AchievementBean> {
    }

    public static class Parameter extends AssetLoaderParameters<AchievementBeans> {
    }
}
