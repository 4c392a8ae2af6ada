package com.torvevia.priterio.viewer.core;

public class E_Object 
{
    private static final int END_OF_FILE_CODE = 0;

    /**
     * Get the class name of the subclass identified by the code,
     * or null for an unknown code.
     */
    public static String getClassName(int code)    
    {
		if (code == END_OF_FILE_CODE)
			return "EEndOfFile";
		return null;
    }

 
 /**
  * Constructor static method.
  */
 public static E_Object newESubclass(int subclassCode)         
 {
	switch(subclassCode)
	{
    	case END_OF_FILE_CODE: return new EmptyReportObject();
 	}
	
	return null;
 }

    /**
     * Initialize an object from a TSLV record.
     */
    public boolean init(TSLVRecord record, RecordConsumer consumer)
    {
        return true;
    }

    public void dispose()
    {
    }
}
