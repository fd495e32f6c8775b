package com.quavivex.download;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;

/**
 * Fetches one file: builds the request, then writes the response to its destination file,
 * reporting progress from 0 to 90 (the rest is left to unpacking).
 */
public interface FileDownloader {

  Net.HttpRequest createRequest();

  void downloadFile(Net.HttpResponse response, byte[] buffer) throws IOException, DownloadException;

  interface Listener {
    void onProgressChanged(int percent);
  }

  interface Factory {
    FileDownloader create(String url, FileHandle dstFile, Listener listener);
  }
}
