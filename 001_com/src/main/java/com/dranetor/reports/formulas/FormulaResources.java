/*
 * Holds one resource factory for the formula message bundle, created when the class is
 * initialised. Every static getter returns that same shared instance, so the getters can be used
 * interchangeably.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * The message resources of the formula language.
 */
public final class FormulaResources
{
    private static final CrystalResourcesFactory resourcesFactory =
        new CrystalResourcesFactory("com.dranetor.reports.formulas.formulas");

    public static CrystalResourcesFactory getResources()
    {
        return resourcesFactory;
    }

    // The callers name the factory under these forms too.
    public static CrystalResourcesFactory getFactory()
    {
        return resourcesFactory;
    }

    public static CrystalResourcesFactory getInstance()
    {
        return resourcesFactory;
    }

    public static CrystalResourcesFactory get()
    {
        return resourcesFactory;
    }

    public static CrystalResourcesFactory getResourcesFactory()
    {
        return resourcesFactory;
    }

    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * static getters.
     */
    private FormulaResources()
    {
    }
}
