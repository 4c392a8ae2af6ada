package com.dranetor.reports.common;

/**
 * <p>Title: com.dranetor.reports.common.AccessMode</p>
 * <p>Description: specifies the access modes at which a resource handle can be </p>
 * opened.
 */
public class AccessMode
{
    /**
     * read/write access desired
     */
    public static final int READ_WRITE = 1;

    /**
     * read access only, write access not intended
     */
    public static final int READ_ONLY = 2;

    /**
     * read access only, deny any write attempts
     */
    public static final int READ_ONLY_DENY_WRITE = 3;

    /**
     * read access only, discard any writes
     */
    public static final int READ_ONLY_DISCARD_DATA = 4;

    /**
     * Convenience access modes
     */
    public static final AccessMode READ_WRITE_MODE = new AccessMode(READ_WRITE);
    public static final AccessMode READ_ONLY_MODE = new AccessMode(READ_ONLY);
    public static final AccessMode READ_ONLY_DENY_WRITE_MODE = new AccessMode(READ_ONLY_DENY_WRITE);
    public static final AccessMode READ_ONLY_DISCARD_DATA_MODE = new AccessMode(READ_ONLY_DISCARD_DATA);

    /**
     * The value is always one of the four constants above, as set by the constructor.
     */
    protected int mode = 0;

    /**
     * The constructor is private, so only the four constants below exist and can be compared by
     * identity.
     */
    private AccessMode(int mode)
    {
        this.mode = mode;
    }

    public int getMode()
    {
    	return this.mode;
    }

    public String toString()
    {
        switch (this.mode)
        {
            case READ_WRITE:
                return "Read/Write";

            case READ_ONLY:
                return "Read Only";

            case READ_ONLY_DENY_WRITE:
                return "Read Only Deny Write";

            case READ_ONLY_DISCARD_DATA:
                return "Read Only Discard Data";

            // Any mode other than 1 to 4 throws rather than returning a label.
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    
    /**
     * Access mode flag
     * @return "rw" for READ_WRITE, "r" otherwise
     */
    public String getCode()
    {
        // All three read-only variants share the code "r".
        switch (this.mode)
        {
            case READ_WRITE:
                return "rw";
                
            case READ_ONLY:
            case READ_ONLY_DENY_WRITE:
            case READ_ONLY_DISCARD_DATA:
                return "r";
                
            default:
                throw new IndexOutOfBoundsException();
        }
    }

}
