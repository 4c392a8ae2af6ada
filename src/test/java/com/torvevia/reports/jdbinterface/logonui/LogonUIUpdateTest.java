/*
 * Checks the property trees that UIPageUpdater and UIUpdater build for logon UI updates. A
 * new-properties page update wraps a plain property and a hide update, and the test searches that
 * tree with and without descending into nested nodes. A set-active page update is checked to hold
 * only one child.
 */
package com.torvevia.reports.jdbinterface.logonui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.dblogoninfo.UIUpdateType;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.NumberValue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class LogonUIUpdateTest
{
    @Test
    void newPropertiesUpdateNestsElementsUnderTheTabNode()
    {
        UIProperty server = UIProperty.newProperty("Server");
        UIProperty hide = UIUpdater.buildSetInvisibleProperty("Password");
        UIProperty page = UIPageUpdater.buildNewPropertiesProperty("Page1", Arrays.asList(server, hide));

        // The update kind is stored as the ordinal of UIUpdateType inside a NumberValue child, so
        // it is compared with ordinal() rather than with the enum constant.
        UIProperty type = page.findChildProperty("PropInfo_UpdateMessageType");
        assertEquals(UIUpdateType.newProperties.ordinal(), ((NumberValue) type.getValue()).getInt());
        // Found only when the search goes below the page into the tab node.
        assertNull(UIPropertyUtilities.findProperty(Arrays.asList(page), "Server"));
        // assertSame requires that the tree holds the very property passed in, reached only when
        // the third argument allows the deeper search.
        assertSame(server, UIPropertyUtilities.findProperty(Arrays.asList(page), "Server", true));

        // The hide update built for "Password" is found under that name and holds both a
        // setVisibility kind and a target value of false.
        UIProperty found = UIPropertyUtilities.findProperty(Arrays.asList(page), "Password", true);
        assertEquals(UIUpdateType.setVisibility.ordinal(),
                ((NumberValue) found.findChildProperty("PropInfo_UpdateMessageType").getValue()).getInt());
        assertEquals(false, ((BooleanValue) found.findChildProperty("PropInfo_UpdateToValue").getValue()).getBoolean());
    }

    @Test
    void setActiveCarriesNoValue()
    {
        UIProperty active = UIPageUpdater.buildSetActiveProperty("Page2");
        // The only child is the one that must exist; the absence of PropInfo_UpdateToValue
        // confirms that no value was attached.
        assertEquals(1, active.getChildProperties().size());
        assertNull(active.findChildProperty("PropInfo_UpdateToValue"));
    }
}
