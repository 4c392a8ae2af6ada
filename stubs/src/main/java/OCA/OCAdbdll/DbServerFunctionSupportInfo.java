package OCA.OCAdbdll;

/*
 * Stand-in for DbServerFunctionSupportInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbServerFunctionSupportInfo
{
    public int structSize;
    public int nCategories;
    public DbServerFunctionCategory category;

    public DbServerFunctionSupportInfo()
    {
    }

    public DbServerFunctionSupportInfo(int _structSize, int _nCategories, DbServerFunctionCategory _category)
    {
        this.structSize = _structSize;
        this.nCategories = _nCategories;
        this.category = _category;
    }
}
