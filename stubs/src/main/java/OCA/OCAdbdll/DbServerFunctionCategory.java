package OCA.OCAdbdll;

/*
 * Stand-in for DbServerFunctionCategory of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbServerFunctionCategory
{
    public int structSize;
    public String name;
    public int nFunctions;
    public DbServerFunctionInfo function;

    public DbServerFunctionCategory()
    {
    }

    public DbServerFunctionCategory(int _structSize, String _name, int _nFunctions, DbServerFunctionInfo _function)
    {
        this.structSize = _structSize;
        this.name = _name;
        this.nFunctions = _nFunctions;
        this.function = _function;
    }
}
