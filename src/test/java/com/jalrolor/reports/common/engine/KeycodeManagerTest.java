package com.jalrolor.reports.common.engine;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class KeycodeManagerTest {

    @Test
    void aKeycodeTheEngineDoesNotKnowUnlocksNothing() {
        Engine engine = Engine.getDefault();
        KeycodeManager keycodes = engine.getKeycodeManager();

        // a new keycode list reaches the manager through the configuration it observes
        engine.getConfigurationManager().setProperty(ConfigurationManager.CONFIG_KEYCODE, "ABCDE-12345");

        assertNull(keycodes.getKeycode());
        assertNull(keycodes.getKeycodeInformation());
    }
}
