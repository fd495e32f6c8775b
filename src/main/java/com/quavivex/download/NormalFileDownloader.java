/*
 * Streams one file over a plain GET into the destination, overwriting it from the start. Instances
 * come only from the nested Factory. downloadFile rejects a non-2xx status, copies the body
 * through the caller's buffer while reporting progress from 0 to 90 against Content-Length, and
 * fails when the byte count differs from that header.
 */
package com.quavivex.download;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A plain GET that writes the whole file each time. ResumeFileDownloader is the variant that
 * continues a broken download.
 */
public class NormalFileDownloader implements FileDownloader {

  private final FileHandle dstFile;
  private final String url;
  private final Listener listener;

  private NormalFileDownloader(String url, FileHandle dstFile, Listener listener) {
    this.dstFile = dstFile;
    this.url = url;
    this.listener = listener;
  }

  @Override
  public Net.HttpRequest createRequest() {
    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
    request.setUrl(url);
    request.setTimeOut(3000);
    return request;
  }

  @Override
  public void downloadFile(Net.HttpResponse response, byte[] buffer) throws IOException, DownloadException {
    int responseCode = response.getStatus().getStatusCode();
    // Fails before the file is opened, so a rejected reply leaves the old file as it was.
    if (responseCode < 200 || responseCode >= 300) {
      throw new DownloadException("fetch file http returns " + responseCode);
    }
    String contentLength = response.getHeader("Content-Length");
    // Without the header the size is -1: progress stays at 0 and the final length check is
    // skipped.
    long totalSize = contentLength == null ? -1 : Long.parseLong(contentLength);
    long totalRead = 0;
    try (InputStream inputStream = response.getResultAsStream();
         OutputStream outputStream = dstFile.write(false)) {
      int progress = -1;
      while (true) {
        // Checked before each read, so 0 is reported first. The long product avoids overflow: 450
        // of 1000 bytes gives 450*90/1000 = 40.
        int newProgress = totalSize > 0 ? (int) (totalRead * 90L / totalSize) : 0;
        if (newProgress != progress) {
          listener.onProgressChanged(progress = newProgress);
        }
        int read = inputStream.read(buffer);
        if (read == -1) {
          break;
        }
        outputStream.write(buffer, 0, read);
        totalRead += read;
      }
    }
    // Runs after both streams close, so a short body still leaves a truncated file behind.
    if (totalSize >= 0 && totalRead != totalSize) {
      throw new DownloadException("length mismatch: downloaded " + totalRead + " length: " + totalSize);
    }
  }

  public static class Factory implements FileDownloader.Factory {
    @Override
    public FileDownloader create(String url, FileHandle dstFile, Listener listener) {
      return new NormalFileDownloader(url, dstFile, listener);
    }
  }
}
