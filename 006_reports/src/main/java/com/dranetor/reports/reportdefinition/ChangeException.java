/*
 * Signals a failure while changing report objects; each constructor forwards its resources
 * factory, key, optional detail and optional cause unchanged to CrystalException.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.CrystalException;

/**
 * Exception thrown while changing report objects.
 */

public class ChangeException extends CrystalException
{
    public ChangeException(CrystalResourcesFactory factory, String key) {
        super (factory, key);
    }
    public ChangeException(CrystalResourcesFactory factory, String key, Throwable cause) {
        super (factory, key, cause) ;
    }
    public ChangeException(CrystalResourcesFactory factory, String key, Object detail) {
        super (factory, key, detail) ;
    }
    public ChangeException(CrystalResourcesFactory factory, String key, Object detail, Throwable cause) {
        super (factory, key, detail, cause) ;
    }
    /**
     * Builds from an already raised CrystalException, so a command's failure can be rethrown as
     * this type without choosing a new key.
     */
    public ChangeException(CrystalException commandException) {
        super(commandException);
    }
}
