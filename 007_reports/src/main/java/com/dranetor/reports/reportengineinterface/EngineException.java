package com.dranetor.reports.reportengineinterface;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Thrown by the report engine interface when a report cannot be opened, formatted, navigated or
 * exported. Its message comes from the engine's resources, or from the exception it wraps.
 */
public class EngineException extends CrystalException {
    public EngineException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public EngineException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public EngineException(CrystalResourcesFactory factory, String resourceKey, Object arguments) {
        super(factory, resourceKey, arguments);
    }

    public EngineException(CrystalResourcesFactory factory, String resourceKey, Object arguments, Throwable cause) {
        super(factory, resourceKey, arguments, cause);
    }

    /**
     * Wraps another component's exception; the wrapped exception's message is reported.
     */
    public EngineException(CrystalException source) {
        super(source);
    }
}
