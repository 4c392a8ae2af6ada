/*
 * Checks ConnectionDescriptor.isEquivalentTo for descriptors that share one session and the name
 * "Orders" and differ only in their properties. A descriptor with a property differs from one
 * without, properties of other names make descriptors differ, and two password properties holding
 * equal bytes count as equivalent.
 */
package com.dranetor.reports.queryengine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dranetor.reports.queryengine.collections.Properties;

class ConnectionDescriptorTest
{
    private static Property property(Session s, String name)
    {
        Property p = new Property(s);
        p.setName(name);
        return p;
    }

    private static ConnectionDescriptor withProperties(Session s, Property... properties)
    {
        ConnectionDescriptor cd = new ConnectionDescriptor(s, "Orders");
        Properties props = new Properties(false);
        for (Property p : properties)
            props.add(p);
        cd.setProperties(props);
        return cd;
    }

    @Test
    void aDescriptorWithPropertiesDiffersFromOneWithout()
    {
        Session s = new Session();

        assertFalse(withProperties(s, property(s, "Server")).isEquivalentTo(new ConnectionDescriptor(s, "Orders")));
    }

    @Test
    void propertiesOfOtherNamesMakeDescriptorsDiffer()
    {
        Session s = new Session();

        assertFalse(withProperties(s, property(s, "Server")).isEquivalentTo(withProperties(s, property(s, "Database"))));
    }

    @Test
    void equalPasswordsHeldAsBytesMakeDescriptorsEquivalent()
    {
        Session s = new Session();
        Property p1 = property(s, "Password");
        p1.markAsPassword();
        // Two separate arrays with the same contents, so equivalence must compare the bytes, not
        // the array objects.
        p1.setPointer(new byte[] {1, 2, 3});
        Property p2 = property(s, "Password");
        p2.markAsPassword();
        p2.setPointer(new byte[] {1, 2, 3});

        assertTrue(withProperties(s, p1).isEquivalentTo(withProperties(s, p2)));
    }
}
