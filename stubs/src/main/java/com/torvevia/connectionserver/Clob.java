package com.torvevia.connectionserver;

/*
 * Stand-in for the Connection Server client API (com.torvevia.connectionserver), which no
 * registry serves and no machine here has. Only the members the project calls.
 */
/** A long text value read in chunks. */
public class Clob {
    private final String data;
    private int chunkSize;
    private int position = 0;

    public Clob(String data) {
        this.data = data;
        this.chunkSize = data.length();
    }

    public long length() {
        return data.length();
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public boolean hasNext() {
        return position < data.length();
    }

    /** The next chunk of at most the chunk size. */
    public String getString() {
        int end = position + Math.min(Math.max(chunkSize, 1), data.length() - position);
        String chunk = data.substring(position, end);
        position = end;
        return chunk;
    }
}
