/*
 * Exception for saved-data failures. It carries a message key from a resources factory, an
 * optional parameter and an optional cause, all passed straight to CrystalException.
 */
package com.jalrolor.reports.saveddata;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

public class SavedDataException extends CrystalException
{

    public SavedDataException(CrystalResourcesFactory resourcesFactory, String msgkey)
    {
        super(resourcesFactory, msgkey);
    }

    public SavedDataException(CrystalResourcesFactory resourcesFactory, String msgkey, Throwable cause)
    {
        super(resourcesFactory, msgkey, cause);
    }

    public SavedDataException(CrystalResourcesFactory resourcesFactory, String msgkey, Object param)
    {
        super(resourcesFactory, msgkey, param);
    }

    public SavedDataException(CrystalResourcesFactory resourcesFactory, String msgkey, Object param, Throwable cause)
    {
        super(resourcesFactory, msgkey, param, cause);
    }

    /**
     * Wraps an existing CrystalException with no new message key; V90Controller.saveData uses it
     * to rethrow a SaveLoadException.
     */
    public SavedDataException(CrystalException cause)
    {
        super(cause);
    }
}
