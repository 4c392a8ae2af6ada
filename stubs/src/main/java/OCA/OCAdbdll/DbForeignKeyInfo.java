package OCA.OCAdbdll;

/*
 * Stand-in for DbForeignKeyInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbForeignKeyInfo
{
    public int structSize;
    public String foreignKeyName;
    public String primaryKeyName;
    public DbTableLinkInfo linkInfo;
    public int length;
    public int updateRule;

    public DbForeignKeyInfo()
    {
    }

    public DbForeignKeyInfo(int _structSize, String _foreignKeyName, String _primaryKeyName, DbTableLinkInfo _linkInfo, int _length, int _updateRule)
    {
        this.structSize = _structSize;
        this.foreignKeyName = _foreignKeyName;
        this.primaryKeyName = _primaryKeyName;
        this.linkInfo = _linkInfo;
        this.length = _length;
        this.updateRule = _updateRule;
    }
}
