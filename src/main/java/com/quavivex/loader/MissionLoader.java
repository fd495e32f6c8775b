/*
 * Reads the mission CSV table into a MissionBeans map for libGDX's AssetManager. The first line is
 * skipped and the second supplies headers. Each later row whose "*" column holds "*" is parsed by
 * LoaderParse into a MissionBean and stored under its id in the missionBeans field. loadSync only
 * returns that field, so it depends on loadAsync having filled it first.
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
import com.quavivex.loader.beans.MissionBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the mission CSV table into a map keyed by id.
 */
public class MissionLoader extends AsynchronousAssetLoader<MissionLoader.MissionBeans, MissionLoader.Parameter> {

    /**
     * Created anew by each loadAsync and returned by loadSync; it carries one load's result
     * between the two calls.
     */
    MissionBeans missionBeans;

    public MissionLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        missionBeans = new MissionBeans();
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            // The first line is not data, and the second line holds the headers.
            reader.skipLine();
            // Header names must come from this line, because LoaderParse matches bean field names
            // against these column headers.
            reader.readHeaders();
            while (reader.readRecord()) {
                // Only rows marked "*" are used.
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                MissionBean bean = LoaderParse.parse(reader, MissionBean.class, fileName);
                if (bean != null) {
                    // The map is keyed by id, and ArrayMap.put replaces an existing key's value,
                    // so a duplicate id keeps only the last row.
                    missionBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            throw new GdxRuntimeException("Error loading missions: " + fileName, e);
        } finally {
            reader.close();
        }
    }

    @Override
    public MissionBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return missionBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // AssetManager treats null as having no dependencies, so this table loads without waiting
        // for any other asset.
        return null;
    }

    public static class MissionBeans extends ArrayMap<Integer, MissionBean> {
    }

    public static class Parameter extends AssetLoaderParameters<MissionBeans> {
    }
}
