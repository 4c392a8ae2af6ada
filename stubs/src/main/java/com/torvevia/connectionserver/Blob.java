package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** A long binary value read in chunks. */
public class Blob {
    private final byte[] data;
    private int chunkSize;
    private int position = 0;

    public Blob(byte[] data) {
        this.data = data;
        this.chunkSize = data.length;
    }

    public long length() {
        return data.length;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public boolean hasNext() {
        return position < data.length;
    }

    /** The next chunk of at most the chunk size. */
    public byte[] getBytes() {
        int n = Math.min(Math.max(chunkSize, 1), data.length - position);
        byte[] chunk = new byte[n];
        System.arraycopy(data, position, chunk, 0, n);
        position += n;
        return chunk;
    }
}
