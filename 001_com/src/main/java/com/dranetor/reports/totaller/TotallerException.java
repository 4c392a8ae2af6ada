/*
 * A checked exception for totaller failures, built on CrystalException. Every constructor passes
 * its arguments unchanged to the matching superclass constructor. Messages come from a resource
 * factory and key, optionally with message arguments and a cause. The jrcCode forms add a code and
 * an explicit message.
 */
package com.dranetor.reports.totaller;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class TotallerException extends CrystalException {
    public TotallerException(CrystalResourcesFactory resourceFactory, String key) {
        super(resourceFactory, key);
    }

    public TotallerException(CrystalResourcesFactory resourceFactory, String key, Throwable cause) {
        super(resourceFactory, key, cause);
    }

    public TotallerException(CrystalResourcesFactory resourceFactory, String key, Object messageArguments) {
        super(resourceFactory, key, messageArguments);
    }

    public TotallerException(CrystalResourcesFactory resourceFactory, String key, Object messageArguments, Throwable cause) {
        super(resourceFactory, key, messageArguments, cause);
    }

    public TotallerException(String jrcCode, String message, CrystalResourcesFactory resourceFactory, String key) {
        super(jrcCode, message, resourceFactory, key);
    }

    public TotallerException(String jrcCode, String message, CrystalResourcesFactory resourceFactory, String key, Throwable cause) {
        super(jrcCode, message, resourceFactory, key, cause);
    }

    public TotallerException(String jrcCode, String message, CrystalResourcesFactory resourceFactory, String key, Object messageArguments) {
        super(jrcCode, message, resourceFactory, key, messageArguments);
    }

    /**
     * Wraps another CrystalException under a code and message.
     */
    public TotallerException(String jrcCode, String message, CrystalException nested) {
        super(jrcCode, message, nested);
    }
}
