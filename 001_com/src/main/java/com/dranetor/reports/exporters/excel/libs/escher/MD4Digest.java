package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.GeneralException;

import java.security.AccessController;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.security.Provider;

/**
 * MD4Digest is a wrapper around a real MD4 MessageDigest.  The MD4 MessageDigest is
 * obtained from one of several MD4 providers.
 * <p>
 * The providers are tried in turn, so the first one present in the installation is used.
 */
class MD4Digest
{
    /**
     * The real, MD4Digest implementation.
     */
    private MessageDigest messageDigest;

    /*
     * Make the MD4 providers.
     */
    private static final Provider sunProvider = new Provider("SunMD4Provider", 1.0, "Sun MD4 MessageDigest")
    {
    };
    private static final Provider ibmProvider = new Provider("IBMMD4Provider", 1.0, "IBM MD4 MessageDigest2")
    {
    };
    private static final Provider oracleProvider = new Provider("ORACLEMD4Provider", 1.0, "ORACLE MD4 MessageDigest")
    {
    };

    // Set up the MD4 providers.
    static
    {
        // Each provider maps the MD4 digest name to an implementation class by name; the class is
        // only loaded when getInstance asks for it, so naming an absent class here does not fail.
        AccessController.doPrivileged(new PrivilegedAction<Void>()
                        {
                            @Override
                            public Void run()
                            {
                                sunProvider.put("MessageDigest.MD4","sun.security.provider.MD4");
                                return null;
                            }
                        });

        AccessController.doPrivileged(new PrivilegedAction<Void>()
                        {
                            @Override
                            public Void run()
                            {
                                ibmProvider.put("MessageDigest.MD4","com.ibm.crypto.provider.MD4");
                                return null;
                            }
                        });

        AccessController.doPrivileged(new PrivilegedAction<Void>()
                        {
                            @Override
                            public Void run()
                            {
                                oracleProvider.put("MessageDigest.MD4","oracle.security.crypto.core.MD4");
                                return null;
                            }
                        });
    }

    /**
     * Constructor.
     */
    public MD4Digest() throws GeneralException
    {
        // Get the MD4 MessageDigest.
        try
        {
            // The providers are tried in order and the first that yields an MD4 instance wins;
            // later ones are only reached when an earlier one throws NoSuchAlgorithmException.
            messageDigest = MessageDigest.getInstance("MD4",sunProvider);
        }
        catch (NoSuchAlgorithmException e1)
        {
            try
            {
                messageDigest = MessageDigest.getInstance("MD4",ibmProvider);
            }
            catch (NoSuchAlgorithmException e2)
            {
                try
                {
                    messageDigest = MessageDigest.getInstance("MD4",oracleProvider);
                }
                catch (NoSuchAlgorithmException e3)
                {
                    // Reached only when none of the three providers can supply MD4, so
                    // construction fails rather than leaving messageDigest null.
                    Object[] args = {"The MD4 algorithm is not available"};
                    throw new GeneralException("JRC99999999", "",
                          CommonResources.getFactory(),
                          "IllegalArgumentExceptionWithMessage", args);
                }
            }
        }

        // Starts every new instance from an empty digest state.
        reset();
    }

    /**
     * Get the Digest length.
     * @return Length of the digest.
     */
    public int getDigestLength()
    {
        return messageDigest.getDigestLength();
    }

    /**
     * Add the byte to the digest.
     * @param input Input byte.
     */
    public void updateByte(byte input)
    {
        messageDigest.update(input);
    }

    /**
     * Add the bytes to the digest.
     * @param input Input bytes.
     * @param offset Offset in the input bytes array.
     * @param len Length to process in bytes.
     */
    public void updateBytes(byte[] input, int offset, int len)
    {
        messageDigest.update(input,offset,len);
    }

    /**
     * Get the calculated digest.
     * @return Calculated digest.
     */
    public byte[] finish()
    {
        return messageDigest.digest();
    }

    /**
     * Reset the digest.
     */
    public void reset()
    {
        messageDigest.reset();
    }
}
