package com.quavivex.download;

/**
 * A download that the server or the received data made fail: a bad status, a wrong length, a
 * checksum that does not match.
 */
public class DownloadException extends Exception {

  public DownloadException(String message) {
    super(message);
  }
}
