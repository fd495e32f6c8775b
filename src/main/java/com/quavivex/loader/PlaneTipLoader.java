/*
 * Reads the plane tip CSV table into a PlaneTipBeans map for libGDX's AssetManager. loadAsync
 * skips one line, reads the headers, and turns each row flagged "*" in the "*" column into a
 * PlaneTipBean via LoaderParse. It stores each bean under its id in the planeTipBeans field, which
 * loadSync then returns. The two calls must come in that order for the map to hold anything.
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
import com.quavivex.loader.beans.PlaneTipBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the plane tip CSV table into a map keyed by id.
 */
public class PlaneTipLoader extends AsynchronousAssetLoader<PlaneTipLoader.PlaneTipBeans, PlaneTipLoader.Parameter> {

    /**
     * Holds the table built by the latest loadAsync until loadSync returns it; each load replaces
     * it with a new map.
     */
    PlaneTipBeans planeTipBeans;

    public PlaneTipLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        planeTipBeans = new PlaneTipBeans();
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            // The first line is not data, and the second line holds the headers.
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                // Only rows marked "*" are used.
                if (!"*".equals(reader.get("*"))) {
                    // Rows without the "*" marker are never parsed, so bad values in those rows
                    // cannot make the load fail.
                    continue;
                }
                PlaneTipBean bean = LoaderParse.parse(reader, PlaneTipBean.class, fileName);
                if (bean != null) {
                    // A repeated id replaces the earlier bean, because ArrayMap.put overwrites the
                    // value of a key it already holds.
                    planeTipBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            throw new GdxRuntimeException("Error loading plane tip table: " + fileName, e);
        } finally {
            // Closing in finally releases the file stream whether the table loaded or an exception
            // was wrapped and rethrown.
            reader.close();
        }
    }

    @Override
    public PlaneTipBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return planeTipBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    public static class PlaneTipBeans extends ArrayMap<Integer, PlaneTipBean> {
    }

    public static class Parameter extends AssetLoaderParameters<PlaneTipBeans> {
    }
}
