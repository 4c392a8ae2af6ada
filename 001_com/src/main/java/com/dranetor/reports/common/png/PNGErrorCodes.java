package com.dranetor.reports.common.png;

/**
 * Error codes which get passed up from inside the PNGEncoder class.
 */
public interface PNGErrorCodes {

    /**
     * These values are also indexes into DESCRIPTIONS, so the two must stay in the same order and
     * have the same length.
     */
    public static final int NULL_PARAMETER = 0;
    public static final int INVALID_PARAMETER = 1;
    public static final int INVALID_FILE = 2;
    public static final int IMAGE_ERROR = 3;
    public static final int FAULTY_CHUNK = 4;
    public static final int WRITE_ERROR = 5;
    public static final int UNSUPPORTED_FORMAT = 6;
    public static final int INTERNAL_ERROR = 7;

    /**
     * Text descriptions for the error codes defined in the "error codes" section
     * of this interface. (Starts at index 0)
     */
    public static final String[] DESCRIPTIONS = new String[] {
        "A null parameter was passed to a method",
        "An invalid parameter was passed to a method",
        "An invalid File was specified",
        "An error occurred processing the image",
        "A faulty PNGChunk was encountered",
        "An error occurred attempting to write the .png file",
        "The encoder does not support the .png format specified",
        "An unknown internal error occurred"
    };

}
