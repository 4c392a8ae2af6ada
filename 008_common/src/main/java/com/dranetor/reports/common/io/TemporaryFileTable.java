package com.dranetor.reports.common.io;

import java.io.IOException;

/**
 * Table of temporary files.
 */
public class TemporaryFileTable {

    /**
     * One slot per handle kind. Handle codes run from 1 to 21, so a handle's slot is its code
     * minus 1; for example, KIND_1 uses slot 0 and KIND_21 uses slot 20.
     */
    private final TemporaryFile[] files = new TemporaryFile[Handle.KIND_COUNT];

    /**
     * Closes all the temporary files stored in this table and deletes them. Any associated temporary file is removed
     * from this table.
     */
    public void closeAll() {
        // Each slot is cleared after closing, so a later getFile for the same handle creates a new
        // temporary file.
        for (int i = 0; i < files.length; i++)
            if (files[i] != null) {
                files[i].close();
                files[i] = null;
            }
    }

    /**
     * Gets a temporary file identifying it by its handle. If the file was not there yet, it will be lazy created.
     *
     * @param handle a TemporaryFileTable.Handle, which uniquely identifies a TemporaryFileTable handle.
     * @return the temporary file at the position identified by the given handle.
     * @throws IOException if the temporary file cannot be created.
     */
    public BufferedRandomAccessFile getFile(Handle handle) throws IOException {
        // The file is created on first request. For example, KIND_3 creates a file with prefix
        // "JPE3" and suffix ".ssd" and stores it in slot 2.
        if (files[handle.getCode() - 1] == null)
            files[handle.getCode() - 1] = new TemporaryFile("JPE" + handle.getCode(), ".ssd");
        return files[handle.getCode() - 1].getStore();
    }

    /**
     * Closes a temporary file identifying it by its handle. The file is deleted from disk, while the associated
     * TemporaryFile object is removed from the table.
     *
     * @param handle a TemporaryFileTable handle
     * @throws IOException declared for callers; not thrown by this implementation.
     */
    public void closeFile(Handle handle) throws IOException {
        // Closing a handle whose file was never created, or was already closed, does nothing.
        if (files[handle.getCode() - 1] != null) {
            files[handle.getCode() - 1].close();
            files[handle.getCode() - 1] = null;
        }
    }

    /**
     * Resets this temporary file table, removing any references to temporary files created till now without closing
     * them.
     */
    public void reset() {
        // The dropped files stay open on disk; only their finalize can still close and delete
        // them.
        for (int i = 0; i < files.length; i++)
            files[i] = null;
    }

    /**
     * Temporary file table handle. A temporary file table handle uniquely identifies a position in the temporary file
     * table.
     */
    public static final class Handle {
        /**
         * The codes are consecutive, each one more than the previous, starting at 1.
         */
        private static final int CODE_1 = 1;
        private static final int CODE_2 = CODE_1 + 1;
        private static final int CODE_3 = CODE_2 + 1;
        private static final int CODE_4 = CODE_3 + 1;
        private static final int CODE_5 = CODE_4 + 1;
        private static final int CODE_6 = CODE_5 + 1;
        private static final int CODE_7 = CODE_6 + 1;
        private static final int CODE_8 = CODE_7 + 1;
        private static final int CODE_9 = CODE_8 + 1;
        private static final int CODE_10 = CODE_9 + 1;
        private static final int CODE_11 = CODE_10 + 1;
        private static final int CODE_12 = CODE_11 + 1;
        private static final int CODE_13 = CODE_12 + 1;
        private static final int CODE_14 = CODE_13 + 1;
        private static final int CODE_15 = CODE_14 + 1;
        private static final int CODE_16 = CODE_15 + 1;
        private static final int CODE_17 = CODE_16 + 1;
        private static final int CODE_18 = CODE_17 + 1;
        private static final int CODE_19 = CODE_18 + 1;
        private static final int CODE_20 = CODE_19 + 1;
        private static final int CODE_21 = CODE_20 + 1;

        /**
         * The count equals the highest code, so it sizes the table. A new code must come after
         * CODE_21, and this must then name it.
         */
        public static final int KIND_COUNT = CODE_21;

        public static final Handle KIND_1 = new Handle(CODE_1);
        public static final Handle KIND_2 = new Handle(CODE_2);
        public static final Handle KIND_3 = new Handle(CODE_3);
        public static final Handle KIND_4 = new Handle(CODE_4);
        public static final Handle KIND_5 = new Handle(CODE_5);
        public static final Handle KIND_6 = new Handle(CODE_6);
        public static final Handle KIND_7 = new Handle(CODE_7);
        public static final Handle KIND_8 = new Handle(CODE_8);
        public static final Handle KIND_9 = new Handle(CODE_9);
        public static final Handle KIND_10 = new Handle(CODE_10);
        public static final Handle KIND_11 = new Handle(CODE_11);
        public static final Handle KIND_12 = new Handle(CODE_12);
        public static final Handle KIND_13 = new Handle(CODE_13);
        public static final Handle KIND_14 = new Handle(CODE_14);
        public static final Handle KIND_15 = new Handle(CODE_15);
        public static final Handle KIND_16 = new Handle(CODE_16);
        public static final Handle KIND_17 = new Handle(CODE_17);
        public static final Handle KIND_18 = new Handle(CODE_18);
        public static final Handle KIND_19 = new Handle(CODE_19);
        public static final Handle KIND_20 = new Handle(CODE_20);
        public static final Handle KIND_21 = new Handle(CODE_21);

        /**
         * Because the constructor is private, the KIND constants are the only handles. Every code
         * is therefore from 1 to KIND_COUNT, and code minus 1 is always a valid slot.
         */
        private final int code;

        /**
         * Creates this temporary file table handle.
         *
         * @param c a valid temporary file table handle code.
         */
        private Handle(int c)
        {
            code = c;
        }

        /**
         * Gets the code associated to this handle.
         *
         * @return the code associated to this handle.
         */
        private int getCode()
        {
            return code;
        }
    }

}
