package OCA.OCAdbdll;

/*
 * Stand-in for DBTypeMappingInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DBTypeMappingInfo
{
    public int structSize;
    public String typeName;
    public DbValueType valueType;

    public DBTypeMappingInfo()
    {
    }

    public DBTypeMappingInfo(int _structSize, String _typeName, DbValueType _valueType)
    {
        this.structSize = _structSize;
        this.typeName = _typeName;
        this.valueType = _valueType;
    }
}
