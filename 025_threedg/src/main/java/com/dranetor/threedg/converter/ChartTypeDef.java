/*
 * Entry in ChartTypeTable's static tables; lookupPosition accepts it only when its name, variant,
 * subtype and flag all equal the context's values.
 */
package com.dranetor.threedg.converter;

class ChartTypeDef
{

    String name;
    int field_1_variant;
    /**
     * Short describing subtype
     */
    short subtype;
    short field_2_flag;

    ChartTypeDef(String s, int i, short subtypeValue, short flagValue)
    {
        name = s;
        field_1_variant = i;
        subtype = subtypeValue;
        field_2_flag = flagValue;
    }
}
