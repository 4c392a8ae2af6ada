package OCA.OCAdbdll;

/*
 * Stand-in for DbError of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public class DbError
{
    private final int value;

    public static final DbError DbErr_NoError = new DbError(0);
    public static final DbError DbErr_InvalidArgument = new DbError(1);
    public static final DbError DbErr_InvalidValueKind = new DbError(2);
    public static final DbError DbErr_MemoryFull = new DbError(3);
    public static final DbError DbErr_TableNotFound = new DbError(4);
    public static final DbError DbErr_Unexpected = new DbError(5);
    public static final DbError DbErr_DllMissingFunction = new DbError(6);

    protected DbError(int value)
    {
        this.value = value;
    }

    /** The enumerator's number. */
    public int value()
    {
        return value;
    }
}
