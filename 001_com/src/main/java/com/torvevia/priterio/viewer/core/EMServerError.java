package com.torvevia.priterio.viewer.core;

import java.io.IOException;

/**
 * EMServerError contains information about a server error.
 */
public class EMServerError extends EM_Object
{
    /**
     * EM error code from Crystal Reports server. 
     */
    private int    errorCode;

    /**
     * Description of EM server error. 
     */
    private String errorMessage;

	/** 
	 * Legacy server error code, remapped on read.
	 */
	private static final int VOID_CODE = 61;

	/** 
	 * Legacy server error code, remapped on read.
	 */
	private static final int LONG_CODE = 615;


    /**
    * Default Constructor Needed when used to handle errors. 
    */
    public EMServerError()
    {
    }
    
    /**
     * Constructor for local error with error code and message. 
     */
    public EMServerError(int code, String message)
    {
        errorCode    = code;
        errorMessage = message;
    }

    /**
     * Get error code. 
     */
    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Get error message. 
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }

    /** @see EM_Object#init(TSLVRecord, EMWriter) */
    @Override
    public boolean init(TSLVRecord rec, EMWriter writer)
    {
        try
        {
            errorCode    = rec.readCompressedInt();
            errorMessage = rec.readUTF8String();
			// Remap legacy error codes.
			if (errorCode == VOID_CODE || errorCode == LONG_CODE)
			{						
				errorCode = 545;
			}
        }
        catch (IOException e)
        {
            return false;
        }
        return init(writer);
    }

    /**
     * Initialize the object. 
     */
    @Override
    public boolean init(EMWriter writer)
    {
        writer.handleServerError(this);
        return true;
    }
}
