/*
 * Checks a layered configuration. XML readers are pushed as layers, and later layers win on
 * lookup. Popping removes the last pushed layer. Observers are notified only for the key prefix
 * they report, and notifications can be held and then released, with a release that has no
 * matching hold throwing IllegalStateException.
 */
package com.jalrolor.reports.common.engine.config.apache;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.engine.config.ConfigurationObserver;
import com.jalrolor.reports.common.engine.config.CrystalConfigException;
import com.jalrolor.reports.common.engine.config.ObservableConfiguration;
import java.io.StringReader;
import org.junit.jupiter.api.Test;

class CrystalConfigurationImplTest {

    /**
     * An observer stub that counts configurationChanged calls. getKeyPrefix tells the
     * configuration which keys this observer follows.
     */
    static final class Counter implements ConfigurationObserver {
        final String prefix;
        int calls;

        Counter(String prefix) { this.prefix = prefix; }
        public String getKeyPrefix() { return prefix; }
        public void configurationChanged(ObservableConfiguration config) { calls++; }
    }

    /**
     * BASE sets timeout and reportlocation. OVERRIDE changes only timeout, so a lookup of
     * reportlocation falls through to BASE.
     */
    private static final String BASE = "<config><timeout>10</timeout><reportlocation>base</reportlocation></config>";
    private static final String OVERRIDE = "<config><timeout>30</timeout></config>";

    @Test
    void laterXmlLayersOverrideEarlierOnes() throws CrystalConfigException {
        CrystalConfigurationImpl config = new CrystalConfigurationImpl();
        config.pushXmlConfiguration(new StringReader(BASE));
        config.pushXmlConfiguration(new StringReader(OVERRIDE));
        assertEquals("30", config.getProperty("timeout"));
        assertEquals("base", config.getProperty("reportlocation"));
        assertNull(config.getProperty("missing"));

        // The in-memory layer stays on top, so popping removes the last pushed file.
        config.popConfiguration();
        assertEquals("10", config.getProperty("timeout"));
        assertEquals("base", config.getProperty("reportlocation"));
    }

    @Test
    void observersHearOnlyTheirKeysAndHeldChangesOnce() throws CrystalConfigException {
        CrystalConfigurationImpl config = new CrystalConfigurationImpl();
        Counter timeout = new Counter("timeout");
        Counter other = new Counter("keycode");
        config.addObserver(timeout);
        config.addObserver(other);

        // Setting timeout notifies only the observer with the timeout prefix.
        config.setProperty("timeout", "5");
        assertEquals(1, timeout.calls);
        assertEquals(0, other.calls);

        // While notifications are held, the two pushes change the values but do not call the
        // observers.
        config.holdNotifications();
        config.pushXmlConfiguration(new StringReader(BASE));
        config.pushXmlConfiguration(new StringReader(OVERRIDE));
        assertEquals(1, timeout.calls);
        config.releaseNotifications();
        // After release, the timeout observer has one more call, even though both pushes set
        // timeout, and the keycode observer gets its first call.
        assertEquals(2, timeout.calls);
        assertEquals(1, other.calls);
        // The hold was already released, so a second release throws.
        assertThrows(IllegalStateException.class, config::releaseNotifications);
    }

    @Test
    void poppingTheLastLayerFails() {
        CrystalConfigurationImpl config = new CrystalConfigurationImpl();
        // A new configuration has only its in-memory layer, and popping it throws
        // CrystalConfigException.
        assertThrows(CrystalConfigException.class, config::popConfiguration);
    }
}
