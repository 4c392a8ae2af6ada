/*
 * Exception type for data-engine errors about top-N and top-percentage values; it passes all four
 * arguments unchanged to DataEngineException.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalResourcesFactory;

public class TopNAndTopPercentageValueException extends DataEngineException
{
    public TopNAndTopPercentageValueException(final String s, final String s2, final CrystalResourcesFactory crystalResourcesFactory, final String s3) {
        super(s, s2, crystalResourcesFactory, s3);
    }
}
