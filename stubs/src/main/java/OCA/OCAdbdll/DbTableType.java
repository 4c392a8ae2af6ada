package OCA.OCAdbdll;

/*
 * Stand-in for DbTableType of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public class DbTableType
{
    private final int value;

    public static final DbTableType TableType_Unknown = new DbTableType(0);
    public static final DbTableType TableType_BaseTable = new DbTableType(1);
    public static final DbTableType TableType_View = new DbTableType(2);
    public static final DbTableType TableType_SystemTable = new DbTableType(3);
    public static final DbTableType TableType_Synonym = new DbTableType(4);
    public static final DbTableType TableType_StoredProc = new DbTableType(5);
    public static final DbTableType TableType_Alias = new DbTableType(6);
    public static final DbTableType TableType_CustomCommand = new DbTableType(7);

    protected DbTableType(int value)
    {
        this.value = value;
    }

    /** The enumerator's number. */
    public int value()
    {
        return value;
    }
}
