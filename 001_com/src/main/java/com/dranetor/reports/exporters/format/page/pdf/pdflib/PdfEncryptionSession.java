/*
 * Base for the encryption dictionary that the trailer names. Subclasses supply the algorithm
 * version and the encrypt and decrypt operations. This class derives a document id and defines two
 * string forms: a literal string in parentheses and a hex string in angle brackets. The id is an
 * MD5 digest of the current time, the local host address and name when these are known, and the
 * thread name, digested again 18 more times and cached after the first successful call.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class PdfEncryptionSession extends PdfDictionary
{
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private byte[] documentId = null;

    protected PdfEncryptionSession()
    {
    }

    public abstract Version getEncryptionVersion();

    public abstract byte[] encrypt(byte[] data, int offset, int length);

    public abstract void decryptInPlace(byte[] data, int offset, int length);

    /**
     * Returns a copy, so callers cannot change the cached id. When MD5 is unavailable it returns
     * null and caches nothing, so a later call tries again.
     */
    public byte[] getDocumentId()
    {
        if (this.documentId == null)
        {
            MessageDigest digest;
            try
            {
                digest = MessageDigest.getInstance("MD5");
            }
            catch (NoSuchAlgorithmException e)
            {
                return null;
            }

            digest.reset();
            long t = System.currentTimeMillis();
            byte[] time = new byte[8];

            int i;
            for (i = 0; i < time.length; ++i)
            {
                time[i] = (byte) ((int) (t >> (i - 1) * 8 & 255L));
            }

            digest.update(time);

            try
            {
                InetAddress localHost = InetAddress.getLocalHost();
                byte[] address = localHost.getAddress();
                digest.update(address);
                String hostName = localHost.getHostName();
                if (null != hostName)
                {
                    digest.update(hostName.getBytes());
                }
            }
            catch (UnknownHostException e)
            {
                // host data is optional input for the id
            }

            digest.update(Thread.currentThread().getName().getBytes());
            byte[] result = digest.digest();

            // Each round digests the previous result, so the id keeps MD5's 16-byte length.
            for (i = 0; i < 18; ++i)
            {
                result = digest.digest(result);
            }

            this.documentId = result;
        }

        return this.documentId.clone();
    }

    public static class Version
    {
        private final int major;
        private final int minor;

        Version(int major, int minor)
        {
            this.major = major;
            this.minor = minor;
        }

        public int getMinor()
        {
            return this.minor;
        }

        public int getMajor()
        {
            return this.major;
        }
    }

    /**
     * Writes its bytes between parentheses exactly as printBytes emits them.
     */
    static class PdfLiteralString extends PdfString
    {
        private byte[] bytes;

        @Override
        protected void writeContent(PdfPrintStream p, PdfObject indirectDocument)
            throws PdfException
        {
            p.printChar('(');
            p.printBytes(this.bytes);
            p.printChar(')');
        }

        public PdfLiteralString(byte[] initialValue)
        {
            super(initialValue);
            this.bytes = initialValue;
        }
    }

    /**
     * Writes each byte as two lowercase hex digits, high half first. Masking with 15 also handles
     * negative bytes, so -1 is written "ff" and 10 is written "0a".
     */
    static class PdfHexString extends PdfString
    {
        private byte[] bytes;

        @Override
        protected void writeContent(PdfPrintStream p, PdfObject indirectDocument)
            throws PdfException
        {
            p.printChar('<');

            for (int i = 0; i < this.bytes.length; ++i)
            {
                byte by = this.bytes[i];
                p.printChar(PdfEncryptionSession.HEX_DIGITS[by >> 4 & 15]);
                p.printChar(PdfEncryptionSession.HEX_DIGITS[by & 15]);
            }

            p.printChar('>');
        }

        public PdfHexString(byte[] initialValue)
        {
            super(initialValue);
            this.bytes = initialValue;
        }
    }
}
