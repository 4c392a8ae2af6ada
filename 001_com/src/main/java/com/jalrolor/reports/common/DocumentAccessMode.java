package com.jalrolor.reports.common;

/**
 * The DocumentAccessMode class represents the access mode of a document. An access mode
 * represents the constraints applied to that document since the document was opened.
 */
public class DocumentAccessMode {
    // START: Code constants

    /**
     * The read write mode code constant.
     */
    public final static int READ_WRITE_CODE = 1;

    /**
     * The read only mode code constant.
     */
    public final static int READ_ONLY_CODE = 2;

    /**
     * The deny write mode code constant.
     */
    public final static int DENY_WRITE_CODE = 3;

    /**
     * The discard mode code constant.
     */
    public final static int DISCARD_CODE = 4;

    // END: Code constants

    // START: Constant Instances

    /**
     * The read write mode constant instance.
     */
    public final static DocumentAccessMode READ_WRITE = new DocumentAccessMode(READ_WRITE_CODE);

    /**
     * The read only mode constant instance.
     */
    public final static DocumentAccessMode READ_ONLY = new DocumentAccessMode(READ_ONLY_CODE);

    /**
     * The deny write mode constant instance.
     */
    public final static DocumentAccessMode READ_ONLY_DENY_WRITE = new DocumentAccessMode(
        DENY_WRITE_CODE);

    /**
     * The discard mode constant instance. This is a read-only mode.
     */
    public final static DocumentAccessMode READ_ONLY_DISCARD = new DocumentAccessMode(DISCARD_CODE);

    // END: Constant Instances

    /**
     * The integer code that identifies the access mode type.
     */
    protected int code = 0;

    /**
     * Access mode constructor.
     *
     * @param mode The access mode code
     */
    private DocumentAccessMode(int mode) {
        // Private, so the four constants are the only instances, and Document compares modes with
        // ==.
        this.code = mode;
    }

    /**
     * Returns the type of the access mode.
     *
     * @return The integer code that identifies the access mode type.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the string version of this access mode. Overrides the inherited toString()
     * method.
     *
     * @return The string version of this access mode.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String accessModeString = "";
        switch (code) {
        case READ_WRITE_CODE:
            accessModeString = "Read/Write";
            break;
        case READ_ONLY_CODE:
            accessModeString = "Read Only";
            break;
        case DENY_WRITE_CODE:
            accessModeString = "Read Only Deny Write";
            break;
        case DISCARD_CODE:
            accessModeString = "Read Only Discard Data";
            break;
        default:
            // Only the four codes above have a name; any other code throws instead of returning
            // one.
            throw new IndexOutOfBoundsException();
        }
        return accessModeString;
    }

    public String getModeString() {
        // Only READ_WRITE maps to "rw"; the three read-only modes map to "r". Document passes this
        // string to RandomAccessPOIFileSystem when opening a file.
        String readString = "r", writeString = "rw", modeString = "";
        switch (code) {
        case READ_WRITE_CODE:
            modeString = writeString;
            break;
        case READ_ONLY_CODE:
            modeString = readString;
            break;
        case DENY_WRITE_CODE:
            modeString = readString;
            break;
        case DISCARD_CODE:
            modeString = readString;
            break;
        default:
            throw new IndexOutOfBoundsException();
        }
        return modeString;
    }
}
