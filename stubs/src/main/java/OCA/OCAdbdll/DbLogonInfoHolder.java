package OCA.OCAdbdll;

/*
 * Stand-in for DbLogonInfoHolder of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbLogonInfoHolder
{
    public DbLogonInfo value;

    public DbLogonInfoHolder()
    {
    }

    public DbLogonInfoHolder(DbLogonInfo initialValue)
    {
        value = initialValue;
    }
}
