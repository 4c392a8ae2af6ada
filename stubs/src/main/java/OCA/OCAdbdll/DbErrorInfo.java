package OCA.OCAdbdll;

/*
 * Stand-in for DbErrorInfo of OCA.OCAdbdll, the native database-layer interface (IDL-generated Java
 * bindings of the database DLL API) that no machine here has. Only the members the project calls.
 */
public final class DbErrorInfo
{
    public DbErrorInfo[] childError;
    public DbError errCode;
    public String errmsg;
    public int nativeCode;

    public DbErrorInfo()
    {
    }

    public DbErrorInfo(DbErrorInfo[] _childError, DbError _errCode, String _errmsg, int _nativeCode)
    {
        this.childError = _childError;
        this.errCode = _errCode;
        this.errmsg = _errmsg;
        this.nativeCode = _nativeCode;
    }
}
