package OCA.OCAdbdll;

/*
 * Stand-in for DbIndexInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbIndexInfo
{
    public int structSize;
    public String name;
    public int nColumns;
    public String columnNames;
    public boolean uniqueValues;
    public boolean primaryKey;

    public DbIndexInfo()
    {
    }

    public DbIndexInfo(int _structSize, String _name, int _nColumns, String _columnNames, boolean _uniqueValues, boolean _primaryKey)
    {
        this.structSize = _structSize;
        this.name = _name;
        this.nColumns = _nColumns;
        this.columnNames = _columnNames;
        this.uniqueValues = _uniqueValues;
        this.primaryKey = _primaryKey;
    }
}
