package OCA.OCAdbdll;

/*
 * Stand-in for DbFieldKind of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public class DbFieldKind
{
    private final int value;

    public static final DbFieldKind DbFieldKind_Unknown = new DbFieldKind(0);
    public static final DbFieldKind DbFieldKind_Database = new DbFieldKind(1);
    public static final DbFieldKind DbFieldKind_SqlExpression = new DbFieldKind(2);

    protected DbFieldKind(int value)
    {
        this.value = value;
    }

    /** The enumerator's number. */
    public int value()
    {
        return value;
    }
}
