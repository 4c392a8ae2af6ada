/*
 * Maps metafile record function codes to shared type objects and to record names. Each of the
 * eleven known codes has one constant instance, so fromCode returns the same object each time for
 * a known code. WMFRECORD holds one of these and writes its getCode() value into each record
 * header. toString picks the name from the code alone and falls back to the unknown name.
 */
package com.dranetor.reports.common.image;

/**
 * <p>Type of a Windows metafile <i>record</i>, identified by its function code.</p>
 */

public final class WMFRecordType
{   
    /**
     * Both switch statements below use these as case labels, so they must stay distinct
     * compile-time constants; a new record type needs a case in fromCode and in toString, or it is
     * treated as unknown.
     */
    public static final int EOF_CODE = 0;
    public static final int SETMAPMODE_CODE = 0x0103;  
    public static final int SETSTRETCHBLTMODE_CODE = 0x0107;            
    public static final int SELECTOBJECT_CODE = 0x012d; 
    public static final int SETWINDOWORG_CODE = 0x020b;  
    public static final int SETWINDOWEXT_CODE = 0x020c;
    public static final int LINETO_CODE = 0x0213; 
    public static final int MOVETO_CODE = 0x0214;    
    public static final int CREATEPENINDIRECT_CODE = 0x02fa;    
    public static final int RECTANGLE_CODE = 0x041b;      
    public static final int STRETCHDIB_CODE = 0x0f43;

    /**
     * Returned by toString for any code without its own case, which covers every instance made by
     * the default branch of fromCode.
     */
    public static final String UNKNOWN_NAME = "unknown";
    public static final String EOF_NAME = "META_EOF";
    public static final String SETMAPMODE_NAME = "META_SETMAPMODE";  
    public static final String SETSTRETCHBLTMODE_NAME = "META_SETSTRETCHBLTMODE";              
    public static final String SELECTOBJECT_NAME = "META_SELECTOBJECT";          
    public static final String SETWINDOWORG_NAME = "META_SETWINDOWORG";  
    public static final String SETWINDOWEXT_NAME = "META_SETWINDOWEXT";
    public static final String LINETO_NAME = "META_LINETO"; 
    public static final String MOVETO_NAME = "META_MOVETO";
    public static final String CREATEPENINDIRECT_NAME = "META_CREATEPENINDIRECT";   
    public static final String RECTANGLE_NAME = "META_RECTANGLE";      
    public static final String STRETCHDIB_NAME = "META_STRETCHDIB"; 

	/**
	 * Shared instances handed out by fromCode, so code holding a known type can compare it by
	 * identity.
	 */
	public static final WMFRecordType EOF_TYPE = new WMFRecordType(EOF_CODE);
	public static final WMFRecordType SETMAPMODE_TYPE 
		= new WMFRecordType(SETMAPMODE_CODE);
	public static final WMFRecordType SETSTRETCHBLTMODE_TYPE 
		= new WMFRecordType(SETSTRETCHBLTMODE_CODE);
	public static final WMFRecordType SELECTOBJECT_TYPE 
		= new WMFRecordType(SELECTOBJECT_CODE);
	public static final WMFRecordType SETWINDOWORG_TYPE 
		= new WMFRecordType(SETWINDOWORG_CODE);
	public static final WMFRecordType SETWINDOWEXT_TYPE 
		= new WMFRecordType(SETWINDOWEXT_CODE);
	public static final WMFRecordType LINETO_TYPE 
		= new WMFRecordType(LINETO_CODE);
	public static final WMFRecordType MOVETO_TYPE 
		= new WMFRecordType(MOVETO_CODE);
	public static final WMFRecordType CREATEPENINDIRECT_TYPE 
		= new WMFRecordType(CREATEPENINDIRECT_CODE);	
	public static final WMFRecordType RECTANGLE_TYPE
		= new WMFRecordType(RECTANGLE_CODE);
	public static final WMFRecordType STRETCHDIB_TYPE
		= new WMFRecordType(STRETCHDIB_CODE);
	
