package OCA.OCAdbdll;

/*
 * Stand-in for DbSortFieldInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbSortFieldInfo
{
    public DbFieldInfo field;
    public boolean ascending;

    public DbSortFieldInfo()
    {
    }
}
