package OCA.OCAdbdll;

/*
 * Stand-in for DbTableInfoHolder of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbTableInfoHolder
{
    public DbTableInfo value;

    public DbTableInfoHolder()
    {
    }

    public DbTableInfoHolder(DbTableInfo initialValue)
    {
        value = initialValue;
    }
}
