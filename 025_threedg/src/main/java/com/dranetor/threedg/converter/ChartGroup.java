/*
 * Binds a ChartTypeDef array to a group type code that lookupPosition compares with the context's
 * group type.
 */
package com.dranetor.threedg.converter;

class ChartGroup
{

    ChartGroup(int i, ChartTypeDef charttypedefs[], int j)
    {
        index = i;
        types = charttypedefs;
        chartType = j;
    }

    int index;
    
    ChartTypeDef[] types;
    
    int chartType;
}
