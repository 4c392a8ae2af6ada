package OCA.OCAdbdll;

/*
 * Stand-in for DbQueryDefinition2 of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbQueryDefinition2
{
    public int nTables;
    public DbTableInfo[] tables;
    public int nRequiredFields;
    public DbFieldInfo[] requiredFields;
    public DbFieldRangeNode[] rangeInfoTree;
    public DbFieldRangeNode[] groupRangeInfoTree;
    public int nSortFields;
    public DbSortFieldInfo[] sortFields;
    public int nGroupFields;
    public DbGroupFieldInfo groupFields;
    public int nTopNInfos;
    public boolean selectDistinctRecords;
    public int nParameters;
    public DbParameterInfo[] parameters;
    public DbValue[] parameterInputValues;

    public DbQueryDefinition2()
    {
    }
}
