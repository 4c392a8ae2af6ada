package OCA.OCAdbdll;

/*
 * Stand-in for DbQueryDefinition1 of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbQueryDefinition1
{
    public int nTables;
    public DbTableInfo[] tables;
    public int nRequiredFields;
    public DbFieldInfo[] requiredFields;
    public DbFieldRangeNode[] rangeInfoTree;
    public DbFieldRangeNode[] groupRangeInfoTree;

    public DbQueryDefinition1()
    {
    }
}
