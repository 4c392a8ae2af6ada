package com.torvevia.visualization;

import com.torvevia.visualization.common.internal.VisuVersionManager;
import com.torvevia.visualization.dataexchange.data.DataSamplesManager;
import com.torvevia.visualization.feed.definition.DataFeedDefinition;
import com.torvevia.visualization.feed.definition.FeedDef;
import com.torvevia.visualization.graphic.VisuObject;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDefaultValue;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDefaultValues;
import com.torvevia.visualization.rendering.formats.OutputType;
import com.torvevia.visualization.xml.generated.XMLProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Localized description of one provider: its identity, its loader, the graphics it offers and
 * the feed specifications, default values, id migrations and data samples its graphics use.
 */
public class ProviderDescription {

    private final Hashtable feedSpecs_;
    private final VisualizationEngine.VisuProvider visuProvider_;
    private final String loaderLibrary_;
    private final String loaderClass_;
    private final String loaderVersion_;
    private final String name_;
    private final String label_;
    /** Graphic descriptions by id, in the order they were added. */
    private final Map graphicDescriptions_ = new LinkedHashMap();
    private VisuObject[] defaultValues_ = new VisuObject[0];

    /**
     * @param feedSpecs the data feed specifications (DataFeedDefinition by id) the graphics may use
     * @param visuProvider the loaded provider definition
     * @param loaderLibrary library of the java loader, null if none
     * @param loaderClass class of the java loader (a GraphicEngine), null if none
     * @param loaderVersion version of the java loader, null if none
     * @param loc translates the provider's name and label
     */
    public ProviderDescription(Hashtable feedSpecs, VisualizationEngine.VisuProvider visuProvider,
            String loaderLibrary, String loaderClass, String loaderVersion, LocalizedEngine.Localizator loc) {
        feedSpecs_ = feedSpecs;
        visuProvider_ = visuProvider;
        loaderLibrary_ = loaderLibrary;
        loaderClass_ = loaderClass;
        loaderVersion_ = loaderVersion;
        XMLProvider xp = visuProvider.getXmlProvider();
        name_ = xp.m_a_Name == null ? null : loc.getValue(xp.m_a_Name);
        label_ = xp.m_a_Label == null ? null : loc.getValue(xp.m_a_Label);
    }

    public String getId() {
        return visuProvider_.getXmlProvider().m_a_Id;
    }

    public String getName() {
        return name_;
    }

    public String getLabel() {
        return label_;
    }

    public String getLoaderLibrary() {
        return loaderLibrary_;
    }

    public String getLoaderClass() {
        return loaderClass_;
    }

    public String getLoaderVersion() {
        return loaderVersion_;
    }

    /**
     * @return the version of the provider's definition files
     */
    public String getXmlProviderVersion() {
        return visuProvider_.getXmlProvider().m_a_version;
    }

    /**
     * @return the output types (OutputType bits) the provider declares
     */
    public int getAvailableOutputTypes() {
        String output = visuProvider_.getXmlProvider().m_a_Output;
        return output == null ? OutputType.UNKNOWN : OutputType.decodeOutputType(output);
    }

    /**
     * @return the languages (SupportedLanguage bits) the provider declares
     */
    public int getSupportedLanguages() {
        String languages = visuProvider_.getXmlProvider().m_a_SupportedLanguage;
        return languages == null ? SupportedLanguage.UNKNOWN : Helper.decodeSupportedLanguage(languages);
    }

    public VisuVersionManager getVisuVersionManager() {
        return visuProvider_.getVisuVersionManager();
    }

    public DataSamplesManager getDataSamplesManager() {
        return visuProvider_.getDataSamplesManager();
    }

    /**
     * @return true if a data feed specification has this id
     */
    public boolean isValidDataFeedId(String feedSpecId) {
        return feedSpecId != null && feedSpecs_.get(feedSpecId) != null;
    }

    /**
     * A restriction is valid when the feed exists in the specification and the restricted bounds
     * lie within the feed's own bounds.
     */
    public boolean isValidFeedRestriction(String feedSpecId, String feedId, int min, int max) {
        DataFeedDefinition spec = feedSpecId == null ? null : (DataFeedDefinition) feedSpecs_.get(feedSpecId);
        if (spec == null) {
            return false;
        }
        FeedDef feed = spec.findById(feedId);
        if (feed == null) {
            return false;
        }
        return min <= max && min >= feed.getMin() && max <= feed.getMax();
    }

    /**
     * Keeps the default values of the locale, one VisuObject per value, in their order.
     * @param xmlDefaultValues the values, null for none
     */
    public void setDefaultValues(XMLDefaultValues xmlDefaultValues) {
        if (xmlDefaultValues == null) {
            defaultValues_ = new VisuObject[0];
            return;
        }
        ArrayList list = new ArrayList();
        for (int i = 0; i < xmlDefaultValues.m_list_DefaultValue.size(); i++) {
            XMLDefaultValue xdv = (XMLDefaultValue) xmlDefaultValues.m_list_DefaultValue.get(i);
            list.add(VisuObject.create(xdv.m_a_type, xdv.m_a_value));
        }
        defaultValues_ = (VisuObject[]) list.toArray(new VisuObject[list.size()]);
    }

    public VisuObject[] getDefaultValues() {
        return defaultValues_;
    }

    public void addGraphicDescription(GraphicDescription description) {
        graphicDescriptions_.put(description.getId(), description);
    }

    /**
     * @return the description of the graphic with this id, null if the provider has none
     */
    public GraphicDescription getGraphicDescription(String id) {
        return (GraphicDescription) graphicDescriptions_.get(id);
    }

    public Collection getGraphicDescriptionList() {
        return graphicDescriptions_.values();
    }

    public GraphicDescription[] getGraphics() {
        return (GraphicDescription[]) graphicDescriptions_.values().toArray(new GraphicDescription[graphicDescriptions_.size()]);
    }

    public String toString() {
        return getId();
    }
}
