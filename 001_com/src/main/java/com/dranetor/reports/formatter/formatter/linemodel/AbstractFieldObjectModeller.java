/*
 * Models one field object: it checks that the object handed over is a field object and that its
 * bounds meet the section modeller's minimum size, then passes it to the subclass hook
 * processFieldObject.
 */
package com.dranetor.reports.formatter.formatter.linemodel;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formattedcontentmodel.IFCMFieldObject;

import java.util.Properties;

public abstract class AbstractFieldObjectModeller extends AbstractObjectModeller
{
    protected abstract void processFieldObject(final IFCMFieldObject p0);

    public AbstractFieldObjectModeller(final Properties properties, final AbstractLMSectionModeller abstractLMSectionModeller) {
        super(properties, abstractLMSectionModeller);
    }

    @Override
    protected void modelObject() {
        // A non-field object here is a routing error; it is reported through the assertion call
        // and dropped instead of being cast.
        if (!(this.textualObject instanceof IFCMFieldObject)) {
            CrystalAssert.ASSERT(false, "Shouldn't go to FieldObjectModeller if not field object");
            return;
        }
        // Objects with no bounds, or narrower or shorter than the configured minimum, produce no
        // layout at all.
        if (!this.getSectionModeller().fitsMinimumSize(this.getObjectInfo().bounds)) {
            return;
        }
        this.processFieldObject((IFCMFieldObject)this.textualObject);
    }
}
