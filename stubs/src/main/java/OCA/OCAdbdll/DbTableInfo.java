/*
 * Plain data record with public fields; the full constructor assigns each argument to its
 * like-named field, storing the qualifiers and tableData arrays by reference, and checks neither
 * nQualifiers nor length against them.
 */
package OCA.OCAdbdll;

/*
 * Stand-in for DbTableInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbTableInfo
{
    public int structSize;
    public String tableName;
    public String description;
    public String fullyQualifiedName;
    public int nQualifiers;
    public String[] qualifiers;
    public DbTableType tableType;
    public String alias;
    public boolean isFlat;
    public boolean isLinkable;
    public String externalIndexes;
    public boolean isAliased;
    public String ownerName;
    public byte[] tableData;
    public int length;
    public boolean hasParameters;
    public String commandText;

    public DbTableInfo()
    {
    }

    public DbTableInfo(int _structSize, String _tableName, String _description, String _fullyQualifiedName, int _nQualifiers, String[] _qualifiers, DbTableType _tableType, String _alias, boolean _isFlat, boolean _isLinkable, String _externalIndexes, boolean _isAliased, String _ownerName, byte[] _tableData, int _length, boolean _hasParameters, String _commandText)
    {
        this.structSize = _structSize;
        this.tableName = _tableName;
        this.description = _description;
        this.fullyQualifiedName = _fullyQualifiedName;
        this.nQualifiers = _nQualifiers;
        this.qualifiers = _qualifiers;
        this.tableType = _tableType;
        this.alias = _alias;
        this.isFlat = _isFlat;
        this.isLinkable = _isLinkable;
        this.externalIndexes = _externalIndexes;
        this.isAliased = _isAliased;
        this.ownerName = _ownerName;
        this.tableData = _tableData;
        this.length = _length;
        this.hasParameters = _hasParameters;
        this.commandText = _commandText;
    }
}
