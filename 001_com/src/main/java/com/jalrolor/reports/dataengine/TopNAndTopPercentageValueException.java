package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.CrystalResourcesFactory;

/**
 * Data engine exception for Top N and top percentage values; it adds only its type.
 */
public class TopNAndTopPercentageValueException extends DataEngineException
{

    /**
     * Constructor for this exception
     * 
     * @param resFactory Resource Factory
     * @param res String represents one of the resource ID
     */
    public TopNAndTopPercentageValueException(CrystalResourcesFactory resFactory, String res)
    {
        super(resFactory, res);
    }
}
