/*
 * Holds one axis's reversed, labelled and enabled flags with its major, minor and grid styles.
 */
package com.dranetor.threedg.converter;

class AxisOptions
{
    boolean reversed;
    boolean labelled;
    boolean enabled;
    ConversionState majorStyle;
    ConversionState minorStyle;
    ConversionState gridStyle;
}
