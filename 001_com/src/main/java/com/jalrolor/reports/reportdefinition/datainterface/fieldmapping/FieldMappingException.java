/*
 * An exception for field mapping failures that can carry a list of mapping errors. The message
 * constructors store that list. The cause constructors leave it null, and hasNoErrorList tells the
 * two cases apart.
 */
package com.jalrolor.reports.reportdefinition.datainterface.fieldmapping;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.CrystalResourcesFactory;

import java.util.List;

public class FieldMappingException extends CrystalException {

    private final List mappingErrors;

    /**
     * The list is kept as passed; passing null here also makes hasNoErrorList return true.
     */
    public FieldMappingException(CrystalResourcesFactory resFactory, String message, List mappingErrors) {
        super(resFactory, message);
        this.mappingErrors = mappingErrors;
    }

    public FieldMappingException(CrystalResourcesFactory resFactory, String message, Object arg, List mappingErrors) {
        super(resFactory, message, arg);
        this.mappingErrors = mappingErrors;
    }
    
    public FieldMappingException(CrystalResourcesFactory resourcesFactory, String key, Throwable cause) {
        super(resourcesFactory, key, cause);
        this.mappingErrors = null;
    }
    
    public FieldMappingException(CrystalResourcesFactory resourcesFactory, String key, Object arg, Throwable cause) {
        super(resourcesFactory, key, arg, cause);
        this.mappingErrors = null;
    }
    public List getMappingErrors() {
        return mappingErrors;
    }

    /**
     * True both for exceptions built with a cause and for ones given a null list.
     */
    public boolean hasNoErrorList() {
        return mappingErrors == null;
    }
}
