package OCA.OCAdbdll;

/*
 * Stand-in for DbServerFnAdditionalInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbServerFnAdditionalInfo
{
    public int structSize;
    public int flags;
    public DBTypeMappingInfo typeMapping;
    public int reserved;

    public DbServerFnAdditionalInfo()
    {
    }

    public DbServerFnAdditionalInfo(int _structSize, int _flags, DBTypeMappingInfo _typeMapping, int _reserved)
    {
        this.structSize = _structSize;
        this.flags = _flags;
        this.typeMapping = _typeMapping;
        this.reserved = _reserved;
    }
}
