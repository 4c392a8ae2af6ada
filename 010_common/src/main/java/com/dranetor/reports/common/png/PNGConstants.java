package com.dranetor.reports.common.png;

/**
 * This interface specifies constants common to all classes in this package.
 */
public interface PNGConstants
{

  /**
   * Error codes used by PNGEncoderException.
   */
  public static int NULL_PARAMETER = 0;
  /**
   * Each code is an index into ERROR_MESSAGES, so a new code needs a message at the same position.
   * A code at or past the array end gets "Undefined Error Code".
   */
  public static int INVALID_PARAMETER = 1;
  public static int INVALID_FILE = 2;
  public static int IMAGE_ERROR = 3;
  public static int FAULTY_CHUNK = 4;
  public static int WRITE_ERROR = 5;
  public static int UNSUPPORTED_FORMAT = 6;
  public static int INTERNAL_ERROR = 7;

  /**
   * Descriptive messages for the error codes, indexed by code; used in the
   * PNGEncoderException message.
   */
  public static String[] ERROR_MESSAGES = new String[]
  {
    "A null parameter was passed to a method",
    "An invalid parameter was passed to a method",
    "An invalid File was specified",
    "An error occurred processing the image",
    "A faulty PNGChunk was encountered",
    "An error occurred attempting to write the .png file",
    "The encoder does not support the .png format specified",
    "An unknown internal error occurred" };

}
