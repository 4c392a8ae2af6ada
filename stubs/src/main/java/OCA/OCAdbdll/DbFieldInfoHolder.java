package OCA.OCAdbdll;

/*
 * Stand-in for DbFieldInfoHolder of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbFieldInfoHolder
{
    public DbFieldInfo value;

    public DbFieldInfoHolder()
    {
    }

    public DbFieldInfoHolder(DbFieldInfo initialValue)
    {
        value = initialValue;
    }
}
