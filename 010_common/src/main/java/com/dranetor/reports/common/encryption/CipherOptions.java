package com.dranetor.reports.common.encryption;

/**
 *  Options for encryption.
 */
public class CipherOptions
{
    /**
     *  Whether the options are sealed.
     */
    public boolean sealed = false;


    /**
     *  Enables or disables encryption.
     */
    public boolean enabled    = true;

    /**
     *  The buffer size.
     */
    public int bufferSize = 256;


    /**
     *  The default key.
     */
    public byte[] defaultKey = Rijndael.DEFAULT_KEY;


    /**
     *  The key, or null if none is set.
     */
    public byte[] key = null;


    /**
     *  Whether the key has been verified.
     */
    public boolean verified = false;


    /**
     *  Copies all options from another instance.
     */

    public void copyFrom (CipherOptions srcCipherOptions) {
        this.sealed             = srcCipherOptions.sealed;
        this.enabled            = srcCipherOptions.enabled;
        this.bufferSize         = srcCipherOptions.bufferSize;
        this.defaultKey         = srcCipherOptions.defaultKey;
        this.key                = srcCipherOptions.key;
        this.verified           = srcCipherOptions.verified;
    }
}
