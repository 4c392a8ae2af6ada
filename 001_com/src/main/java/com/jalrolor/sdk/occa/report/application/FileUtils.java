package com.jalrolor.sdk.occa.report.application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class FileUtils {

  /**
   * <p>
   * Reads all the bytes out of a file.
   * </p>
   *
   * @param filePathName The pathname of the file that bytes are to be read out of.
   */
  public static byte[] readFileBytes( String filePathName )
      throws java.io.FileNotFoundException, java.io.IOException {
    // Create a File object for the specified path name, and use that to create
    // a byte array of the appropriate size, and a FileInputStream to read the
    // file with.
    File file = new java.io.File(filePathName);
    byte[] buffer = new byte[(int) file.length()];
    java.io.FileInputStream in = new java.io.FileInputStream(file);
    try {
      // There's no guarantee that this call will set buffer to contain the whole
      // file, but it's extremely likely.
      in.read(buffer);
    } finally {
      // The stream is closed even when the read throws.
      in.close();
    }
    return buffer;
  }

  /**
   * Writes a series of bytes into the file specified. If a previous file 
   * exists, it is cleared and overwritten.
   * @param buffer The data to be written into the file.
   * @param filePathName The pathname of the file that bytes are to be written into.
   * @throws IOException If an I/O exception occurs then the file is rolled
   * back to what was originally written into it if any.
   */
  public static void writeFileBytes(byte[] buffer, String filePathName)
      throws java.io.IOException {
    boolean fileExisted = false;
    byte oldBuffer[] = null;
    File file = new File(filePathName);
    FileInputStream in = null;
    FileOutputStream out = null;
    try {
      if (file.exists()) {
        // The old content is kept in memory so it can be written back if writing the new data
        // fails.
        oldBuffer = new byte[(int) file.length()];
        in = new FileInputStream(file);
        in.read(oldBuffer);
        fileExisted = true;
      }
      // Opening the output stream truncates an existing file, which is why the old content must be
      // read before this.
      out = new FileOutputStream(filePathName);
      out.write(buffer);
    } catch (IOException exc) {
      // Rollback happens only when the old content was fully read first; a file that did not exist
      // is left as partly written.
      if (fileExisted) {
        // Rollback to the old content.
        if (out != null) {
          try {
            out.close();
          } catch (IOException ignored) {
            // The original exception is rethrown below.
          }
        }
        out = new FileOutputStream(filePathName);
        out.write(oldBuffer);
      }
      // The original exception is always rethrown, after any rollback.
      throw exc;
    } finally {
      // Both streams are closed on every path, including after a rollback.
      if (in != null) {
        in.close();
      }
      if (out != null) {
        out.close();
      }
    }
  }
}
