/*
 * Wraps an MD4 MessageDigest taken from the JDK's internal provider. Callers feed bytes with
 * updateByte or updateBytes, then call computeDigest, which returns the hash and resets the digest
 * for the next use.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import java.security.MessageDigest;

import sun.security.provider.MD4;

class ChecksumDigest {
    private final MessageDigest digest;

    public ChecksumDigest() {
        try {
            // Any failure to obtain MD4 is rethrown as IllegalStateException, so a constructed
            // instance always holds a digest.
            digest = MD4.getInstance();
        } catch (Exception e) { // NoSuchAlgorithmException where this JDK's MD4.getInstance declares it
            throw new IllegalStateException("The MD4 algorithm is not available", e);
        }
        assert digest != null;
        reset();
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getDigestLength() {
        return digest.getDigestLength();
    }

    public void updateByte(byte data) {
        digest.update(data);
    }

    public void updateBytes(byte[] bytes, int offset, int length) {
        digest.update(bytes, offset, length);
    }

    public byte[] computeDigest() {
        // MessageDigest.digest resets the state, so a second call without new input hashes empty
        // input.
        return digest.digest();
    }

    public void reset() {
        digest.reset();
    }

}
