package OCA.OCAdbdll;

/*
 * Stand-in for DbFieldRangeNode of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbFieldRangeNode
{
    public DbFieldRangeNodeType nodeKind;
    public DbRangeInfo rangeInfo;

    public DbFieldRangeNode()
    {
    }
}
