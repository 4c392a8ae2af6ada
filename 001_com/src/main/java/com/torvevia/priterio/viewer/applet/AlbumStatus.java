/*
 * Callbacks that fire when the current tab or the current job changes.
 */
package com.torvevia.priterio.viewer.applet;

public interface AlbumStatus
{

    public abstract void tabChanged();

    public abstract void jobChanged();
}
