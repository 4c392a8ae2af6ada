package OCA.OCAdbdll;

/*
 * Stand-in for DbQueryType of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public class DbQueryType
{
    private final int value;

    public static final DbQueryType QueryType_Unknown = new DbQueryType(0);
    public static final DbQueryType QueryType_CompositeQuery = new DbQueryType(1);
    public static final DbQueryType QueryType_ConstructedCommand = new DbQueryType(2);
    public static final DbQueryType QueryType_CustomCommand = new DbQueryType(3);
    public static final DbQueryType QueryType_StoredProcedure = new DbQueryType(4);
    public static final DbQueryType QueryType_OpenTable = new DbQueryType(5);
    public static final DbQueryType QueryType_AttachToRowset = new DbQueryType(6);
    public static final DbQueryType QueryType_OpenChildRowset = new DbQueryType(7);

    protected DbQueryType(int value)
    {
        this.value = value;
    }

    /** The enumerator's number. */
    public int value()
    {
        return value;
    }
}
