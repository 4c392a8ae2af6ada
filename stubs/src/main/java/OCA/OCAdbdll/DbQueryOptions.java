package OCA.OCAdbdll;

/*
 * Stand-in for DbQueryOptions of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbQueryOptions
{
    public int maxRecordsToRead;
    public boolean asyncExecution;
    public boolean bookmarksRequired;
    public boolean scrollableCursorRequired;
    public boolean useRobustPlan;
    public boolean rangeInfoAddedFromLinkInfo;
    public DbQueryModifications queryMods;

    public DbQueryOptions()
    {
    }
}
