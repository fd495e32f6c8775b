/*
 * Reads the guide CSV table and returns it as a map from id to parsed bean, for the AssetManager.
 * loadAsync builds the map off the render thread and parks it in guideBeans. loadSync only returns
 * that field, so it depends on loadAsync having just run for the same file.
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
import com.quavivex.loader.beans.GuideBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the guide CSV table into a map keyed by id.
 */
public class GuideLoader extends AsynchronousAssetLoader<GuideLoader.GuideBeans, GuideLoader.Parameter> {

    /**
     * Holds the map between the two load phases, and is recreated empty on each loadAsync.
     */
    GuideBeans guideBeans;

    public GuideLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        guideBeans = new GuideBeans();
        // The file is read in the platform's default charset.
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
                // Reached only for rows marked exactly "*" in the "*" column; an empty cell there
                // skipped the row.
                GuideBean bean = LoaderParse.parse(reader, GuideBean.class, fileName);
                // A null parse result drops the row, and loading continues.
                if (bean != null) {
                    // Where two rows share an id, the later one replaces the earlier one in the
                    // ArrayMap.
                    guideBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Any failure in reading or parsing fails the whole guide table, naming the file.
            throw new GdxRuntimeException("Error loading guide table: " + fileName, e);
        } finally {
            // The reader is closed on every exit from the try.
            reader.close();
        }
    }

    @Override
    public GuideBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return guideBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null: no dependent assets.
        return null;
    }

    public static class GuideBeans extends ArrayMap<Integer, GuideBean> {
    }

    public static class Parameter extends AssetLoaderParameters<GuideBeans> {
    }
}
