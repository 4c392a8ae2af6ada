/*
 * Pairs a format node with a screen point in two final public fields; toString prints both for
 * debugging.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;

public class HitObject
{
    public final FormatNode node;
    public final ScreenPoint position;
    
    public HitObject(final FormatNode node, final ScreenPoint position) {
        this.node = node;
        this.position = position;
    }
    
    @Override
    public String toString() {
        return "Hit object: " + this.node + " at " + this.position + ".";
    }
}
