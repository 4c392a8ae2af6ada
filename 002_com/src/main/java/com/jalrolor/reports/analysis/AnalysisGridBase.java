/*
 * Collects the field definitions of an analysis grid element and finishes its setup once the
 * element has been laid out or prepared. The constructor passes the field lists to initialize
 * after the base class is built, and finishSetup runs after either onLayout or onPrepare of the
 * base class has finished. Subclasses supply both steps.
 */
package com.jalrolor.reports.analysis;

import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.HeaderKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class AnalysisGridBase extends AnalysisElement
{

    AnalysisGridBase(AnalysisSource analysisSource,
                     DimensionInfo.Dimension dimension, boolean verticalLayout,
                     HeaderKey headerKey, List fields, AnalysisModel.DataSource dataSource,
                     AnalysisModel.Parts parts, AnalysisModel source)
        throws AnalysisException
    {

        // initialize runs only after the base constructor returns, but before any subclass field
        // initializers or constructor body, so a subclass field with an initializer overwrites
        // whatever initialize stored in it.
        super(analysisSource, dimension, verticalLayout, headerKey, dataSource,
              parts, source);
        initialize(fields);
    }

    protected abstract void initialize(List fieldLists)
        throws AnalysisException;

    @Override
    void onLayout(LayoutContext context, LayoutCard card,
                  int i, int prevFormatIndex)
        throws AnalysisException
    {
        // The base layout must finish first, so finishSetup sees the laid-out state.
        super.onLayout(context, card, i,
                                 prevFormatIndex);
        finishSetup();
    }

    @Override
    protected void onPrepare()
        throws AnalysisException
    {
        super.onPrepare();
        finishSetup();
    }

    protected abstract void finishSetup();

    /**
     * Merges the lists in order and keeps the first occurrence of each field, as judged by equals;
     * for example [[a, b], [b, c]] gives [a, b, c]. Every element must be a List of BaseFieldDef,
     * or the casts fail.
     */
    protected List collectUniqueFields(List fieldsLists)
    {
        List fields = new ArrayList();
        for (Iterator i = fieldsLists.iterator();
             i.hasNext(); )
        {
            List headerFields = (List)i.next();
            for (Iterator j = headerFields.iterator();
                 j.hasNext(); )
            {
                BaseFieldDef f = (BaseFieldDef)j.next();
                if (!fields.contains(f))
                {
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}
