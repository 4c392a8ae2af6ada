/*
 * Class with no fields or behavior; ChartTypeTable declares four fields of this type.
 */
package com.dranetor.threedg.converter;

public class Placeholder
{

    public Placeholder()
    {
    }
}
