/*
 * Builds a map of PlayerWeaponBean keyed by id from a CSV asset, for the libGDX AssetManager.
 * loadAsync parses on a background thread and stores the map in playerWeaponBeans. loadSync,
 * called afterwards, returns it, so the two calls must come in that order for the same file.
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
import com.quavivex.loader.beans.PlayerWeaponBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class PlayerWeaponLoader extends AsynchronousAssetLoader<PlayerWeaponLoader.PlayerWeaponBeans,PlayerWeaponLoader.Parameter> {


    /**
     * Replaced by a new empty map at the start of each loadAsync, and null if loadSync runs before
     * any load.
     */
    private PlayerWeaponBeans playerWeaponBeans;

    public PlayerWeaponLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        playerWeaponBeans = new PlayerWeaponBeans();
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            // The first line is discarded and the second is read as headers, which lets get("*")
            // look up the marker column by name.
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                // A row whose "*" cell holds anything other than exactly "*", such as "x", is
                // skipped without error.
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                PlayerWeaponBean progressBean = LoaderParse.parse(reader, PlayerWeaponBean.class, fileName);
                if (progressBean != null) {
                    playerWeaponBeans.put(progressBean.getId(), progressBean);
                }
            }
        } catch (Exception e) {
            // Wraps every exception, including parse errors, with the file name so the failing
            // table can be identified.
            throw new GdxRuntimeException("Error loading player weapon table: " + fileName, e);
        } finally {
            reader.close();
        }
    }

    @Override
    public PlayerWeaponBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return playerWeaponBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    public static class PlayerWeaponBeans extends ArrayMap<Integer, PlayerWeaponBean> {
    }

    public static class Parameter extends AssetLoaderParameters<PlayerWeaponBeans> {

    }
}
