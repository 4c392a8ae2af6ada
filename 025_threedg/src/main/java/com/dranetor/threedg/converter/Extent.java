package com.dranetor.threedg.converter;

/**
 * Holds three integers: two indices and one more value.
 */
public class Extent
{

    int xIdx;
    int yIdx;
    int second;
}
