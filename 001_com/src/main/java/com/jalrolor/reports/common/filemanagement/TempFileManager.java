/*
 * Gives each TempFileType one temporary file, created on first request and kept in the array slot
 * at the type's code minus one, so code 1 uses slot 0 and code 29 uses slot 28. Every getStream
 * for a type returns the same buffered stream, so its users share one file and one file pointer.
 * closeFile and closeAll close and delete files and clear their slots, so a later getStream starts
 * a new file; forgetAll clears the slots without closing anything.
 */
package com.jalrolor.reports.common.filemanagement;

import java.io.IOException;

public class TempFileManager
{
    /**
     * Sized by MAX_INDEX, so every code must lie in 1..MAX_INDEX or the slot lookups throw
     * ArrayIndexOutOfBoundsException.
     */
    private final TemporaryFile[] temporaryFiles = new TemporaryFile[TempFileType.MAX_INDEX];

    public void closeAll()
    {
        for (int i = 0; i < temporaryFiles.length; i++)
        {
            if (temporaryFiles[i] != null)
            {
                // closeAndDelete logs a failed close instead of throwing, so an IOException on one
                // file does not stop the remaining slots from being closed.
                temporaryFiles[i].closeAndDelete();
                // Clearing the slot makes a later getStream for this type create a fresh file
                // rather than return a closed stream.
                temporaryFiles[i] = null;
            }
        }
    }

    public BufferedRandomAccessFile getStream(TempFileType type) throws IOException
    {
        if (temporaryFiles[type.getCode() - 1] == null)
        {
            // Example: DB_BATCH_INDEX has code 22, so it uses slot 21 and its file name starts
            // with JPE22 and ends in .ssd; if the constructor throws, the slot stays null and the
            // next call tries again.
            temporaryFiles[type.getCode() - 1] = new TemporaryFile("JPE" + type.getCode(), ".ssd");
        }
        // The stream keeps whatever position its last user left it at, so a caller that needs a
        // given position has to seek to it.
        return temporaryFiles[type.getCode() - 1].getStream();
    }

    public void closeFile(TempFileType type) throws IOException
    {
        // A type that was never opened, or was already closed, is ignored.
        if (temporaryFiles[type.getCode() - 1] != null)
        {
            temporaryFiles[type.getCode() - 1].closeAndDelete();
            temporaryFiles[type.getCode() - 1] = null;
        }
    }
    
    public void forgetAll()
    {
        for (int i = 0; i < temporaryFiles.length; i++)
        {
            // Only the references are dropped; the files stay open and on disk unless
            // TemporaryFile's finalizer later runs closeAndDelete.
            temporaryFiles[i] = null;
        }
    }
    
    /** Can be used to maintain separate streams of temporary data.
     */
    public static final class TempFileType
    {
        private final int code;

        private static final int INDEX_1 = 1;
        private static final int INDEX_2 = 2;
        private static final int INDEX_3 = 3;
        private static final int INDEX_4 = 4;
        private static final int INDEX_5 = 5;
        private static final int INDEX_6 = 6;
        private static final int INDEX_7 = 7;
        private static final int INDEX_8 = 8;
        private static final int INDEX_9 = 9;
        private static final int INDEX_10 = 10;
        private static final int INDEX_11 = 11;
        private static final int INDEX_12 = 12;
        private static final int INDEX_13 = 13;
        private static final int INDEX_14 = 14;
        private static final int INDEX_15 = 15;
        private static final int INDEX_16 = 16;
        private static final int INDEX_17 = 17;
        private static final int INDEX_18 = 18;
        private static final int INDEX_19 = 19;
        private static final int INDEX_20 = 20;
        private static final int INDEX_21 = 21;

        /**
         * Equals the highest code defined below and sizes the manager's array; any higher code
         * needs this raised too.
         */
        public static final int MAX_INDEX = 29; // Max value of any index
        
