/*
 * Checks that LOADED_BY_SERVER reads false on a fresh manager and reads true once the text "true"
 * is set under its key through setProperty.
 */
package com.dranetor.reports.common.engine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConfigurationManagerTest {

    @Test
    void loadedByServerIsFalseUntilTheConfigurationSetsIt() {
        ConfigurationManager manager = new ConfigurationManager();
        assertFalse(manager.getValue(ConfigurationManager.LOADED_BY_SERVER));

        manager.setProperty(ConfigurationManager.LOADED_BY_SERVER.getKey(), "true");
        assertTrue(manager.getValue(ConfigurationManager.LOADED_BY_SERVER));
    }
}
