/*
 * Loads a CSV table into a map of PlayerBulletBean keyed by attack id, as a libGDX asynchronous
 * asset loader. The AssetManager first calls loadAsync on a worker thread, which builds the map
 * into the playerBulletBeans field. It then calls loadSync, which returns that same map as the
 * asset. Only rows with "*" in the "*" column, and for which LoaderParse.parse returns a bean, are
 * stored.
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
import com.quavivex.loader.beans.PlayerBulletBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class PlayerBulletLoader extends AsynchronousAssetLoader<PlayerBulletLoader.PlayerBulletBeans,PlayerBulletLoader.Parameter> {


    private PlayerBulletBeans playerBulletBeans;

    public PlayerBulletLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        playerBulletBeans = new PlayerBulletBeans();
        // Bytes are decoded with the platform default charset, so text outside ASCII reads
        // correctly only when the file's encoding matches that default.
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                PlayerBulletBean progressBean = LoaderParse.parse(reader, PlayerBulletBean.class, fileName);
                if (progressBean != null) {
                    // ArrayMap.put overwrites an existing key, so two rows with attack id 7 leave
                    // a single entry, taken from the later row.
                    playerBulletBeans.put(progressBean.getAttack_id(), progressBean);
                }
            }
        } catch (Exception e) {
            throw new GdxRuntimeException("Error loading player bullet table: " + fileName, e);
        } finally {
            // Runs on success and on failure, so the input stream is closed even when a row fails
            // to parse.
            reader.close();
        }
    }

    @Override
    public PlayerBulletBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return playerBulletBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        return null;
    }

    public static class PlayerBulletBeans extends ArrayMap<Integer, PlayerBulletBean> {
    }

    public static class Parameter extends AssetLoaderParameters<PlayerBulletBeans> {

    }
}
