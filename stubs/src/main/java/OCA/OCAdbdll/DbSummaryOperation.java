package OCA.OCAdbdll;

/*
 * Stand-in for DbSummaryOperation of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public class DbSummaryOperation
{
    private final int value;

    public static final DbSummaryOperation NoOp = new DbSummaryOperation(0);

    protected DbSummaryOperation(int value)
    {
        this.value = value;
    }

    /** The enumerator's number. */
    public int value()
    {
        return value;
    }
}
