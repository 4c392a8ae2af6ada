/*
 * Enumerates sixteen client document error codes as fixed instances, each holding one code.
 * from_int turns a code into its instance and toString gives the constant's name, which lets
 * ReportSDKClientDocException report the error it carries. The constructor is private, so these
 * are the only instances and == compares them. Any other code makes from_int throw
 * IndexOutOfBoundsException.
 */
package com.jalrolor.sdk.occa.report.lib;

public final class ReportSDKClientDocError
{
    /**
     * These hex literals exceed Integer.MAX_VALUE, so as Java ints they are negative. value()
     * returns that negative int, and a code compared against it must be an int, not a long such as
     * 0x80004021L. notSupported stands apart from the rest, whose codes run in sequence from
     * 0x80041801 to 0x8004180F.
     */
    public static final int _notSupported = 0x80004021;
    public static final int _clientDocFileExists = 0x80041801;
    public static final int _invalidFilePath = 0x80041802;
    public static final int _internal = 0x80041803;
    public static final int _fileNotOpened = 0x80041804;
    public static final int _fileAlreadyOpen = 0x80041805;
    public static final int _licenseLimitExceeded = 0x80041806;
    public static final int _buildCube = 0x80041807;
    public static final int _sessionInitialized = 0x80041808;
    public static final int _sessionNotInitialized = 0x80041809;
    public static final int _changeIdentity = 0x8004180A;
    public static final int _docNotReady = 0x8004180B;
    public static final int _docAlreadyOpened = 0x8004180C;
    public static final int _noDocument = 0x8004180D;
    public static final int _changeServer = 0x8004180E;
    public static final int _docIsReadOnly = 0x8004180F;
    public static final ReportSDKClientDocError notSupported = new ReportSDKClientDocError(0x80004021);
    public static final ReportSDKClientDocError clientDocFileExists = new ReportSDKClientDocError(0x80041801);
    public static final ReportSDKClientDocError invalidFilePath = new ReportSDKClientDocError(0x80041802);
    public static final ReportSDKClientDocError internal = new ReportSDKClientDocError(0x80041803);
    public static final ReportSDKClientDocError fileNotOpened = new ReportSDKClientDocError(0x80041804);
    public static final ReportSDKClientDocError fileAlreadyOpen = new ReportSDKClientDocError(0x80041805);
    public static final ReportSDKClientDocError licenseLimitExceeded = new ReportSDKClientDocError(0x80041806);
    public static final ReportSDKClientDocError buildCube = new ReportSDKClientDocError(0x80041807);
    public static final ReportSDKClientDocError sessionInitialized = new ReportSDKClientDocError(0x80041808);
    public static final ReportSDKClientDocError sessionNotInitialized = new ReportSDKClientDocError(0x80041809);
    public static final ReportSDKClientDocError changeIdentity = new ReportSDKClientDocError(0x8004180A);
    public static final ReportSDKClientDocError docNotReady = new ReportSDKClientDocError(0x8004180B);
    public static final ReportSDKClientDocError docAlreadyOpened = new ReportSDKClientDocError(0x8004180C);
    public static final ReportSDKClientDocError noDocument = new ReportSDKClientDocError(0x8004180D);
    public static final ReportSDKClientDocError changeServer = new ReportSDKClientDocError(0x8004180E);
    public static final ReportSDKClientDocError docIsReadOnly = new ReportSDKClientDocError(0x8004180F);
    /**
     * Always replaced by the constructor argument, so value() never returns this initializer.
     */
    private int errorValue = 6144;

    private ReportSDKClientDocError(int errorValue)
    {
        this.errorValue = errorValue;
    }

    /**
     * notSupported is listed last although its code is not in sequence with the others; case order
     * does not matter in a switch. For example from_int(0x8004180D) returns noDocument.
     */
    public static final ReportSDKClientDocError from_int(int value)
    {
        switch (value)
        {
            case 0x80041801:
                return clientDocFileExists;
            case 0x80041802:
                return invalidFilePath;
            case 0x80041803:
                return internal;
            case 0x80041804:
                return fileNotOpened;
            case 0x80041805:
                return fileAlreadyOpen;
            case 0x80041806:
                return licenseLimitExceeded;
            case 0x80041807:
                return buildCube;
            case 0x80041808:
                return sessionInitialized;
            case 0x80041809:
                return sessionNotInitialized;
            case 0x8004180A:
                return changeIdentity;
            case 0x8004180B:
                return docNotReady;
            case 0x8004180C:
                return docAlreadyOpened;
            case 0x8004180D:
                return noDocument;
            case 0x8004180E:
                return changeServer;
            case 0x8004180F:
                return docIsReadOnly;
            case 0x80004021:
                return notSupported;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String toString()
    {
        // Unlike ReportObjectKind, the default here throws instead of returning null. The sixteen
        // instances never reach it, since each holds a listed code. The returned names match the
        // field names, for example docIsReadOnly for 0x8004180F.
        switch (this.errorValue)
        {
            case 0x80041801:
                return "clientDocFileExists";
            case 0x80041802:
                return "invalidFilePath";
            case 0x80041803:
                return "internal";
            case 0x80041804:
                return "fileNotOpened";
            case 0x80041805:
                return "fileAlreadyOpen";
            case 0x80041806:
                return "licenseLimitExceeded";
            case 0x80041807:
                return "buildCube";
            case 0x80041808:
                return "sessionInitialized";
            case 0x80041809:
                return "sessionNotInitialized";
            case 0x8004180A:
                return "changeIdentity";
            case 0x8004180B:
                return "docNotReady";
            case 0x8004180C:
                return "docAlreadyOpened";
            case 0x8004180D:
                return "noDocument";
            case 0x8004180E:
                return "changeServer";
            case 0x8004180F:
                return "docIsReadOnly";
            case 0x80004021:
                return "notSupported";
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public int value()
    {
        return this.errorValue;
    }
}
