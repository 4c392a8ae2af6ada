package OCA.OCAdbdll;

/*
 * Stand-in for DbServerFunctionInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbServerFunctionInfo
{
    public int structSize;
    public String name;
    public DbValueType returnType;
    public int nArguments;
    public DbServerFnArgumentInfo argument;
    public DbServerFnAdditionalInfo additionalInfo;
    public int flags;

    public DbServerFunctionInfo()
    {
    }

    public DbServerFunctionInfo(int _structSize, String _name, DbValueType _returnType, int _nArguments, DbServerFnArgumentInfo _argument, DbServerFnAdditionalInfo _additionalInfo, int _flags)
    {
        this.structSize = _structSize;
        this.name = _name;
        this.returnType = _returnType;
        this.nArguments = _nArguments;
        this.argument = _argument;
        this.additionalInfo = _additionalInfo;
        this.flags = _flags;
    }
}
