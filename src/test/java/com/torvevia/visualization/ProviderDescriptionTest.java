/*
 * Checks how a provider description validates feed restrictions against the feed bounds, and how
 * output types are filtered by the engine's allowed mask. The helper provider() builds an engine
 * that allows PNG and GIF and a provider that declares "png|jpg". It also builds one data feed
 * definition, "bars", with a "values" feed of at least one and no upper bound, and an "axis" feed
 * of zero to two. The tests query feed ids, restrictions and output types.
 */
package com.torvevia.visualization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevia.visualization.feed.definition.DataFeedDefinition;
import com.torvevia.visualization.feed.definition.generated.XMLDataFeedDefinition;
import com.torvevia.visualization.feed.definition.generated.XMLFeedDef;
import com.torvevia.visualization.rendering.formats.OutputType;
import com.torvevia.visualization.xml.generated.XMLProvider;

import java.util.Hashtable;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class ProviderDescriptionTest {

    private static ProviderDescription provider() {
        VisualizationEngine engine = VisualizationEngine.getInstance("provider-test", OutputType.PNG | OutputType.GIF,
                SupportedLanguage.JAVA, null);
        XMLProvider xp = new XMLProvider();
        xp.m_a_Id = "p";
        xp.m_a_Name = "Provider";
        xp.m_a_Output = "png|jpg";
        LocalizedEngine.Localizator loc = new LocalizedEngine(engine, Locale.ENGLISH).getLocalizator(new String[0], "");

        XMLFeedDef values = new XMLFeedDef();
        values.m_a_Id = "values";
        values.m_a_min = 1;
        // An infinite maximum leaves "values" with no upper bound, so even Integer.MAX_VALUE is
        // accepted below.
        values.m_a_max = Double.POSITIVE_INFINITY;
        XMLFeedDef axis = new XMLFeedDef();
        axis.m_a_Id = "axis";
        axis.m_a_min = 0;
        axis.m_a_max = 2;
        XMLDataFeedDefinition bars = new XMLDataFeedDefinition();
        bars.m_a_Id = "bars";
        bars.m_list_FeedDef.add(values);
        bars.m_list_FeedDef.add(axis);
        Hashtable specs = new Hashtable();
        // Feed definitions are keyed by their definition id, and "pies" is absent, so it is
        // rejected below.
        specs.put("bars", new DataFeedDefinition(bars, null, loc));

        return new ProviderDescription(specs, engine.new VisuProvider(xp, ""), null, null, null, loc);
    }

    @Test
    void feedRestrictionsMustLieWithinTheFeedBounds() {
        ProviderDescription pd = provider();

        assertTrue(pd.isValidDataFeedId("bars"));
        assertTrue(pd.isValidFeedRestriction("bars", "values", 2, 5));
        assertTrue(pd.isValidFeedRestriction("bars", "values", 1, Integer.MAX_VALUE));
        assertTrue(pd.isValidFeedRestriction("bars", "axis", 0, 2));

        // The rejected cases are a minimum below the feed's 1, a maximum above the axis's 2, a
        // minimum above its maximum, a feed id not in "bars", and a definition id not in the
        // table.
        assertFalse(pd.isValidFeedRestriction("bars", "values", 0, 5));
        assertFalse(pd.isValidFeedRestriction("bars", "axis", 0, 3));
        assertFalse(pd.isValidFeedRestriction("bars", "values", 4, 3));
        assertFalse(pd.isValidFeedRestriction("bars", "size", 0, 1));
        assertFalse(pd.isValidFeedRestriction("pies", "values", 1, 2));
        assertFalse(pd.isValidDataFeedId("pies"));
    }

    @Test
    void theEngineExposesOnlyTheOutputTypesItAllows() {
        VisualizationEngine engine = VisualizationEngine.getInstance("mask-test", OutputType.PNG | OutputType.GIF,
                SupportedLanguage.JAVA, null);
        XMLProvider xp = new XMLProvider();
        xp.m_a_Id = "p";
        xp.m_a_Output = "png|jpg";

        // The description reports the provider's declared outputs, PNG and JPG, while the
        // provider's mask keeps only PNG, the one output that both the provider and the engine
        // allow.
        assertEquals(OutputType.PNG | OutputType.JPG, provider().getAvailableOutputTypes());
        assertEquals(OutputType.PNG, engine.new VisuProvider(xp, "").getOutputTypeMask());
    }

    @Test
    void anOutputNamedTwiceStaysThatOutput() {
        VisualizationEngine engine = VisualizationEngine.getInstance("twice-test", OutputType.PNG | OutputType.GIF,
                SupportedLanguage.JAVA, null);
        XMLProvider xp = new XMLProvider();
        xp.m_a_Id = "p";
        xp.m_a_Output = "png|png";

        // Naming "png" twice must still give PNG alone, whereas adding each named bit instead of
        // or-ing would produce another value.
        assertEquals(OutputType.PNG, engine.new VisuProvider(xp, "").getOutputTypeMask());
    }
}
