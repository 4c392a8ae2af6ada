package OCA.OCAdbdll;

/*
 * Stand-in for DbRangeOperator of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public class DbRangeOperator
{
    private final int value;

    public static final DbRangeOperator dbSelectIfEqual = new DbRangeOperator(0);
    public static final DbRangeOperator dbSelectIfNotEqual = new DbRangeOperator(1);
    public static final DbRangeOperator dbSelectIfLessThan = new DbRangeOperator(2);
    public static final DbRangeOperator dbSelectIfNotLessThan = new DbRangeOperator(3);
    public static final DbRangeOperator dbSelectIfGreaterThan = new DbRangeOperator(4);
    public static final DbRangeOperator dbSelectIfNotGreaterThan = new DbRangeOperator(5);
    public static final DbRangeOperator dbSelectIfLike = new DbRangeOperator(6);
    public static final DbRangeOperator dbSelectIfNotLike = new DbRangeOperator(7);
    public static final DbRangeOperator dbSelectIfStartWith = new DbRangeOperator(8);
    public static final DbRangeOperator dbSelectIfNotStartWith = new DbRangeOperator(9);
    public static final DbRangeOperator dbSelectIfIsNull = new DbRangeOperator(10);
    public static final DbRangeOperator dbSelectIfNotIsNull = new DbRangeOperator(11);

    protected DbRangeOperator(int value)
    {
        this.value = value;
    }

    /** The enumerator's number. */
    public int value()
    {
        return value;
    }
}
