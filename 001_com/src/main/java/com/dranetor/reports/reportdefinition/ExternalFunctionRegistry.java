package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the names of external function libraries registered through
 * {@link #registerExternalFunctionLibrary(String)}.  The names are held
 * only in memory.
 */
public class ExternalFunctionRegistry 
{
    /** Singleton */
    private static ExternalFunctionRegistry defaultRegistry = new ExternalFunctionRegistry();

    /** 
     * Store the list of libraries.
     */
    private List<String> libraryNames;
    /**
     * Returns the default registry.
     */
    public static ExternalFunctionRegistry getDefault(){
        return defaultRegistry;
    }
    /**
     * Registers an external function library.  Null or blank names are
     * ignored; other names are stored trimmed.
     * 
     * @param library
     *          The name of the library to register.
     */
    public synchronized void registerExternalFunctionLibrary(String library){
        // validate the library first.
        if (library == null) return;
        String vLibrary = library.trim();
        if ("".equals(vLibrary)) return;
        // The list is created on the first valid registration. Duplicates are kept, so a name
        // registered twice needs two unregister calls, because List.remove drops one occurrence.
        if (libraryNames == null) libraryNames = new ArrayList<>();
        
        libraryNames.add(vLibrary);
    }
    /**
     * Unregisters a previously registered library.
     * <BR>
     * @param library
     *          The name of the library to remove from the 
     *          list. (This must be the same as what was passed in earlier.)
     * @return true if the remove operation was successful.
     */
    public synchronized boolean unregisterExternalFunctionLibrary(String library){
        // validate the library first.
        if (library == null) return false;
        // Trimmed the same way as on registration, so " lib " matches the stored "lib".
        String vLibrary = library.trim();
        if ("".equals(vLibrary)) return false;
        if (libraryNames == null) return false;
        return libraryNames.remove(vLibrary);
    }
    /**
     * This method is a convenience method that unregisters all registered
     * library names.
     */
    public synchronized void clearRegistry(){
        if (libraryNames != null) libraryNames.clear();
    }
    /**
     * Helper method to get the List of registered library names.
     * @return the list of registered libraries.
     */
    synchronized protected List getRegisteredLibraries() {
        // Returns a read-only copy taken under the lock. Later registrations do not show
        // through it.
        return libraryNames == null ? Collections.EMPTY_LIST : Collections.unmodifiableList(new ArrayList<>(libraryNames));
    }
}
