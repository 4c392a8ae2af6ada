package OCA.OCAdbdll;

/*
 * Stand-in for DbFetchTableOptions of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbFetchTableOptions
{
    public boolean includeBaseTable;
    public boolean includeView;
    public boolean includeSystemTable;
    public boolean includeSynonym;
    public boolean includeStoredProcedure;
    public boolean includeAlias;
    public int maxNTables;
    public String matchTableName;
    public String matchOwnerName;

    public DbFetchTableOptions()
    {
    }
}
