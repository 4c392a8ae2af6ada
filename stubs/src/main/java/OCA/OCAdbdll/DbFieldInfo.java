package OCA.OCAdbdll;

/*
 * Stand-in for DbFieldInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbFieldInfo
{
    public int structSize;
    public DbTableInfo table;
    public DbFieldKind fieldKind;
    public String name;
    public String description;
    public DbSummaryOperation summaryOperation;
    public String formula;
    public DbValueType fieldType;
    public int nBytesInField;
    public int attributes;
    public int precision;
    public boolean isLinkable;

    public DbFieldInfo()
    {
    }

    public DbFieldInfo(int _structSize, DbTableInfo _table, DbFieldKind _fieldKind, String _name, String _description, DbSummaryOperation _summaryOperation, String _formula, DbValueType _fieldType, int _nBytesInField, int _attributes, int _precision)
    {
        this.structSize = _structSize;
        this.table = _table;
        this.fieldKind = _fieldKind;
        this.name = _name;
        this.description = _description;
        this.summaryOperation = _summaryOperation;
        this.formula = _formula;
        this.fieldType = _fieldType;
        this.nBytesInField = _nBytesInField;
        this.attributes = _attributes;
        this.precision = _precision;
    }
}
