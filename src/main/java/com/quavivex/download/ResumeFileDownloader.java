/*
 * Downloads a URL into a local file over HTTP and can resume an interrupted transfer. A sibling
 * file named after the target plus ".inf" holds, as one long, the count of bytes already written.
 * createRequest reads that count to send a Range header, and downloadFile checks the server's
 * reply against it before appending the body. A reply other than 206 discards both files and
 * starts over from zero. The .inf file is deleted only after the full length arrives, so its
 * presence marks an unfinished download.
 */
package com.quavivex.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResumeFileDownloader implements FileDownloader {

  private final FileHandle dstFile;
  private final String url;
  private final Listener listener;

  private ResumeFileDownloader(String url, FileHandle dstFile, Listener listener) {
    this.dstFile = dstFile;
    this.url = url;
    this.listener = listener;
  }

  /**
   * Returns the saved byte offset, or -1 when the target file or its .inf file is missing or
   * cannot be read.
   */
  private long getLastDownloadPosition() {
    try {
      FileHandle fileHandle = this.dstFile;
      if (!fileHandle.exists()) {
        return -1;
      }
      FileHandle infFile = fileHandle.sibling(fileHandle.name() + ".inf");
      if (infFile.exists()) {
        RandomAccessFile randomAccessFile = new RandomAccessFile(infFile.file(), "r");
        try {
          return randomAccessFile.readLong();
        } finally {
          randomAccessFile.close();
        }

      }
    } catch (Exception ignored) {
    }

    // default: not exists
    return -1;
  }

  @Override
  public Net.HttpRequest createRequest() {
    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
    request.setUrl(url);
    request.setTimeOut(3000);
    long resumeFrom = getLastDownloadPosition();
    if (resumeFrom > 0) {
      // Sent only for a positive offset, so an offset of 0 or -1 gives a plain full request; for
      // example, offset 500 asks for bytes=500-.
      request.setHeader("range", "bytes=" + resumeFrom + "-");
    }

    return request;
  }

  @Override
  public void downloadFile(Net.HttpResponse response, byte[] buffer) throws IOException, DownloadException {
    FileHandle dstFile = this.dstFile;
    FileHandle infFile = this.dstFile.sibling(dstFile.name() + ".inf");

    int responseCode = response.getStatus().getStatusCode();
    // Any status other than 206 means the server ignored the range and is sending the whole body,
    // so old partial data must not be kept.
    if (responseCode != 206) {
      // failed to use range-download
      infFile.delete();
      dstFile.delete();
    }
    if (responseCode < 200 || responseCode >= 300) {
      throw new DownloadException("fetch zip http returns " + responseCode);
    }
    resumeDownload(response, dstFile, infFile, buffer);
  }

  private void resumeDownload(Net.HttpResponse response, FileHandle dstFile, FileHandle infFile, byte[] buffer) throws IOException, DownloadException {
    try (RandomAccessFile infStream = new RandomAccessFile(infFile.file(), "rw");
         RandomAccessFile fileStream = new RandomAccessFile(dstFile.file(), "rw");
         InputStream inputStream = response.getResultAsStream()) {
      long[] info;
      // A mismatched offset, a malformed Content-Range header or an .inf file shorter than one
      // long all end up here; both files are closed before they are deleted, so the next request
      // starts from zero.
      try {
        info = preCheck(response, infStream, fileStream);
      } catch (Exception e) {
        // if exception thrown, delete .inf and the destination file, then throw
        infStream.close();
        infFile.delete();
        fileStream.close();
        dstFile.delete();
        throw e;
      }
      long totalRead = info[0];
      long totalSize = info[1];
      fileStream.seek(totalRead);
      Gdx.app.log("PackageDownloadManager", "resume download, resumed from: " + totalRead + " total: " + totalSize);

      int progress = -1;
      while (true) {
        // Progress is scaled to 0..90 rather than 100; for example, 450 of 1000 bytes gives
        // 450*90/1000 = 40.
        int newProgress = (int) (totalRead * 90L / totalSize);
        if (newProgress != progress) {
          listener.onProgressChanged(progress = newProgress);
        }
        int read = inputStream.read(buffer);
        if (read == -1) {
          break;
        }
        fileStream.write(buffer, 0, read);
        totalRead += read;
        // save
        infStream.seek(0);
        infStream.writeLong(totalRead);
      }

      infStream.close();
      fileStream.close();

      // A short body leaves the .inf file in place with the bytes received, so the next request
      // resumes from there.
      if (totalRead != totalSize) {
        throw new DownloadException("length mismatch: downloaded " + totalRead + " length: " + totalSize);
      }

      infFile.delete();
    }
  }

  private long[] preCheck(Net.HttpResponse response, RandomAccessFile infStream, RandomAccessFile fileStream) throws IOException, DownloadException {
    infStream.seek(0);
    long[] info = getResumeInfo(infStream, response);
    long totalRead = info[0];
    long fileSize = fileStream.length();
    // The target file may be longer than the recorded offset, because data is written before the
    // offset is saved, but it is never shorter when the pair is consistent.
    if (fileSize < totalRead) {
      throw new DownloadException("current file's size mismatch with the info file, file size: " + fileSize + " totalRead " + totalRead);
    }
    return info;
  }

  private long[] getResumeInfo(RandomAccessFile infFile, Net.HttpResponse response) throws IOException, DownloadException {
    long[] result = new long[2];
    // For a full response the start is 0 and the total comes from the Content-Length header.
    if (response.getStatus().getStatusCode() != 206) {
      // failed to use range-download
      result[0] = 0;
      String contentLength = response.getHeader("Content-Length");
      result[1] = Long.parseLong(contentLength);
      return result;
    } else {
      long lastTotalRead = infFile.readLong();
      String contentRange = response.getHeader("Content-Range");
      // Matches, for example, "bytes 500-999/1000", which gives start 500 and total 1000; the end
      // value is not used.
      Matcher matcher = Pattern.compile("^bytes (\\d+)\\-(\\d+)\\/(\\d+)$", Pattern.CASE_INSENSITIVE).matcher(contentRange);
      if (!matcher.find()) {
        throw new DownloadException("illegal Content-Range header " + contentRange);
      }
      long begin = Long.parseLong(matcher.group(1));
      long totalSize = Long.parseLong(matcher.group(3));
      // The server must resume exactly where the local offset says, or the appended bytes would
      // land at the wrong position.
      if (begin != lastTotalRead) {
        throw new DownloadException("response mismatch, remote: " + begin + " local: " + lastTotalRead);
      }
      result[0] = begin;
      result[1] = totalSize;
      return result;
    }
  }

  public static class Factory implements FileDownloader.Factory {
    @Override
    public FileDownloader create(String url, FileHandle dstFile, Listener listener) {
      return new ResumeFileDownloader(url, dstFile, listener);
    }
  }
}