        public static final TempFileType SLOT_1 = new TempFileType(INDEX_1);
        public static final TempFileType SLOT_2 = new TempFileType(INDEX_2);
        public static final TempFileType SLOT_3 = new TempFileType(INDEX_3);
        public static final TempFileType SLOT_4 = new TempFileType(INDEX_4);
        public static final TempFileType SLOT_5 = new TempFileType(INDEX_5);
        public static final TempFileType SLOT_6 = new TempFileType(INDEX_6);
        public static final TempFileType SLOT_7 = new TempFileType(INDEX_7);
        public static final TempFileType SLOT_8 = new TempFileType(INDEX_8);
        public static final TempFileType SLOT_9 = new TempFileType(INDEX_9);
        public static final TempFileType SLOT_10 = new TempFileType(INDEX_10);
        public static final TempFileType SLOT_11 = new TempFileType(INDEX_11);
        public static final TempFileType SLOT_12 = new TempFileType(INDEX_12);
        public static final TempFileType SLOT_13 = new TempFileType(INDEX_13);
        public static final TempFileType SLOT_14 = new TempFileType(INDEX_14);
        public static final TempFileType SLOT_15 = new TempFileType(INDEX_15);
        public static final TempFileType SLOT_16 = new TempFileType(INDEX_16);
        public static final TempFileType SLOT_17 = new TempFileType(INDEX_17);
        public static final TempFileType SLOT_18 = new TempFileType(INDEX_18);
        public static final TempFileType SLOT_19 = new TempFileType(INDEX_19);
        public static final TempFileType SLOT_20 = new TempFileType(INDEX_20);
        public static final TempFileType SLOT_21 = new TempFileType(INDEX_21);

        /**
         * Named streams of the data engine. The batch kinds take the slots of their batch type
         * ids (1 to 10); slot 11 is the report stream's.
         */
        public static final TempFileType SORT_INDEX = SLOT_1;
        /**
         * These names are the same instances as their SLOT constants, so DATABASE_BATCHES and
         * SLOT_2 reach one file; SLOT_15 to SLOT_21 have no name here.
         */
        public static final TempFileType DATABASE_BATCHES = SLOT_2;
        public static final TempFileType DATABASE_MEMO_INFO = SLOT_3;
        public static final TempFileType DATABASE_MEMO_VALUES = SLOT_4;
        public static final TempFileType FORMULA_BATCHES = SLOT_5;
        public static final TempFileType FORMULA_MEMO_INFO = SLOT_6;
        public static final TempFileType FORMULA_MEMO_VALUES = SLOT_7;
        public static final TempFileType DATA_VIEW_SORT_INDEX = SLOT_8;
        public static final TempFileType SPILLED_DATABASE = SLOT_9;
        public static final TempFileType SPILLED_FORMULA = SLOT_10;
        public static final TempFileType TOTALLER = SLOT_12;
        public static final TempFileType SUMMARY_SPILL = SLOT_13;
        public static final TempFileType DYNAMIC_GRAPHICS = SLOT_14;

        /**
         * The saved data's bursting index (BurstingIndexManager): for the database and the formula
         * batches, the batch index, the new index it is rewritten into, the burst values and the
         * pending values.
         */
        public static final TempFileType DB_BATCH_INDEX = new TempFileType(22);
        /**
         * Codes 22 to 29 lie past the SLOT constants and fill the array exactly up to MAX_INDEX.
         */
        public static final TempFileType DB_TEMP_BATCH_INDEX = new TempFileType(23);
        public static final TempFileType DB_BURSTING_INDEX_VALUES = new TempFileType(24);
        public static final TempFileType DB_TEMP_BURSTING_INDEX_VALUES = new TempFileType(25);
        public static final TempFileType FORMULA_BURSTING_INDEX = new TempFileType(26);
        public static final TempFileType FORMULA_TEMP_BURSTING_INDEX = new TempFileType(27);
        public static final TempFileType FORMULA_BURSTING_VALUES = new TempFileType(28);
        public static final TempFileType FORMULA_TEMP_BURSTING_VALUES = new TempFileType(29);

        private TempFileType(int code)
        {
            this.code = code;
        }

        /**
         * Private, so only code inside TempFileManager can read the code.
         */
        private int getCode()
        {
            return code; 
        }
        
    }
}
