/*
 * Type-safe enumeration of client document error codes: sixteen shared instances, each holding one
 * int code, with matching _-prefixed int constants. from_int maps a code to its instance and
 * toString maps an instance to its name; both throw IndexOutOfBoundsException for an unlisted
 * code. The private constructor keeps the instances unique, so errors can be compared with ==.
 */
package com.jalrolor.sdk.occa.report.lib;

public final class ReportSDKClientDocError
{
    /**
     * Every code has the high bit set, so as a Java int each is negative; for example, 0x80041801
     * equals -2147215359.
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
    public static final int _changeIdentity = 0x8004180a;
    public static final int _docNotReady = 0x8004180b;
    public static final int _docAlreadyOpened = 0x8004180c;
    public static final int _noDocument = 0x8004180d;
    public static final int _changeServer = 0x8004180e;
    public static final int _docIsReadOnly = 0x8004180f;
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
    public static final ReportSDKClientDocError changeIdentity = new ReportSDKClientDocError(0x8004180a);
    public static final ReportSDKClientDocError docNotReady = new ReportSDKClientDocError(0x8004180b);
    public static final ReportSDKClientDocError docAlreadyOpened = new ReportSDKClientDocError(0x8004180c);
    public static final ReportSDKClientDocError noDocument = new ReportSDKClientDocError(0x8004180d);
    public static final ReportSDKClientDocError changeServer = new ReportSDKClientDocError(0x8004180e);
    public static final ReportSDKClientDocError docIsReadOnly = new ReportSDKClientDocError(0x8004180f);
    /**
     * This initial value is always replaced, because the only constructor assigns the code.
     */
    private int _value = 0x1800;

    private ReportSDKClientDocError(int poValue)
    {
        _value = poValue;
    }

    /**
     * The case labels are the decimal forms of the hex constants above. 0x80004021 is -2147467231,
     * and 0x80041801 through 0x8004180f run from -2147215359 up to -2147215345. A code absent from
     * the list breaks out of the default and reaches the throw.
     */
    public static final ReportSDKClientDocError from_int(int poValue)
    {
        switch(poValue)
        {
        default:
            break;

        case -2147467231: 
            return notSupported;

        case -2147215359: 
            return clientDocFileExists;

        case -2147215358: 
            return invalidFilePath;

        case -2147215357: 
            return internal;

        case -2147215356: 
            return fileNotOpened;

        case -2147215355: 
            return fileAlreadyOpen;

        case -2147215354: 
            return licenseLimitExceeded;

        case -2147215353: 
            return buildCube;

        case -2147215352: 
            return sessionInitialized;

        case -2147215351: 
            return sessionNotInitialized;

        case -2147215350: 
            return changeIdentity;

        case -2147215349: 
            return docNotReady;

        case -2147215348: 
            return docAlreadyOpened;

        case -2147215347: 
            return noDocument;

        case -2147215346: 
            return changeServer;

        case -2147215345: 
            return docIsReadOnly;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Names match the field names rather than a display form, so docIsReadOnly yields
     * "docIsReadOnly". Because every instance is one of the sixteen constants, no existing
     * instance reaches the throw below.
     */
    public String toString()
    {
        switch(_value)
        {
        default:
            break;

        case -2147467231: 
            return "notSupported";

        case -2147215359: 
            return "clientDocFileExists";

        case -2147215358: 
            return "invalidFilePath";

        case -2147215357: 
            return "internal";

        case -2147215356: 
            return "fileNotOpened";

        case -2147215355: 
            return "fileAlreadyOpen";

        case -2147215354: 
            return "licenseLimitExceeded";

        case -2147215353: 
            return "buildCube";

        case -2147215352: 
            return "sessionInitialized";

        case -2147215351: 
            return "sessionNotInitialized";

        case -2147215350: 
            return "changeIdentity";

        case -2147215349: 
            return "docNotReady";

        case -2147215348: 
            return "docAlreadyOpened";

        case -2147215347: 
            return "noDocument";

        case -2147215346: 
            return "changeServer";

        case -2147215345: 
            return "docIsReadOnly";
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Returns the raw negative int, for example -2147215345 for docIsReadOnly, not the hex form.
     */
    public int value()
    {
        return _value;
    }
}
