/*
 * Checks the mapping between CRPromptObjectType and the common PromptObjectType. lovNetwork and
 * crLovds map in both directions. parameter has no common counterpart and maps to null.
 */
package com.renrotor.reports.crprompting;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.renrotor.prompting.objectmodel.common.PromptObjectType;

import org.junit.jupiter.api.Test;

class CRPromptObjectTypeTest
{
    @Test
    void onlyNetworksAndDataSourcesMapToTheCommonModel()
    {
        assertSame(PromptObjectType.LOV_NETWORK, CRPromptObjectType.lovNetwork.toPromptObjectType());
        assertSame(PromptObjectType.LOV_DS, CRPromptObjectType.crLovds.toPromptObjectType());
        assertNull(CRPromptObjectType.parameter.toPromptObjectType());
        assertSame(CRPromptObjectType.lovNetwork, CRPromptObjectType.fromObjectType(PromptObjectType.LOV_NETWORK));
        assertSame(CRPromptObjectType.crLovds, CRPromptObjectType.fromObjectType(PromptObjectType.LOV_DS));
    }
}
