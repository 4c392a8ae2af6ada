package com.jalrolor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is used to register a list of external function libraries to use in reports.
 */
public class ExternalFunctionRegistry
{
    /**
     * Returns the default registry.
     */
    public static ExternalFunctionRegistry getDefault()
    {
        return defaultRegistry;
    }

    /**
     * Registers the path of the external function library.
     * @param filePath path of the file
     */
    synchronized public void registerExternalFunctionLibrary(String filePath)
    {
        // Null and blank paths are ignored, and paths are stored trimmed; duplicates are added
        // again.
        if( filePath == null )
            return;
        filePath = filePath.trim();
        if( "".equals(filePath) )
        	return;
        if( libraries == null )
            libraries = new ArrayList();
        libraries.add(filePath);
    }
    
    /**
     * Unregisters the external function library
     * @param filePath path of the file
     */
    synchronized public boolean unregisterExternalFunctionLibrary(String filePath)
    {
        // Trims the same way as registration so a padded path still matches; removes one
        // occurrence and returns whether one was found.
        if( filePath == null )
            return false;
        filePath = filePath.trim();
        if( "".equals(filePath) )
        	return false;
        
        if( libraries == null )
            return false;
        else
            return libraries.remove(filePath);
    }
    
    synchronized public void clearRegistry()
    {
    		if( libraries != null )
    			libraries.clear();
    }
    
    /**
     * INTERNAL METHOD
     */
    protected synchronized List getLibraries()
    {
        // Callers receive a read-only copy taken under the lock, or an empty list if nothing was
        // ever registered.
        return libraries == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(new ArrayList(libraries));
    }
    
    
    private static ExternalFunctionRegistry defaultRegistry = new ExternalFunctionRegistry();
    
    private List libraries;
}
