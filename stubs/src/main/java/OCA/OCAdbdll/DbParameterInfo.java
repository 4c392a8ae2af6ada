/*
 * Plain data record: every field is public, and the full constructor only assigns each argument to
 * the like-named field, with no checks on nulls, sizes or the defaultValue and hasDefaultValue
 * pair.
 */
package OCA.OCAdbdll;

/*
 * Stand-in for DbParameterInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbParameterInfo
{
    public int structSize;
    public String name;
    public String description;
    public DbParameterDirection paramDirection;
    public DbValueType dataType;
    public int nBytesInField;
    public int attributes;
    public int precision;
    public boolean nullable;
    public boolean allowRanges;
    public boolean allowMultipleValues;
    public DbValue defaultValue;
    public boolean hasDefaultValue;
    public boolean isEditable;
    public short scale;
    public boolean isHidden;
    public boolean isOptional;
    public boolean isCursor;

    public DbParameterInfo()
    {
    }

    public DbParameterInfo(int _structSize, String _name, String _description, DbParameterDirection _paramDirection, DbValueType _dataType, int _nBytesInField, int _attributes, int _precision, boolean _nullable, boolean _allowRanges, boolean _allowMultipleValues, DbValue _defaultValue, boolean _hasDefaultValue, boolean _isEditable, short _scale, boolean _isHidden, boolean _isOptional, boolean _isCursor)
    {
        this.structSize = _structSize;
        this.name = _name;
        this.description = _description;
        this.paramDirection = _paramDirection;
        this.dataType = _dataType;
        this.nBytesInField = _nBytesInField;
        this.attributes = _attributes;
        this.precision = _precision;
        this.nullable = _nullable;
        this.allowRanges = _allowRanges;
        this.allowMultipleValues = _allowMultipleValues;
        this.defaultValue = _defaultValue;
        this.hasDefaultValue = _hasDefaultValue;
        this.isEditable = _isEditable;
        this.scale = _scale;
        this.isHidden = _isHidden;
        this.isOptional = _isOptional;
        this.isCursor = _isCursor;
    }
}
