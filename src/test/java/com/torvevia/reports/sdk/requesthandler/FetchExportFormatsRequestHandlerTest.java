package com.torvevia.reports.sdk.requesthandler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** The export formats described to the client, with their property descriptions. */
class FetchExportFormatsRequestHandlerTest
{
    @Test
    void describesAPropertyWithItsDefaultValue()
    {
        PropertyBag formats = FetchExportFormatsRequestHandler.getInstance().buildExportFormats(Locale.ENGLISH, true, null);

        PropertyBag cpi = find(formats, "com.torvevia.priterio.exporter.text.charactersPerInch");
        assertEquals("12", cpi.getStringValue("DefaultValue"));
    }

    /** The first property description with the given id, searched through the nested bags. */
    private static PropertyBag find(PropertyBag bag, String propertyId)
    {
        if (propertyId.equals(bag.get("PropertyID")))
            return bag;
        for (Object value : bag.values())
        {
            PropertyBag found = value instanceof PropertyBag ? find((PropertyBag) value, propertyId) : null;
            if (found != null)
                return found;
        }
        return null;
    }
}
