/*
 * A single callback signalling that the group width has changed.
 */
package com.torvevia.priterio.viewer.applet;

public interface GroupStatus
{

    public abstract void groupWidthChanged();
}
