package OCA.OCAdbdll;

/*
 * Stand-in for DbValueKind of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public class DbValueKind
{
    private final int value;

    public static final DbValueKind DbParameterInfoValueKind = new DbValueKind(0);
    public static final DbValueKind DbSingleValueKind = new DbValueKind(1);
    public static final DbValueKind DbRangeValueKind = new DbValueKind(2);
    public static final DbValueKind DbMultipleValuesKind = new DbValueKind(3);

    protected DbValueKind(int value)
    {
        this.value = value;
    }

    /** The enumerator's number. */
    public int value()
    {
        return value;
    }
}
