package com.torvevia.priterio.viewer.core;

/**
 * EM_Object is the base class for EM data records.
 * Subclasses are created by code and initialized
 * from TSLV records with their <i>init()</i> methods.
 */

public class EM_Object extends E_Object implements CoreRecord
{
	/**
	* Base code for subclasses of EM objects.
	*/
	private static final int BASE_CODE = 500;

	private static final int EXTRA_CODE = 549;

	public static final int emServerError          = BASE_CODE;
	public static final int emPageNumber           = BASE_CODE  + 1;
	public static final int emGroupPath            = BASE_CODE  + 2;
	public static final int emLogonInfoHeader      = BASE_CODE  + 3;
	public static final int emLogonInfo            = BASE_CODE  + 4;
	public static final int emWebLogInfoHeader     = BASE_CODE  + 5;
	public static final int emWebLogInfo           = BASE_CODE  + 6;
	public static final int emPromptInfoHeader     = BASE_CODE  + 7;
	public static final int emPromptInfo           = BASE_CODE  + 8;
	public static final int emSelectionFormula     = BASE_CODE  + 9;
	public static final int emCookieInfoHeader     = BASE_CODE  + 10;
	public static final int emCookieInfo           = BASE_CODE  + 11;
	public static final int emServerVersion        = BASE_CODE  + 12;
	public static final int emPrinterInfo          = BASE_CODE  + 13;
	public static final int emExportFormatHeader   = BASE_CODE  + 14;
	public static final int emExportFormat         = BASE_CODE  + 15;
	public static final int emBoolSearch   		  = BASE_CODE  + 16;
	public static final int emEndOfEMFile          = BASE_CODE  + 17;
	public static final int emParameterValue       = BASE_CODE  + 18;
	public static final int emCMSLogonInfo         = BASE_CODE  + 19;
	public static final int emAuthenticationType   = BASE_CODE  + 20;
    public static final int emPromptingML          = BASE_CODE  + 21;
    public static final int emPublicKey            = BASE_CODE  + 22;

	private static final String CLASS_NAMES[] =
	{
		"EMServerError",
		"EMPageNumber",
		"EMGroupPath",
		"EMLogonInfoHeader",
		"EMLogonInfo",
		"EMWebLogInfoHeader",
		"EMWebLogInfo",
		"EMPromptInfoHeader",
		"EMPromptInfo",
		"EMSelectionFormula",
		"EMCookieInfoHeader",
		"EMCookieInfo",
		"EMServerVersion",
		"EMPrinterInfo",
		"EMExportFormatHeader",
		"EMExportFormat",
		"EMBoolSearch",
		"EMEndOfEMFile",
		"EMParameterValue",
		"EMCMSLogonInfo",
		"EMAuthenticationType",
		"EMPromptingML",
        "EMPublicKey"
	};

	/**
	* Get the class name of the subclass identified by the code,
	* or null for an unknown code.
	*/
	public static String getClassName(int code)
	{
		return (BASE_CODE <= code && code - BASE_CODE < CLASS_NAMES.length) ?
			CLASS_NAMES[code - BASE_CODE] : null;
	}

 
 /**
  * Create the subclass instance identified by the code,
  * or null for an unknown code.
  */
 public static EM_Object newEMSubclass(int subclassCode)
 {
	 switch (subclassCode)
	{
		case emServerError: return new EMServerError();
		case emPageNumber: return new EMPageNumber();
		case emGroupPath: return new EMGroupPath();
		case emLogonInfoHeader: return new EMLogonInfoHeader();
		case emLogonInfo: return new EMLogonInfo();
		case emWebLogInfoHeader: return new EMWebLogInfoHeader();
		case emWebLogInfo: return new EMWebLogInfo();
		case emPromptInfoHeader: return new EMPromptInfoHeader();
		case emPromptInfo: return new EMPromptInfo();
		case emSelectionFormula: return new EMSelectionFormula();
		case emCookieInfoHeader: return new EMCookieInfoHeader();
		case emCookieInfo: return new EMCookieInfo();
		case emServerVersion: return new EMServerVersion();
		case emPrinterInfo: return new EMPrinterInfo();
		case emExportFormatHeader: return new EMExportFormatHeader();
		case emExportFormat: return new EMExportFormat();
		case emBoolSearch: return new EMBoolSearch();
		case emEndOfEMFile: return new EMEndOfEMFile();
		case emParameterValue: return new EMParameterValue();
		case emCMSLogonInfo: return new EMCMSLogonInfo();
		case emAuthenticationType: return new EMAuthenticationType();
		case emPromptingML: return new EMPromptingML();
		case emPublicKey: return new EMPublicKey();
	}
	
	return null;
 }
 

    /**
     *  Initialize an object from a TSLV tag content record.
     *
     *  init should return true if initiation was successful.
     */
    public boolean init(TSLVRecord rec, EMWriter writer)
    {
        return init(writer);
    }

    /** 
     *  Perform post-init action.
     */
    public boolean init(EMWriter writer)
    {
        return true;
    }

    /**
     * Whether extra information is needed; false by default.
     */
    public boolean needsInfo()
    {
        return false;
    }
}
