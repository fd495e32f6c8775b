/*
 * Converts a CSV spaceship upgrade table into SpaceshipUpgradeBeans, an ArrayMap of
 * SpaceshipUpgradeBean keyed by id, through libGDX's asynchronous loader. loadAsync reads rows on
 * a worker thread and leaves the map in spaceshipUpgradeBeans. loadSync, run next, returns that
 * map as the asset.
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
import com.quavivex.loader.beans.SpaceshipUpgradeBean;
import com.quavivex.utils.csvUtils.CsvReader;

import java.nio.charset.Charset;

public class SpaceshipUpgradeLoader extends AsynchronousAssetLoader<SpaceshipUpgradeLoader.SpaceshipUpgradeBeans,SpaceshipUpgradeLoader.Parameter> {


    private SpaceshipUpgradeBeans spaceshipUpgradeBeans;

    public SpaceshipUpgradeLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        // Assigned before reading, so a failed load leaves a partly filled map in the field rather
        // than one from an older load.
        spaceshipUpgradeBeans = new SpaceshipUpgradeBeans();
        CsvReader reader = new CsvReader(file.read(), Charset.defaultCharset());
        try {
            // Discards the first line and takes the second as column names, and the marker lookup
            // below depends on that header.
            reader.skipLine();
            reader.readHeaders();
            while (reader.readRecord()) {
                // A row is parsed only when its "*" cell equals "*"; for example, a cell holding
                // "x" is passed over.
                if (!"*".equals(reader.get("*"))) {
                    continue;
                }
                SpaceshipUpgradeBean spaceshipUpgradeBean = LoaderParse.parse(reader, SpaceshipUpgradeBean.class, fileName);
                if (spaceshipUpgradeBean != null) {
                    spaceshipUpgradeBeans.put(spaceshipUpgradeBean.getId(), spaceshipUpgradeBean);
                }
            }
        } catch (Exception e) {
            // The error is passed on, so the asset manager reports the failed load.
            throw new GdxRuntimeException("Error loading spaceship upgrades: " + fileName, e);
        } finally {
            // Closes the reader on every path, including the rethrow above.
            reader.close();
        }
    }

    @Override
    public SpaceshipUpgradeBeans loadSync(AssetManager manager, String fileName, FileHandle file, Parameter parameter) {
        return spaceshipUpgradeBeans;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, Parameter parameter) {
        // Null means no dependencies, so the manager moves straight to loadAsync.
        return null;
    }

    public static class SpaceshipUpgradeBeans extends ArrayMap<Integer, SpaceshipUpgradeBean> {
    }

    public static class Parameter extends AssetLoaderParameters<SpaceshipUpgradeBeans> {

    }
}
