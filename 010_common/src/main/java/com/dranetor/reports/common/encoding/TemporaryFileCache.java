package com.dranetor.reports.common.encoding;

import java.io.IOException;

/**
 * Holds at most one temporary file per RecordKind. A kind's tag minus one is its slot in the
 * array.
 */
public class TemporaryFileCache
{
    /**
     * The array size must equal RecordKind.MAX_TAG (12).
     */
    private final TemporaryFile[] files = new TemporaryFile[12];

    /**
     * Deletes all cached temporary files.
     */
    public void clear()
    {
        for (int i = 0; i < this.files.length; i++)
        {
            if (this.files[i] != null)
            {
                this.files[i].delete();
                this.files[i] = null;
            }
        }
    }

    /**
     * Gets the <code>BufferedRandomAccessFile</code> for the temporary file of the specified kind,
     * creating the temporary file if needed.
     *
     * @param tag The kind whose temporary file storage should be retrieved.
     * @return The <code>BufferedRandomAccessFile</code> for the temporary storage marked with that kind.
     * @throws IOException Thrown if a new temporary file needed to be allocated but an error occurred while
     * creating the underlying file handle.
     */
    public BufferedRandomAccessFile getStorage(final RecordKind tag) throws IOException
    {
        if (this.files[tag.getTag() - 1] == null)
        {
            // The file is created on first request. The prefix includes the tag, so a tag of 3
            // gives "JPE3".
            this.files[tag.getTag() - 1] = new TemporaryFile("JPE" + tag.getTag(), ".ssd"); //NOI18N
        }
        return this.files[tag.getTag() - 1].getStorage();
    }


    /**
     * Deletes the temporary file of the specified kind, if one exists.
     * @param tag The kind whose temporary file storage should be deleted.
     */
    public void release(final RecordKind tag) throws IOException
    {
        if (this.files[tag.getTag() - 1] != null)
        {
            this.files[tag.getTag() - 1].delete();
            this.files[tag.getTag() - 1] = null;
        }
    }

    /**
     * Unlike clear(), reset only drops the references and does not delete the files.
     */
    public void reset()
    {
        for (int i = 0; i < files.length; i++)
        {
            files[i] = null;
        }
    }

    /**
     * Closed set of twelve kinds with tags 1..12. The private constructor means no other tags can
     * be made.
     */
    static public final class RecordKind
    {
        private final static int TAG_1 = 1;
        private static final int TAG_2 = 2;
        private static final int TAG_3 = 3;
        private static final int TAG_4 = 4;
        private static final int TAG_5 = 5;

        private static final int TAG_6 = 6;
        private static final int TAG_7 = 7;
        private static final int TAG_8 = 8;
        private static final int TAG_9= 9;
        private static final int TAG_10 = 10;

        private static final int TAG_11 = 11;
        private static final int TAG_12= 12;
        public static final int MAX_TAG = TAG_12;

        public static final RecordKind KIND_1 = new RecordKind(TAG_1);
        public static final RecordKind KIND_2 = new RecordKind(TAG_2);
        public static final RecordKind KIND_3 = new RecordKind(TAG_3);
        public static final RecordKind KIND_4 = new RecordKind(TAG_4);
        public static final RecordKind KIND_5 = new RecordKind(TAG_5);
        public static final RecordKind KIND_6 = new RecordKind(TAG_6);
        public static final RecordKind KIND_7 = new RecordKind(TAG_7);
        public static final RecordKind KIND_8 = new RecordKind(TAG_8);
        public static final RecordKind KIND_9 = new RecordKind(TAG_9);
        public static final RecordKind KIND_10 = new RecordKind(TAG_10);
        public static final RecordKind KIND_11 = new RecordKind(TAG_11);
        public static final RecordKind KIND_12 = new RecordKind(TAG_12);

        private final int tag;

        private RecordKind(int tag)
        {
            this.tag = tag;
        }
        private int getTag()
        {
            return this.tag;
        }
    }
}
