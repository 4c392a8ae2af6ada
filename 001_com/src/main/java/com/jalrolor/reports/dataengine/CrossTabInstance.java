package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.totaller.IGridFieldValues;

/**
 * Instance of a cross-tab in one data context. Its grid stream hands it the grid field values it
 * built or found for the instance's key.
 */
class CrossTabInstance extends ObjectInstance
{
    private IGridFieldValues fieldValues = null;

    CrossTabInstance()
    {
    }

    void setFieldValues(IGridFieldValues fieldValues)
    {
        this.fieldValues = fieldValues;
    }

    @Override
    boolean hasStyle()
    {
        return false;
    }
}
