package OCA.OCAdbdll;

/*
 * Stand-in for DbServerFnArgumentInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbServerFnArgumentInfo
{
    public int structSize;
    public String name;
    public DbValueType argumentType;

    public DbServerFnArgumentInfo()
    {
    }

    public DbServerFnArgumentInfo(int _structSize, String _name, DbValueType _argumentType)
    {
        this.structSize = _structSize;
        this.name = _name;
        this.argumentType = _argumentType;
    }
}
