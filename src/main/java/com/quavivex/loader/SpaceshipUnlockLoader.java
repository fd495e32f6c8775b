/*
 * Builds a SpaceshipUnlockBeans map from a CSV asset, keyed by each bean's spaceship id, for the
 * libGDX AssetManager. loadAsync parses on a worker thread into the spaceshipUnlockBeans field and
 * loadSync returns that map on the render thread.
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
import com.quavivex.loader.beans.SpaceshipUnlockBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class SpaceshipUnlockLoader extends AsynchronousAssetLoader<SpaceshipUnlockLoader.SpaceshipUnlockBeans,SpaceshipUnlockLoader.Parameter> {


    /**
     * Shared between loadAsync and loadSync, so loadSync returns whatever the last loadAsync on
     * this loader built.
     */
    private SpaceshipUnlockBeans spaceshipUnlockBeans;

    public SpaceshipUnlockLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        spaceshipUnlockBeans = new SpaceshipUnlockBeans();
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            // The skip and the header read must come before readRecord so that get("*") can
            // resolve the marker column by name.
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                // The file name is passed to LoaderParse.parse along with the reader, and a null
                // return skips the row.
                SpaceshipUnlockBean spaceshipUnlockBean = LoaderParse.parse(reader, SpaceshipUnlockBean.class, fileName);
                if (spaceshipUnlockBean != null) {
                    // Keyed by spaceship id, so two unlock rows for spaceship 2 leave only the
                    // later one in the map.
                    spaceshipUnlockBeans.put(spaceshipUnlockBean.getSpaceship_id(), spaceshipUnlockBean);
                }
            }
        } catch (Exception e) {
            throw new GdxRuntimeException("Error loading spaceship unlock table: " + fileName, e);
        } finally {
            reader.close();
        }
    }

    @Override
    public SpaceshipUnlockBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return spaceshipUnlockBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    public static class SpaceshipUnlockBeans extends ArrayMap<Integer, SpaceshipUnlockBean> {
    }

    public static class Parameter extends AssetLoaderParameters<SpaceshipUnlockBeans> {

    }
}
