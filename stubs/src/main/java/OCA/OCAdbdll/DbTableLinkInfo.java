package OCA.OCAdbdll;

/*
 * Stand-in for DbTableLinkInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbTableLinkInfo
{
    public int structSize;
    public String fromTableName;
    public String fromFieldNames;
    public int joinType;
    public String toTableName;
    public String toFieldNames;

    public DbTableLinkInfo()
    {
    }

    public DbTableLinkInfo(int _structSize, String _fromTableName, String _fromFieldNames, int _joinType, String _toTableName, String _toFieldNames)
    {
        this.structSize = _structSize;
        this.fromTableName = _fromTableName;
        this.fromFieldNames = _fromFieldNames;
        this.joinType = _joinType;
        this.toTableName = _toTableName;
        this.toFieldNames = _toFieldNames;
    }
}
