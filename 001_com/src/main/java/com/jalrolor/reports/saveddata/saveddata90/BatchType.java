/*
 * Enumerates the kinds of batch the saved-data store keeps, as a fixed set of shared instances
 * keyed by small integer ids. fromId turns an id back into its shared instance, getTempFileType
 * maps each kind to the temporary-file category used for its batches, and toString gives a
 * readable label. Because each id from 0 to 10 resolves to the same instance every time, known
 * kinds can be compared with ==. An id outside that range trips an assertion and yields a fresh
 * instance that equals no constant.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.TempFileManager;

class BatchType
{

    /**
     * fromId, getTempFileType and toString all switch on these values, so each id must stay
     * distinct and match its constant below.
     */
    public static final int DEFAULT_TYPE_ID = 0;
    public static final int SORT_INDEX_ID = 1;
    public static final int DATABASE_BATCHES_ID = 2;
    public static final int DATABASE_MEMO_INFO_ID = 3;
    public static final int DATABASE_MEMO_VALUES_ID = 4;
    public static final int FORMULA_BATCHES_ID = 5;
    public static final int FORMULA_MEMO_INFO_ID = 6;
    public static final int FORMULA_MEMO_VALUES_ID = 7;
    public static final int DATA_VIEW_SORT_INDEX_ID = 8;
    public static final int SPILLED_DATABASE_ID = 9;
    public static final int SPILLED_FORMULA_ID = 10;


    /**
     * One shared instance per id. fromId returns these rather than new objects for every known id.
     */
    public static final BatchType DEFAULT_BATCH_TYPE = new BatchType( DEFAULT_TYPE_ID );
    public static final BatchType SORT_INDEX = new BatchType( SORT_INDEX_ID );
    public static final BatchType DATABASE_BATCHES = new BatchType( DATABASE_BATCHES_ID );
    public static final BatchType DATABASE_MEMO_INFO = new BatchType( DATABASE_MEMO_INFO_ID );
    public static final BatchType DATABASE_MEMO_VALUES = new BatchType( DATABASE_MEMO_VALUES_ID );
    public static final BatchType FORMULA_BATCHES = new BatchType( FORMULA_BATCHES_ID );
    public static final BatchType FORMULA_MEMO_INFO = new BatchType( FORMULA_MEMO_INFO_ID );
    public static final BatchType FORMULA_MEMO_VALUES = new BatchType( FORMULA_MEMO_VALUES_ID );
    public static final BatchType DATA_VIEW_SORT_INDEX = new BatchType( DATA_VIEW_SORT_INDEX_ID );
    public static final BatchType SPILLED_DATABASE = new BatchType( SPILLED_DATABASE_ID );
    public static final BatchType SPILLED_FORMULA = new BatchType( SPILLED_FORMULA_ID );

    private final int typeId;

    /**
     * Private, so the only instances are the constants above and the fallback that fromId builds
     * for unknown ids.
     */
    private BatchType( int type )
    {
        this.typeId = type;
    }

    /**
     * Maps an id to its shared instance, e.g. fromId(5) returns FORMULA_BATCHES. As a result,
     * fromId(t.getId()) == t holds for every constant.
     */
    public static final BatchType fromId( int id )
    {
        switch ( id )
        {
        case DEFAULT_TYPE_ID:
            return ( DEFAULT_BATCH_TYPE );
        case SORT_INDEX_ID:
            return ( BatchType.SORT_INDEX );
        case DATABASE_BATCHES_ID:
            return ( BatchType.DATABASE_BATCHES );
        case DATABASE_MEMO_INFO_ID:
            return ( BatchType.DATABASE_MEMO_INFO );
        case DATABASE_MEMO_VALUES_ID:
            return ( BatchType.DATABASE_MEMO_VALUES );
        case FORMULA_BATCHES_ID:
            return ( BatchType.FORMULA_BATCHES );
        case FORMULA_MEMO_INFO_ID:
            return ( BatchType.FORMULA_MEMO_INFO );
        case FORMULA_MEMO_VALUES_ID:
            return ( BatchType.FORMULA_MEMO_VALUES );
        case DATA_VIEW_SORT_INDEX_ID:
            return ( BatchType.DATA_VIEW_SORT_INDEX );
        case SPILLED_DATABASE_ID:
            return BatchType.SPILLED_DATABASE;
        case SPILLED_FORMULA_ID:
            return BatchType.SPILLED_FORMULA;

        // An unknown id trips the assertion and then still returns a new object carrying the raw
        // id. getId round-trips that id, but the object equals no constant, toString reports
        // Unknown Batches and getTempFileType throws.
        default:
            CrystalAssert.assertTrue( false );
            return new BatchType( id );
        }
    }

    public int getId()
    {
        return this.typeId;
    }

    /**
     * Returns the temp-file category for this kind. DEFAULT_BATCH_TYPE and any unknown id have no
     * category and reach the default branch, which throws IndexOutOfBoundsException, so the null
     * initial value is never returned.
     */
    public TempFileManager.TempFileType getTempFileType()
    {
        TempFileManager.TempFileType result = null;
        switch ( typeId )
        {

        case SORT_INDEX_ID:
            result = TempFileManager.TempFileType.SORT_INDEX;
            break;

        case DATABASE_BATCHES_ID:
            result = TempFileManager.TempFileType.DATABASE_BATCHES;
            break;

        case DATABASE_MEMO_INFO_ID:
            result = TempFileManager.TempFileType.DATABASE_MEMO_INFO;
            break;

        case DATABASE_MEMO_VALUES_ID:
            result = TempFileManager.TempFileType.DATABASE_MEMO_VALUES;
            break;

        case FORMULA_BATCHES_ID:
            result = TempFileManager.TempFileType.FORMULA_BATCHES;
            break;

        case FORMULA_MEMO_INFO_ID:
            result = TempFileManager.TempFileType.FORMULA_MEMO_INFO;
            break;

        case FORMULA_MEMO_VALUES_ID:
            result = TempFileManager.TempFileType.FORMULA_MEMO_VALUES;
            break;


        case DATA_VIEW_SORT_INDEX_ID:
            result = TempFileManager.TempFileType.DATA_VIEW_SORT_INDEX;
            break;

        case SPILLED_DATABASE_ID:
            result = TempFileManager.TempFileType.SPILLED_DATABASE;
            break;

        case SPILLED_FORMULA_ID:
            result = TempFileManager.TempFileType.SPILLED_FORMULA;
            break;

        default:
            throw new IndexOutOfBoundsException( );

        }

        return result;
    }

    /**
     * Readable label for logging. Unlike getTempFileType it never throws, and the default kind
     * shares the Unknown Batches label with unrecognised ids.
     */
    @Override
    public String toString()
    {
        switch ( typeId )
        {
        case SORT_INDEX_ID:
            return "Sort Index";

        case DATABASE_BATCHES_ID:
            return "Database Batches";

        case DATABASE_MEMO_INFO_ID:
            return "Database Memo Info Batches";

        case DATABASE_MEMO_VALUES_ID:
            return "Database Memo Values Batches";

        case FORMULA_BATCHES_ID:
            return "Formula Batches";

        case FORMULA_MEMO_INFO_ID:
            return "Formula Memo Info Batches";

        case FORMULA_MEMO_VALUES_ID:
            return "Formula Memo Values Batches";

        case DATA_VIEW_SORT_INDEX_ID:
            return "Data View Sort Index Batches";

        case SPILLED_DATABASE_ID:
            return "Spilled Database Batches";

        case SPILLED_FORMULA_ID:
            return "Spilled Formula Batches";

        default:
            return "Unknown Batches";
        }
    }
}
