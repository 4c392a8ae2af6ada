/*
 * Gives RequestAction subclasses a helper that rebuilds a FieldMappingInfos list. Each entry is a
 * new FieldMappingInfo made from the original entry's target and source field.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.data.FieldMappingInfo;
import com.dranetor.sdk.occa.report.data.FieldMappingInfos;
import com.dranetor.sdk.occa.report.data.IFieldMappingInfo;

class FieldMappingCopier extends RequestAction
{
    /**
    * Returns a new list built from each mapping's target and source field,
    * or null when no mappings are given.
    */
    protected FieldMappingInfos copyFieldMappings(FieldMappingInfos originalFieldMappings)
    {
        FieldMappingInfos localFieldMappings;
        if(originalFieldMappings ==null)
        {
            return null;
        }

        // An empty input gives an empty list, and a null input gives null.
        localFieldMappings = new FieldMappingInfos();
        for (int i = 0; i < originalFieldMappings.size(); i++)
        {
            IFieldMappingInfo oldFieldMappingInfo = originalFieldMappings.getFieldMappingInfo(i);
            // Entry i goes to index i, so the order is kept. For example, a three-entry input
            // yields three new entries in the same order.
            localFieldMappings.add(i, new FieldMappingInfo(oldFieldMappingInfo.getTargetField(), oldFieldMappingInfo.getSourceField()));
        }
       return localFieldMappings;
    }
}
