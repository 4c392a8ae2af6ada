package com.jalrolor.reports.common.png;

/**
 * Error codes that PNGException and its subclasses can set so clients can
 * evaluate the type of error.
 *
 * NULL_PARAMETER - A null parameter was passed to a method.
 *
 * INVALID_PARAMETER - An invalid parameter was passed to a method.
 *
 * INVALID_FILE - An invalid File was specified.
 *
 * IMAGE_ERROR - An error occurred processing the image.
 *
 * CHUNK_ERROR - A faulty PNGChunk was encountered.
 *
 * WRITE_ERROR - An error occurred attempting to write the .png file.
 *
 * UNSUPPORTED_FORMAT - The encoder does not support the .png format specified.
 *
 * INTERNAL_ERROR - An unknown internal error occurred.
 *
 * @see PNGException
 * @see PNGInvalidParamExc
 */
public interface PNGErrorCodes
{

    /**
     * An array of error messages, indexed by the PNGErrorCodes integer error
     * codes.
     */
    public final static String[] MESSAGES = {"A null parameter was passed to a method",
            "An invalid parameter was passed to a method", "An invalid File was specified",
            "An error occurred processing the image", "A faulty PNGChunk was encountered",
            "An error occurred attempting to write the .png file", "The encoder does not support the .png format specified",
            "An unknown internal error occurred"};

    /**
     * Each code is an index into MESSAGES, so the two lists must keep the same order, and a new
     * code needs a matching message. PNGException uses a default text for codes past the end.
     */
    public static final int NULL_PARAMETER = 0, INVALID_PARAMETER = 1,
            INVALID_FILE = 2, IMAGE_ERROR = 3, CHUNK_ERROR = 4,
            WRITE_ERROR = 5, UNSUPPORTED_FORMAT = 6, INTERNAL_ERROR = 7;
}
