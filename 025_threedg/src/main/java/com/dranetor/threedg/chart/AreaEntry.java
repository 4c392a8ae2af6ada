/*
 * Holds a name and a value, both as public mutable strings.
 */
package com.dranetor.threedg.chart;

public class AreaEntry {
    public String name;
    public String value;
}
