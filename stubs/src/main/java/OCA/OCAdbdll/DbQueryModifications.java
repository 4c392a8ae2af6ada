package OCA.OCAdbdll;

/*
 * Stand-in for DbQueryModifications of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbQueryModifications
{
    public boolean overrideWhere;
    public String wherePrefix;
    public String whereSuffix;
    public boolean overrideFrom;
    public String fromPrefix;
    public String fromSuffix;
    public boolean overrideOrderBy;
    public String orderByPrefix;
    public String orderBySuffix;

    public DbQueryModifications()
    {
    }
}
