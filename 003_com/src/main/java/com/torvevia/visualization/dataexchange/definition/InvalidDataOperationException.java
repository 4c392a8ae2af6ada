package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

/**
 * An operation that the data definition does not allow, such as adding an axis past the maximum.
 */
public class InvalidDataOperationException extends VisualizationRuntimeException
{
    private static final long serialVersionUID = 1L;

    public InvalidDataOperationException(String code, Object[] params)
    {
        super(code, params);
    }
}
