package OCA.OCAdbdll;

/*
 * Stand-in for DbParameterDirection of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public class DbParameterDirection
{
    private final int value;

    public static final DbParameterDirection UnknownParameterDirection = new DbParameterDirection(0);
    public static final DbParameterDirection InputParameter = new DbParameterDirection(1);
    public static final DbParameterDirection OutputParameter = new DbParameterDirection(2);
    public static final DbParameterDirection InputOutputParameter = new DbParameterDirection(3);
    public static final DbParameterDirection ReturnValueParameter = new DbParameterDirection(4);
    public static final DbParameterDirection ReturnColumnParameter = new DbParameterDirection(5);

    protected DbParameterDirection(int value)
    {
        this.value = value;
    }

    /** The enumerator's number. */
    public int value()
    {
        return value;
    }
}
