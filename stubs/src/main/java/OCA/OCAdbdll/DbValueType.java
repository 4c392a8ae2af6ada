/*
 * Enum-like class: each constant wraps a distinct fixed number from 0 to 22, which value()
 * returns; with no equals override, two instances compare equal only when they are the same
 * object.
 */
package OCA.OCAdbdll;

/*
 * Stand-in for DbValueType of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public class DbValueType
{
    private final int value;

    public static final DbValueType int8sValue = new DbValueType(0);
    public static final DbValueType int8uValue = new DbValueType(1);
    public static final DbValueType int16sValue = new DbValueType(2);
    public static final DbValueType int16uValue = new DbValueType(3);
    public static final DbValueType int32sValue = new DbValueType(4);
    public static final DbValueType int32uValue = new DbValueType(5);
    public static final DbValueType numberValue = new DbValueType(6);
    public static final DbValueType currencyValue = new DbValueType(7);
    public static final DbValueType booleanValue = new DbValueType(8);
    public static final DbValueType dateValue = new DbValueType(9);
    public static final DbValueType timeValue = new DbValueType(10);
    public static final DbValueType stringValue = new DbValueType(11);
    public static final DbValueType transientMemoValue = new DbValueType(12);
    public static final DbValueType memoValue = new DbValueType(13);
    public static final DbValueType blobValue = new DbValueType(14);
    public static final DbValueType datetimeValue = new DbValueType(15);
    public static final DbValueType decimalValue = new DbValueType(16);
    public static final DbValueType int64sValue = new DbValueType(17);
    public static final DbValueType int64uValue = new DbValueType(18);
    public static final DbValueType pointerValue = new DbValueType(19);
    public static final DbValueType interfacePtrValue = new DbValueType(20);
    public static final DbValueType sameAsInputValue = new DbValueType(21);
    public static final DbValueType unknownValue = new DbValueType(22);

    protected DbValueType(int value)
    {
        this.value = value;
    }

    /** The enumerator's number. */
    public int value()
    {
        return value;
    }
}
