/*
 * Maps each batch kind to an integer code, a readable description and the temporary file type used
 * for it. Five shared constants cover codes 1 to 5, and fromCode turns a stored code back into the
 * matching shared instance.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.filemanagement.BDPTempFileTypes;
import com.dranetor.reports.common.filemanagement.TempFileManager2;

/**
 * Identifies the kind of a batch and the temporary file type used for it.
 */
class BatchType
{
    public static final int sortIndexCode = 1;
    public static final int databaseBatchCode = 2;
    public static final int formulaBatchCode = 3;
    public static final int spilledDatabaseBatchCode = 4;
    public static final int spilledFormulaBatchCode = 5;

    public static final BatchType sortIndex = new BatchType(sortIndexCode, "Sort Index", BDPTempFileTypes.DATA_VIEW_SORT_INDEX);
    public static final BatchType databaseBatches =
        new BatchType(databaseBatchCode, "Database Batches", BDPTempFileTypes.DB_BATCHES);
    public static final BatchType formulaBatches =
        new BatchType(formulaBatchCode, "Formula Batches", BDPTempFileTypes.FORMULA_BATCHES);
    public static final BatchType spilledDatabaseBatches =
        new BatchType(spilledDatabaseBatchCode, "Spilled Database Batches", BDPTempFileTypes.SPILLED_DB_FIELD_VALUES);
    public static final BatchType spilledFormulaBatches =
        new BatchType(spilledFormulaBatchCode, "Spilled Formula Batches", BDPTempFileTypes.SPILLED_FORMULA_FIELD_VALUES);

    private final int code;
    private final String description;
    private final TempFileManager2.TempFileType tempFileType;

    /**
     * The constructor is private, so the only instances are the constants or those built by
     * fromCode.
     */
    private BatchType(final int code, final String description, final TempFileManager2.TempFileType tempFileType)
    {
        this.code = code;
        this.description = description;
        this.tempFileType = tempFileType;
    }

    /**
     * For codes 1 to 5 this returns the shared constant; for example, 4 gives
     * spilledDatabaseBatches. Any other code fails the assertion when assertions are enabled.
     * Otherwise it returns a new instance described as "Unknown Batches" with a null temp file
     * type.
     */
    public static final BatchType fromCode(final int code)
    {
        switch (code)
        {
        case sortIndexCode:
            return sortIndex;
        case databaseBatchCode:
            return databaseBatches;
        case formulaBatchCode:
            return formulaBatches;
        case spilledDatabaseBatchCode:
            return spilledDatabaseBatches;
        case spilledFormulaBatchCode:
            return spilledFormulaBatches;
        default:
            assert false;
        }
        return new BatchType(code, "Unknown Batches", null);
    }

    public int getCode()
    {
        return code;
    }

    /**
     * Returns the description, for example "Sort Index" for code 1.
     */
    @Override
    public String toString()
    {
        return description;
    }

    /**
     * This is null only for instances that fromCode built for an unknown code.
     */
    public TempFileManager2.TempFileType getTempFileType()
    {
        return this.tempFileType;
    }
}
