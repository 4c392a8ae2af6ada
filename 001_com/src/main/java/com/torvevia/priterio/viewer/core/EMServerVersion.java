package com.torvevia.priterio.viewer.core;

import java.io.IOException;

/**
 * EMServerVersion contains the version supported by the server.
 * It passes this version to the EMWriter.
 */
public class EMServerVersion extends EM_Object
{
    private int version;
    
    /**
     * Initialize object from record.
     */
    @Override
    public boolean init(TSLVRecord rec, EMWriter writer)
    {
        try
        {
            version = rec.readShort();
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
        writer.setServerVersion(version);    // Used for versioning.
        return true;
    }
}
