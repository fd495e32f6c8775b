/*
 * start marks the task running and runs checkDownload on the executor; subclasses then call
 * startDownload or downloadAndUnzip. Each request goes through send, which blocks the executor
 * thread on a latch until Gdx.net's callback has run, and errors travel back in one-element
 * arrays. complete and fail post to the GL thread, where the state is set just before the listener
 * is called. progress is written from the worker and read by getProgress from any thread. buffer
 * is shared by the download and the unzip of the same task.
 */
package com.quavivex.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.quavivex.utils.ServerUrls;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * One download job run on its executor: fetch the checksum json ({"md5": hex, "size": bytes}) of a
 * zip, download the zip with the downloader the factory makes (progress 0..90), check its size and
 * md5, unpack it into dstPath (90..100) and delete it. The result reaches the state and then the
 * listener on the GL thread; a failed task stays failed, and a new task tries again.
 */
public abstract class BaseTask {

  public interface Listener {
    void onCompleted();

    void onFailed(Throwable e);
  }

  /**
   * Only start, complete and fail assign state in this code; STATE_IDLE and STATE_CANCELED are not
   * set here.
   */
  protected static final int STATE_IDLE = 0;
  protected static final int STATE_RUNNING = 1;
  protected static final int STATE_COMPLETED = 2;
  protected static final int STATE_FAILED = 3;
  protected static final int STATE_CANCELED = 4;

  protected String zipUrl, jsonUrl;
  protected FileHandle zipFile, dstPath;
  protected Executor executor;
  protected Listener listener;
  /**
   * Both are volatile because they are written on the executor or GL thread and read from others.
   */
  protected volatile int state;
  protected volatile int progress;
  protected FileDownloader.Factory fileDownloaderFactory;

  /**
   * Both downloadAndUnzip and unzip use this buffer, and both run on the executor.
   */
  private final byte[] buffer = new byte[16 * 1024];

  /**
   * Hook for subclasses to rewrite relative urls; the result is then resolved by ServerUrls.of.
   */
  protected String convertUrl(String url) {
    return url;
  }

  /**
   * Runs on the executor; decides what to fetch and calls startDownload.
   */
  protected abstract void checkDownload();

  /**
   * Fetches and unpacks one zip, then completes the task, or fails it.
   */
  protected void startDownload(String jsonUrl, String zipUrl) {
    try {
      // One zip takes the whole progress range, from 0 to 100.
      downloadAndUnzip(jsonUrl, zipUrl, 0, 100);
      onUnzipped();
      complete();
    } catch (Exception e) {
      fail(e);
    }
  }

  /**
   * Called on the executor after the files are unpacked, before the task completes.
   */
  protected void onUnzipped() throws IOException {
  }

