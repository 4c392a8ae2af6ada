/*
 * Fixed set of mapping event codes 0 through 10, each backed by one shared instance. fromValue
 * returns that instance for a code and throws IndexOutOfBoundsException for anything outside 0 to
 * 10, and the private constructor prevents further instances, so instances can be compared by
 * reference. Besides EVENT_0 to EVENT_10, the class defines many alias names that point at the
 * same instances: AFTER, afterChange, CHANGE_DONE and MODIFIED, for example, are all EVENT_3 and
 * compare equal to one another.
 */
package com.jalrolor.sdk.occa.report.application;

final class MappingEventType
{

    private MappingEventType(int i)
    {
        // The stored value ends up as the argument i; the first assignment is overwritten straight
        // away.
        value = 0;
        value = i;
    }

    public static final MappingEventType fromValue(int i)
    {
        switch(i)
        {
        case 0: // '\0'
            return EVENT_0;

        case 1: // '\001'
            return EVENT_1;

        case 2: // '\002'
            return EVENT_2;

        case 3: // '\003'
            return EVENT_3;

        case 4: // '\004'
            return EVENT_4;

        case 5: // '\005'
            return EVENT_5;

        case 6: // '\006'
            return EVENT_6;

        case 7: // '\007'
            return EVENT_7;

        case 8: // '\b'
            return EVENT_8;

        case 9: // '\t'
            return EVENT_9;

        case 10: // '\n'
            return EVENT_10;
        }
        // Negative codes and codes above 10 land here.
        throw new IndexOutOfBoundsException();
    }

    public int getValue()
    {
        return value;
    }

    private int value;
    /**
     * CODE_n gives the raw integer of EVENT_n for places that need an int, such as a switch on
     * getValue().
     */
    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final MappingEventType EVENT_0 = new MappingEventType(0);
    public static final MappingEventType EVENT_1 = new MappingEventType(1);
    public static final MappingEventType EVENT_2 = new MappingEventType(2);
    public static final MappingEventType EVENT_3 = new MappingEventType(3);
    public static final MappingEventType EVENT_4 = new MappingEventType(4);
    public static final MappingEventType EVENT_5 = new MappingEventType(5);
    public static final MappingEventType EVENT_6 = new MappingEventType(6);
    public static final MappingEventType EVENT_7 = new MappingEventType(7);
    public static final MappingEventType EVENT_8 = new MappingEventType(8);
    public static final MappingEventType EVENT_9 = new MappingEventType(9);
    public static final MappingEventType EVENT_10 = new MappingEventType(10);

    /**
     * Names the callers use, by the listener method each code reaches in the controllers'
     * dispatch: 0 onAdded, 2 onAliasChanged, 3 onChanged, 4 onChanging, 5 onDataSourceChanged,
     * 8 onRemoved, 10 onDataSourceChanging.
     */
    public static final MappingEventType ADDED = EVENT_0;
    /**
     * CHANGED is code 2, while the afterChange group is code 3, so CHANGED and MODIFIED never
     * compare equal.
     */
    public static final MappingEventType CHANGED = EVENT_2;
    public static final MappingEventType AFTER = EVENT_3;
    public static final MappingEventType afterChange = EVENT_3;
    public static final MappingEventType CHANGE_DONE = EVENT_3;
    public static final MappingEventType MODIFIED = EVENT_3;
    /**
     * BEFORE, beforeChange, BEFORE_CHANGE, MODIFYING and MAPPING_CHANGING all share EVENT_4, so a
     * test against any of them matches the others.
     */
    public static final MappingEventType BEFORE = EVENT_4;
    public static final MappingEventType beforeChange = EVENT_4;
    public static final MappingEventType BEFORE_CHANGE = EVENT_4;
    public static final MappingEventType DATA_SOURCE_CHANGED = EVENT_5;
    /**
     * removed and REMOVED both refer to EVENT_8.
     */
    public static final MappingEventType removed = EVENT_8;
    public static final MappingEventType DATA_SOURCE_CHANGING = EVENT_10;
    /**
     * ADDING, MOVED, MOVING and REMOVING use codes 1, 6, 7 and 9, which the dispatch listing above
     * does not name.
     */
    public static final MappingEventType ADDING = EVENT_1;
    public static final MappingEventType MODIFYING = EVENT_4;
    public static final MappingEventType MOVED = EVENT_6;
    public static final MappingEventType MOVING = EVENT_7;
    public static final MappingEventType REMOVED = EVENT_8;
    public static final MappingEventType REMOVING = EVENT_9;
    public static final MappingEventType MAPPING_CHANGING = EVENT_4;
    /**
     * REPLACED is the same instance as DATA_SOURCE_CHANGED, code 5.
     */
    public static final MappingEventType REPLACED = EVENT_5;

}