	/**
	 * Written after the record size in every record header by WMFRECORD.writeHeader.
	 */
	private final int code;
	
	/**
	 * Private to restrict instantiation to this class only.
	 */
	private WMFRecordType(final int code)
	{
		this.code = code;
	}
	
	/**
	 * @return The code.
	 */
	public int getCode()
	{
		return this.code;
	}
	
	/**
	 * 
	 * @param icoreCode Record function code.
	 * @return The record type for the specified code.
	 */
	public static final WMFRecordType fromCode(final int icoreCode)
	{
		// A known code maps to its constant. An unknown code reaches the default branch, where the
		// assert fires if assertions are enabled.
		WMFRecordType icoredType;
		switch (icoreCode)
		{
			case EOF_CODE:
				icoredType = EOF_TYPE;
				break;
			case SETMAPMODE_CODE:
				icoredType = SETMAPMODE_TYPE;
				break;
			case SETSTRETCHBLTMODE_CODE:
				icoredType = SETSTRETCHBLTMODE_TYPE;
				break;
			case SELECTOBJECT_CODE:
				icoredType = SELECTOBJECT_TYPE;
				break;	
			case SETWINDOWORG_CODE:
				icoredType = SETWINDOWORG_TYPE;
				break;
			case SETWINDOWEXT_CODE:
				icoredType = SETWINDOWEXT_TYPE;
				break;
			case LINETO_CODE:
				icoredType = LINETO_TYPE;
				break;
			case MOVETO_CODE:
				icoredType = MOVETO_TYPE;
				break;	
			case CREATEPENINDIRECT_CODE:
				icoredType = CREATEPENINDIRECT_TYPE;
				break;
			case RECTANGLE_CODE:
				icoredType = RECTANGLE_TYPE;
				break;	
			case STRETCHDIB_CODE:
				icoredType = STRETCHDIB_TYPE;
				break;					
			default:
				//We should not get here
				assert false;
				// Only reached with assertions disabled. The caller then gets a new object on each
				// call, for example fromCode(0x0999) twice yields two distinct objects, both named
				// unknown by toString.
				icoredType = new WMFRecordType(icoreCode);
		}
	
		return icoredType;
	}

	/**
	 * Returns the record name of this type.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString()
	{
		String stringRep;
		// The name depends only on the int code, not on which instance is asked, so any two
		// instances with the same code print alike.
		switch(this.code)
		{	
			case EOF_CODE:
				stringRep = EOF_NAME;
				break;	
			case SETMAPMODE_CODE:
				stringRep = SETMAPMODE_NAME;
				break;	
			case SETSTRETCHBLTMODE_CODE:
				stringRep = SETSTRETCHBLTMODE_NAME;
				break;
			case SELECTOBJECT_CODE:
				stringRep = SELECTOBJECT_NAME;
				break;
			case SETWINDOWORG_CODE:
				stringRep = SETWINDOWORG_NAME;
				break;	
			case SETWINDOWEXT_CODE:
				stringRep = SETWINDOWEXT_NAME;
				break;	
			case LINETO_CODE:
				stringRep = LINETO_NAME;
				break;
			case MOVETO_CODE:
				stringRep = MOVETO_NAME;
				break;
			case CREATEPENINDIRECT_CODE:
				stringRep = CREATEPENINDIRECT_NAME;
				break;	
			case RECTANGLE_CODE:
				stringRep = RECTANGLE_NAME;
				break;	
			case STRETCHDIB_CODE:
				stringRep = STRETCHDIB_NAME;
				break;								
			// The case list matches fromCode exactly, so every code that fromCode did not
			// recognise ends up here.
			default:
				stringRep = UNKNOWN_NAME;
				break;
		}
		
		return stringRep;
	}

}
