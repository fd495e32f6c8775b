/*
 * Parses the drone unlock CSV into a map from each kept row's drone_id to its bean, for the
 * AssetManager. The work happens in loadAsync, which stores the map in droneUnlockBeans. loadSync
 * returns that field afterwards, so one loader instance carries a single file through both calls
 * in order.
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
import com.quavivex.loader.beans.DroneUnlockBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

/**
 * Loads the drone unlock CSV table into a map keyed by drone_id.
 */
public class DroneUnlockLoader extends AsynchronousAssetLoader<DroneUnlockLoader.DroneUnlockBeans, DroneUnlockLoader.Parameter> {

    /**
     * Bridges loadAsync and loadSync, and is replaced by a new empty map each time loadAsync
     * starts.
     */
    DroneUnlockBeans droneUnlockBeans;

    public DroneUnlockLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        droneUnlockBeans = new DroneUnlockBeans();
        // The text encoding is the platform's default charset, not one stated by the file.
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
                // Reached only when the "*" cell equals "*"; any other value, blank included,
                // skipped the row.
                DroneUnlockBean bean = LoaderParse.parse(reader, DroneUnlockBean.class, fileName);
                // Rows that parse to null are left out, and the load continues.
                if (bean != null) {
                    // Keyed by getDrone_id, so two rows with the same drone_id leave only the
                    // later one, as ArrayMap.put overwrites by key.
                    droneUnlockBeans.put(bean.getDrone_id(), bean);
                }
            }
        } catch (Exception e) {
            // Any exception fails the whole table, with the file name in the message.
            throw new GdxRuntimeException("Error loading drone unlock table: " + fileName, e);
        } finally {
            // Closes the stream on both the normal and the failing path.
            reader.close();
        }
    }

    @Override
    public DroneUnlockBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return droneUnlockBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null means no dependencies.
        return null;
    }

    public static class DroneUnlockBeans extends ArrayMap<Integer, DroneUnlockBean> {
    }

    public static class Parameter extends AssetLoaderParameters<DroneUnlockBeans> {
    }
}
