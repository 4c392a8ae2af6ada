/*
 * Maps int types 0 to 5 to shared StateKind instances. fromType returns the preallocated instance
 * for each type and throws IndexOutOfBoundsException for anything else, such as -1 or 6. The
 * constructor is private, so these six objects are the only instances and kinds can be compared by
 * reference.
 */
package com.jalrolor.sdk.occa.report.application;

final class StateKind
{
    public static final StateKind fromType( int type )
    {
        StateKind retVal;

        switch ( type )
        {
        case TYPE_0:
            retVal = TYPE_OBJ_0;
            break;

        case TYPE_1:
            retVal = TYPE_OBJ_1;
            break;

        case TYPE_2:
            retVal = TYPE_OBJ_2;
            break;

        case TYPE_3:
            retVal = TYPE_OBJ_3;
            break;

        case TYPE_4:
            retVal = TYPE_OBJ_4;
            break;

        case TYPE_5:
            retVal = TYPE_OBJ_5;
            break;

        default:
            throw new IndexOutOfBoundsException();
        } // end switch
        return retVal;
    }

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final StateKind TYPE_OBJ_0 = new StateKind( 0 );
    public static final StateKind TYPE_OBJ_1 = new StateKind( 1 );
    public static final StateKind TYPE_OBJ_2 = new StateKind( 2 );
    public static final StateKind TYPE_OBJ_3 = new StateKind( 3 );
    public static final StateKind TYPE_OBJ_4 = new StateKind( 4 );
    public static final StateKind TYPE_OBJ_5 = new StateKind( 5 );
    /** Kind 1 is the report definition as a whole: a change of it asks the document to refresh. */
    public static final StateKind DEFINITION_CHANGED = TYPE_OBJ_1;

    public int getType()
    {
        return type;
    }

    private StateKind( int type )
    {
        this.type = type;
    }

    private int type;

    {
        this.type = TYPE_0;
    }
}
