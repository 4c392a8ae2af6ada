/*
 * Exercises a layered configuration. XML layers pushed later override earlier ones key by key,
 * keys they lack show through from below, and popping a layer brings back the one beneath it.
 * Observers are notified only for keys under their prefix. Changes made between holding and
 * releasing notifications arrive as one call, and a release with no hold throws. clearTree removes
 * a whole dotted subtree. An observer may set a key while it is being notified, and that key's own
 * observers are then told.
 */
package com.dranetor.reports.common.engine.config.crystalconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.reports.common.engine.config.ConfigurationObserver;
import com.dranetor.reports.common.engine.config.ObservableConfiguration;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class LayeredConfigurationTest {

    /**
     * Counts its notifications. The prefix given at construction, such as "db.", decides which
     * keys it hears about.
     */
    static final class Counter implements ConfigurationObserver {
        final String prefix;
        int calls;

        Counter(String prefix) {
            this.prefix = prefix;
        }

        public String getKeyPrefix() {
            return prefix;
        }

        public void configurationChanged(ObservableConfiguration config) {
            calls++;
        }
    }

    @Test
    void laterLayerWinsUntilPopped() throws Exception {
        LayeredConfiguration config = new LayeredConfiguration();
        // Nested elements are read as dotted keys below the root, so <config><db><timeout> becomes
        // db.timeout.
        config.pushXmlConfiguration(new StringReader("<config><db><timeout>10</timeout><user>a</user></db></config>"));
        config.pushXmlConfiguration(new StringReader("<config><db><timeout>20</timeout></db></config>"));
        assertEquals(20, config.getInt("db.timeout"));
        // The top layer has no user, so this lookup falls through to the first layer.
        assertEquals("a", config.getString("db.user"));
        config.popConfiguration();
        assertEquals(10, config.getInt("db.timeout"));
    }

    @Test
    void observersHearOnlyTheirPrefixAndHeldChangesOnce() {
        LayeredConfiguration config = new LayeredConfiguration();
        Counter db = new Counter("db.");
        Counter ui = new Counter("ui.");
        config.addObserver(db);
        config.addObserver(ui);

        config.setProperty("db.timeout", "5");
        assertEquals(1, db.calls);
        assertEquals(0, ui.calls);

        config.holdNotifications();
        config.setProperty("db.user", "x");
        config.setProperty("db.pool", "3");
        // Two changes were made under the hold, and the count still shows only the call from
        // before it.
        assertEquals(1, db.calls);
        config.releaseNotifications();
        // Releasing sends a single notification covering both held changes, and none to the ui
        // observer.
        assertEquals(2, db.calls);
        assertEquals(0, ui.calls);

        // The hold has already been released, so a second release does not balance any hold and
        // throws.
        assertThrows(IllegalStateException.class, config::releaseNotifications);
    }

    @Test
    void clearTreeRemovesEveryKeyUnderThePrefix() {
        LayeredConfiguration config = new LayeredConfiguration();
        config.setProperty("db.timeout", "5");
        config.setProperty("db.user", "x");
        config.setProperty("db.pool", "3");
        config.setProperty("ui.theme", "light");

        // The prefix is given without its trailing dot, and ui.theme outside it is kept.
        config.clearTree("db");

        assertFalse(config.containsKey("db.timeout"));
        assertFalse(config.containsKey("db.user"));
        assertFalse(config.containsKey("db.pool"));
        assertEquals("light", config.getString("ui.theme"));
    }

    @Test
    void anObserverMayChangeAnotherSettingWhenNotified() {
        LayeredConfiguration config = new LayeredConfiguration();
        Counter ui = new Counter("ui.");
        ConfigurationObserver db = new ConfigurationObserver() {
            public String getKeyPrefix() {
                return "db.";
            }

            public void configurationChanged(ObservableConfiguration changed) {
                config.setProperty("ui.theme", "dark");
            }
        };
        config.addObserver(db);
        config.addObserver(ui);

        // The db observer sets ui.theme while its own notification is still running, and that
        // change reaches the ui counter exactly once.
        config.setProperty("db.timeout", "5");

        assertEquals("dark", config.getString("ui.theme"));
        assertEquals(1, ui.calls);
    }
}
