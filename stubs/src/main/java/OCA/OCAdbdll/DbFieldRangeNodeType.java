package OCA.OCAdbdll;

/*
 * Stand-in for DbFieldRangeNodeType of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public class DbFieldRangeNodeType
{
    private final int value;

    public static final DbFieldRangeNodeType DbFieldRange_UnknownNode = new DbFieldRangeNodeType(0);
    public static final DbFieldRangeNodeType DbFieldRange_AndNode = new DbFieldRangeNodeType(1);
    public static final DbFieldRangeNodeType DbFieldRange_OrNode = new DbFieldRangeNodeType(2);
    public static final DbFieldRangeNodeType DbFieldRange_InvalidNode = new DbFieldRangeNodeType(3);
    public static final DbFieldRangeNodeType DbFieldRange_RangeInfoNode = new DbFieldRangeNodeType(4);

    protected DbFieldRangeNodeType(int value)
    {
        this.value = value;
    }

    /** The enumerator's number. */
    public int value()
    {
        return value;
    }
}
