package com.quavivex.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

/**
 * Absolute names (the downloaded package under the base folder) become absolute files, every other
 * name an internal file: the packaged assets, or on the desktop the working folder and then the
 * classpath. The file need not exist (a skeleton's .json key only names its .skel sibling).
 */
public class AutoDetectInternalFileResolver implements FileHandleResolver {
    @Override
    public FileHandle resolve(String fileName) {
        if (new File(fileName).isAbsolute()) {
            return Gdx.files.absolute(fileName);
        }
        return Gdx.files.internal(fileName);
    }
}
