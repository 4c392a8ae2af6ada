package com.dranetor.reports.saveddata.spill;

import com.dranetor.reports.common.io.BlobStore;

/**
 * Enumeration of the record types written by a batch store.
 */
class RecordType
{
    /** The enumerated value for a null record type. */
    public static final int NULL_TYPE = 0;

    // codes of the remaining record types
    public static final int TYPE_1 = 1;

    public static final int TYPE_2 = 2;

    public static final int TYPE_3 = 3;

    public static final int TYPE_4 = 4;

    public static final int TYPE_5 = 5;

    public static final int TYPE_6 = 6;

    public static final int TYPE_7 = 7;
    
    public static final int TYPE_8 = 8;

    public static final int TYPE_9 = 9;

    public static final int TYPE_10 = 10;
    
    /** A null record type. */
    public static final RecordType NULL_INSTANCE = new RecordType(NULL_TYPE);
    
    /** RecordType used by the BatchWriter class. */
    public static final RecordType TYPE_1_INSTANCE = new RecordType(TYPE_1);

    /**
     * Each code has exactly one instance, and fromCode returns these shared objects.
     */
    public static final RecordType TYPE_2_INSTANCE = new RecordType(TYPE_2);

    public static final RecordType TYPE_3_INSTANCE = new RecordType(TYPE_3);

    public static final RecordType TYPE_4_INSTANCE = new RecordType(TYPE_4);

    public static final RecordType TYPE_5_INSTANCE = new RecordType(TYPE_5);

    public static final RecordType TYPE_6_INSTANCE = new RecordType(TYPE_6);

    public static final RecordType TYPE_7_INSTANCE = new RecordType(TYPE_7);

    public static final RecordType TYPE_8_INSTANCE = new RecordType(TYPE_8);

    public static final RecordType TYPE_9_INSTANCE = new RecordType(TYPE_9);

    public static final RecordType TYPE_10_INSTANCE = new RecordType(TYPE_10);
    
    /**
     * The enumerated value that identifies this record type.
     */
    private final int code;
    
    /**
     * Constructor (private so that only the predefined instances exist).
     * @param code the unique ID code.
     */
    private RecordType(int code)
    {
        // There is no range check here; the private constructor is only called with the constants
        // above.
        this.code = code;
    }
    
    /**
     * Returns the RecordType instance associated with the passed enumerated value.
     * @param code the enumerated value to analyze.
     * @return the RecordType instance associated with the passed enumerated value.
     * @throws IndexOutOfBoundsException if code is not a legal type value.
     */
    public static final RecordType fromCode(int code)
        throws IndexOutOfBoundsException
    {
        // This is the inverse of getCode for codes 0 to 10, and any other code throws
        // IndexOutOfBoundsException. A new type must be added here and in toValueType.
        switch (code)
        {
            case NULL_TYPE:
                return RecordType.NULL_INSTANCE;
            case TYPE_1:
                return RecordType.TYPE_1_INSTANCE;
            case TYPE_2:
                return RecordType.TYPE_2_INSTANCE;
            case TYPE_3:
                return RecordType.TYPE_3_INSTANCE;
            case TYPE_4:
                return RecordType.TYPE_4_INSTANCE;
            case TYPE_5:
                return RecordType.TYPE_5_INSTANCE;
            case TYPE_6:
                return RecordType.TYPE_6_INSTANCE;
            case TYPE_7:
                return RecordType.TYPE_7_INSTANCE;
            case TYPE_8:
                return RecordType.TYPE_8_INSTANCE;
            case TYPE_9:
                return RecordType.TYPE_9_INSTANCE;
            case TYPE_10:
                return RecordType.TYPE_10_INSTANCE;

            default:
                throw new IndexOutOfBoundsException();
        }
    }
    
    /**
     * Returns the value associated with this Type instance.
     * @return the enumerated value associated with this type.
     */
    public int getCode()
    {
        return this.code;
    }

    /**
     * Returns the blob store stream kind associated with this RecordType.
     * @return the stream kind associated with this RecordType.
     */
    public BlobStore.StreamKind toValueType()
    {
        // NULL_TYPE has no stream kind and falls to the default, so a null type cannot select a
        // blob stream.
        switch (this.code)
        {        
            case TYPE_1:
                return BlobStore.StreamKind.TYPE_1;
            case TYPE_2:
                return BlobStore.StreamKind.TYPE_2;
            case TYPE_3:
                return BlobStore.StreamKind.TYPE_3;
            case TYPE_4:
                return BlobStore.StreamKind.TYPE_4;
            case TYPE_5:
                return BlobStore.StreamKind.TYPE_5;
            case TYPE_6:
                return BlobStore.StreamKind.TYPE_6;
            case TYPE_7:
                return BlobStore.StreamKind.TYPE_7;
            case TYPE_8:
                return BlobStore.StreamKind.TYPE_8;
            case TYPE_9:
                return BlobStore.StreamKind.TYPE_9;
            case TYPE_10:
                return BlobStore.StreamKind.TYPE_10;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
