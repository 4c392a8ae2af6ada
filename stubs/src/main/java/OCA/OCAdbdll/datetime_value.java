package OCA.OCAdbdll;

/*
 * Stand-in for datetime_value of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class datetime_value
{
    public int year;
    public int month;
    public int day;
    public int time;

    public datetime_value()
    {
    }
}
