package com.torvevia.reports.jdbinterface.common;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * Resource factory for the messages of the database interface layer.
 */
public class JDBInterfaceResources
{
    static private CrystalResourcesFactory factory
        = new CrystalResourcesFactory("com.torvevia.reports.jdbinterface.jdbinterface");

    static public CrystalResourcesFactory getFactory()
    {
        return factory;
    }

    private JDBInterfaceResources() { }
}
