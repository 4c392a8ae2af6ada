/*
 * Fixed set of client document error codes, each wrapped once in a shared instance. from_int turns
 * a raw int code, such as the errorCode() of a ReportSDKClientDocException, into its instance;
 * toString gives the instance's name; and value returns the code. The constructor is private, so
 * the seventeen static instances are the only ones, and instances can be compared with ==. Codes
 * outside the table make from_int throw IndexOutOfBoundsException.
 */
package com.dranetor.sdk.occa.report.lib;

/**
 * Error codes reported for client document operations.
 */

public final class ReportSDKClientDocError
{
    /* **********************************************************/
    /* error code                                               */
    /* **********************************************************/
    static public final int _notSupported = 0x80004021 ;  // 0
    /**
     * The hex literals have the top bit set, so each int value is negative. They must stay
     * distinct because both switches below use them as case labels, and a duplicate would not
     * compile.
     */
    static public final int _clientDocFileExists = 0x80041801 ;  // 1
    static public final int _invalidFilePath = 0x80041802 ;  // 2
    static public final int _internal = 0x80041803 ;  // 3
    static public final int _fileNotOpened = 0x80041804 ;  // 4
    static public final int _fileAlreadyOpen = 0x80041805 ;  // 5
    static public final int _licenseLimitExceeded = 0x80041806 ;  // 6
    static public final int _buildCube = 0x80041807 ;  // 7
    static public final int _sessionInitialized = 0x80041808 ;  // 8
    static public final int _sessionNotInitialized = 0x80041809 ;  // 9
    static public final int _changeIdentity = 0x8004180A ;  // 10
    static public final int _docNotReady = 0x8004180B ;  // 11
    static public final int _docAlreadyOpened = 0x8004180C ;  // 12
    static public final int _noDocument = 0x8004180D ;  // 13
    static public final int _changeServer = 0x8004180E ;  // 14
    static public final int _docIsReadOnly = 0x8004180F ;  // 15
    static public final int _repositoryNotLogOn = 0x80041810 ;  // 16
    /* **********************************************************/

    /* **********************************************************/
    /* static error                                             */
    /* **********************************************************/
    static public final ReportSDKClientDocError notSupported           = new ReportSDKClientDocError(_notSupported);

    /**
     * Built during class initialization from the int codes above, which are compile-time constants
     * and so are already set. Adding a code means adding a constant, an instance here and a case
     * in both switches.
     */
    static public final ReportSDKClientDocError clientDocFileExists    = new ReportSDKClientDocError(_clientDocFileExists);

    static public final ReportSDKClientDocError invalidFilePath        = new ReportSDKClientDocError(_invalidFilePath);

    static public final ReportSDKClientDocError internal               = new ReportSDKClientDocError(_internal);

    static public final ReportSDKClientDocError fileNotOpened          = new ReportSDKClientDocError(_fileNotOpened);

    static public final ReportSDKClientDocError fileAlreadyOpen        = new ReportSDKClientDocError(_fileAlreadyOpen);

    static public final ReportSDKClientDocError licenseLimitExceeded   = new ReportSDKClientDocError(_licenseLimitExceeded );

    static public final ReportSDKClientDocError buildCube              = new ReportSDKClientDocError(_buildCube );

    static public final ReportSDKClientDocError sessionInitialized     = new ReportSDKClientDocError(_sessionInitialized );

    static public final ReportSDKClientDocError sessionNotInitialized  = new ReportSDKClientDocError(_sessionNotInitialized );

    static public final ReportSDKClientDocError changeIdentity         = new ReportSDKClientDocError(_changeIdentity );

    static public final ReportSDKClientDocError docNotReady            = new ReportSDKClientDocError(_docNotReady );

    static public final ReportSDKClientDocError docAlreadyOpened       = new ReportSDKClientDocError(_docAlreadyOpened );

    static public final ReportSDKClientDocError noDocument             = new ReportSDKClientDocError(_noDocument );

    static public final ReportSDKClientDocError changeServer           = new ReportSDKClientDocError(_changeServer );

    static public final ReportSDKClientDocError docIsReadOnly          = new ReportSDKClientDocError(_docIsReadOnly );

    static public final ReportSDKClientDocError repositoryNotLogOn     = new ReportSDKClientDocError(_repositoryNotLogOn ) ;

    /* **********************************************************/
    private int code = 6144;

    /**
     * Only the static fields call this, so the field initializer value is always replaced and code
     * always holds one of the listed constants.
     */
    private ReportSDKClientDocError(int codenum)
    {
        this.code = codenum ;
    }

    /**
     * Looks up the shared instance by exact int match. For example, from_int(0x8004180B) returns
     * docNotReady, and docNotReady.value() gives 0x8004180B again. Any other value, including 0,
     * throws instead of returning null, so callers holding codes from other tables must catch it.
     */
    static public final ReportSDKClientDocError from_int(int valin)
    {
        switch (valin) {
        // Each case returns the preallocated instance rather than a new one, which is what keeps
        // == comparison valid.
        case _notSupported  :   return notSupported ;
        case _clientDocFileExists :   return clientDocFileExists ;
        case _invalidFilePath:  return invalidFilePath ;
        case _internal :   return internal ;
        case _fileNotOpened :  return fileNotOpened ;
        case _fileAlreadyOpen :   return fileAlreadyOpen ;
        case _licenseLimitExceeded : return licenseLimitExceeded ;
        case _buildCube   :   return buildCube ;
        case _sessionInitialized  :   return sessionInitialized ;
        case _sessionNotInitialized  :   return sessionNotInitialized ;
        case _changeIdentity :    return changeIdentity ;
        case _docNotReady    :    return docNotReady ;
        case _docAlreadyOpened :  return docAlreadyOpened ;
        case _noDocument  :   return noDocument ;
        case _changeServer : return changeServer ;
        case _docIsReadOnly : return docIsReadOnly ;
        case _repositoryNotLogOn : return repositoryNotLogOn ;
        default : throw new IndexOutOfBoundsException() ;
        }
    }

   /**
    * Returns the constant's field name as plain text. Every instance carries a listed code, so no
    * instance reaches the default branch.
    */
   @Override
   public String toString()
    {
        switch(code) {
        case _notSupported  : return "notSupported" ;
        case _clientDocFileExists : return "clientDocFileExists" ;
        case _invalidFilePath:  return "invalidFilePath" ;
        case _internal :  return "internal" ;
        case _fileNotOpened :  return "fileNotOpened" ;
        case _fileAlreadyOpen  :   return "fileAlreadyOpen" ;
        case _licenseLimitExceeded  :   return "licenseLimitExceeded" ;
        case _buildCube    :   return "buildCube" ;
        case _sessionInitialized :   return "sessionInitialized" ;
        case _sessionNotInitialized  :   return "sessionNotInitialized" ;
        case _changeIdentity :    return "changeIdentity" ;
        case _docNotReady    :    return "docNotReady" ;
        case _docAlreadyOpened :  return "docAlreadyOpened" ;
        case _noDocument :   return "noDocument" ;
        case _changeServer  : return  "changeServer" ;
        case _docIsReadOnly : return "docIsReadOnly" ;
        case _repositoryNotLogOn : return "repositoryNotLogOn" ;

        default : throw new IndexOutOfBoundsException() ;
        }
    }

    /**
     * Gives the raw int code, the inverse of from_int, for passing back into exception
     * constructors or comparing with errorCode().
     */
    public int value()
    {
        return code ;
    }
}