  public void start() {
    // The state is set on the calling thread before the job is queued, so isFailed is already
    // false when start returns.
    state = STATE_RUNNING;
    progress = 0;
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Any exception escaping checkDownload becomes a failed task instead of being lost on
          // the executor thread.
          checkDownload();
        } catch (Exception e) {
          fail(e);
        }
      }
    });
  }

  /**
   * Downloads one zip and unpacks it into dstPath; progress goes from progressFrom to progressTo.
   */
  protected void downloadAndUnzip(String jsonUrl, String zipUrl, final int progressFrom, final int progressTo)
      throws IOException, DownloadException {
    JsonValue json = new JsonReader().parse(fetchString(url(jsonUrl)));
    String md5 = json.getString("md5");
    // A missing size defaults to -1, which skips the size check below; md5 is always checked.
    long size = json.getLong("size", -1);

    zipFile.parent().mkdirs();
    final FileDownloader downloader = fileDownloaderFactory.create(url(zipUrl), zipFile, new FileDownloader.Listener() {
      @Override
      public void onProgressChanged(int percent) {
        // The percent is mapped into this call's slice: from 20 to 60 at 50 % gives 20 + 50 * 40 /
        // 100 = 40.
        progress = progressFrom + percent * (progressTo - progressFrom) / 100;
      }
    });
    final Exception[] error = new Exception[1];
    // The handler passes the shared buffer to the downloader; send stores any exception in
    // error[0].
    send(downloader.createRequest(), new ResponseHandler() {
      @Override
      public void handle(Net.HttpResponse response) throws Exception {
        downloader.downloadFile(response, buffer);
      }
    }, error);
    if (error[0] != null) {
      throw asDownloadFailure(error[0]);
    }

    long actualSize = zipFile.length();
    // A wrong size or md5 deletes the zip before throwing, so the next attempt starts from
    // nothing.
    if (size >= 0 && actualSize != size) {
      zipFile.delete();
      throw new DownloadException("size mismatch: downloaded " + actualSize + " expected " + size);
    }
    String actualMd5 = md5(zipFile);
    // Compared ignoring case, so an uppercase hex digest from the json still matches the lowercase
    // one computed here.
    if (!actualMd5.equalsIgnoreCase(md5)) {
      zipFile.delete();
      throw new DownloadException("md5 mismatch: downloaded " + actualMd5 + " expected " + md5);
    }
    // Marks the unpack stage: for the range 20..60 this is 20 + 90 * 40 / 100 = 56.
    progress = progressFrom + 90 * (progressTo - progressFrom) / 100;
    unzip(zipFile, dstPath);
    zipFile.delete();
    progress = progressTo;
  }

  private String url(String url) {
    return ServerUrls.of(convertUrl(url));
  }

  private String fetchString(String url) throws IOException, DownloadException {
    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
    request.setUrl(url);
    // The checksum json has a 3000 ms timeout; the zip request comes from the downloader.
    request.setTimeOut(3000);
    final String[] result = new String[1];
    final Exception[] error = new Exception[1];
    send(request, new ResponseHandler() {
      @Override
      public void handle(Net.HttpResponse response) throws Exception {
        int code = response.getStatus().getStatusCode();
        // Any status outside 200..299 is raised as a DownloadException, which ends up in error[0].
        if (code < 200 || code >= 300) {
          throw new DownloadException("fetch json http returns " + code);
        }
        result[0] = response.getResultAsString();
      }
    }, error);
    if (error[0] != null) {
      throw asDownloadFailure(error[0]);
    }
    return result[0];
  }

  private interface ResponseHandler {
    void handle(Net.HttpResponse response) throws Exception;
  }

  /**
   * Sends the request and waits on this (executor) thread until the response has been handled.
   */
  private void send(Net.HttpRequest request, final ResponseHandler handler, final Exception[] error) {
    // The latch turns Gdx.net's callback into a blocking call; each of the three callbacks counts
    // it down exactly once.
    final CountDownLatch done = new CountDownLatch(1);
    Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
      @Override
      public void handleHttpResponse(Net.HttpResponse httpResponse) {
        try {
          handler.handle(httpResponse);
        } catch (Exception e) {
          error[0] = e;
        } finally {
          done.countDown();
        }
      }

      @Override
      public void failed(Throwable t) {
        // A Throwable that is not an Exception is wrapped so it fits the error array.
        error[0] = t instanceof Exception ? (Exception) t : new Exception(t);
        done.countDown();
      }

      @Override
      public void cancelled() {
        error[0] = new DownloadException("request cancelled");
        done.countDown();
      }
    });
    try {
      done.await();
    } catch (InterruptedException e) {
      // If the wait is interrupted, the interruption is reported as the error.
      error[0] = e;
    }
  }

  private static DownloadException asDownloadFailure(Exception e) {
    if (e instanceof DownloadException) {
      return (DownloadException) e;
    }
    // Other exceptions are wrapped with their text as the message and the original kept as the
    // cause.
    DownloadException failure = new DownloadException(String.valueOf(e));
    failure.initCause(e);
    return failure;
  }

  private static String md5(FileHandle file) throws IOException {
    try (InputStream in = file.read()) {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] chunk = new byte[16 * 1024];
      int read;
      while ((read = in.read(chunk)) != -1) {
        digest.update(chunk, 0, read);
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : digest.digest()) {
        // Two lowercase hex digits per byte give the 32-character MD5 text compared above.
        hex.append(String.format(Locale.US, "%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
  }

  private void unzip(FileHandle zip, FileHandle dst) throws IOException {
    try (ZipInputStream in = new ZipInputStream(zip.read())) {
      ZipEntry entry;
      while ((entry = in.getNextEntry()) != null) {
        FileHandle target = dst.child(entry.getName());
        // Both paths are made canonical; an entry such as "../a.txt" resolves outside dst and
        // stops the unpack with an IOException.
        String root = dst.file().getCanonicalPath();
        String path = target.file().getCanonicalPath();
        if (!path.equals(root) && !path.startsWith(root + File.separator)) {
          throw new IOException("zip entry outside destination: " + entry.getName());
        }
        if (entry.isDirectory()) {
          target.mkdirs();
          continue;
        }
        // write(false) replaces any existing file at the target.
        try (OutputStream out = target.write(false)) {
          int read;
          while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
          }
        }
      }
    }
  }

  /**
   * The state changes on the GL thread, right before the listener hears of it.
   */
  protected void complete() {
    // progress reaches 100 at once on the worker, while isCompleted stays false until the posted
    // runnable runs.
    progress = 100;
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        state = STATE_COMPLETED;
        listener.onCompleted();
      }
    });
  }

  protected void fail(final Throwable e) {
    // The failure is logged on the calling thread; state and listener are updated later on the GL
    // thread.
    Gdx.app.error("BaseTask", "download failed: " + zipUrl, e);
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        state = STATE_FAILED;
        listener.onFailed(e);
      }
    });
  }

  public boolean isCompleted() {
    return state == STATE_COMPLETED;
  }

  public boolean isFailed() {
    return state == STATE_FAILED;
  }

  public boolean isCanceled() {
    return state == STATE_CANCELED;
  }

  public int getProgress() {
    return progress;
  }
}
