package com.torvevia.visualization.graphic;

/**
 * Receives the changes made to a graphic's settings.
 */
public interface ISettingsListener
{
    void updateSettings(SettingsEvent event);
}
