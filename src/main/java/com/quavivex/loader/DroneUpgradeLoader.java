/*
 * Loads the drone upgrade CSV into a map from each kept row's id to its bean, for libGDX's
 * AssetManager. The manager calls loadAsync, which parses rows into droneUpgradeBeans, and then
 * loadSync, which returns that field as the finished asset. The field is the only link between the
 * two calls, so they must run in order for one file.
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
import com.quavivex.loader.beans.DroneUpgradeBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the drone upgrade CSV table into a map keyed by id.
 */
public class DroneUpgradeLoader extends AsynchronousAssetLoader<DroneUpgradeLoader.DroneUpgradeBeans, DroneUpgradeLoader.Parameter> {

    /**
     * Filled by loadAsync and returned by loadSync; each load starts from a new empty map.
     */
    DroneUpgradeBeans droneUpgradeBeans;

    public DroneUpgradeLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        droneUpgradeBeans = new DroneUpgradeBeans();
        // Bytes are decoded with the platform's default charset.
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
                // Only rows whose "*" cell is exactly "*" get this far; a row with "0" there was
                // skipped.
                DroneUpgradeBean bean = LoaderParse.parse(reader, DroneUpgradeBean.class, fileName);
                // A null bean is ignored, so one unparseable row does not stop the rest.
                if (bean != null) {
                    // ArrayMap.put overwrites on a repeated key, so the last row with a given id
                    // is the one kept.
                    droneUpgradeBeans.put(bean.getId(), bean);
                }
            }
        } catch (Exception e) {
            // Any read or parse exception fails the entire asset, wrapped with the file name.
            throw new GdxRuntimeException("Error loading drone upgrade table: " + fileName, e);
        } finally {
            // Reader closing is guaranteed whether or not an exception was thrown.
            reader.close();
        }
    }

    @Override
    public DroneUpgradeBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return droneUpgradeBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null tells the manager there is nothing else to load first.
        return null;
    }

    public static class DroneUpgradeBeans extends ArrayMap<Integer, DroneUpgradeBean> {
    }

    public static class Parameter extends AssetLoaderParameters<DroneUpgradeBeans> {
    }
}
