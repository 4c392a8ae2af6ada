/*
 * Declares a manageNode and manageAttribute pair for each of twenty-seven settings definition
 * element classes, all taking the element, the reader version, then the node name or the attribute
 * name and value. The overload that runs is fixed at compile time by the first argument's static
 * type, so each call binds to the pair of the class the reader is filling. Every method returns
 * void, so a hook can act only on the element passed in or on its implementation's own state.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;

/**
 * The migration hooks that the generated xml readers call while reading: manageNode for each
 * event name met inside an element, manageAttribute for each attribute. MigrationSettingsDefinition implements them.
 */
public interface IMigrationSettingsDefinition
{
    /**
     * XMLDefaultValues, XMLRegion, XMLGraphic, XMLProperty and XMLDefaultValue name classes of
     * this package, not the like-named ones of the settings package, because no import brings
     * those in.
     */
    void manageNode(XMLDefaultValues xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDefaultValues xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLRegionTemplate xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLRegionTemplate xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLColor xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLColor xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDesignViewPosition xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDesignViewPosition xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * XMLDefaultValue is a separate class from XMLDefaultValues above and has its own overloads.
     */
    void manageNode(XMLDefaultValue xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDefaultValue xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLBool xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLBool xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * XMLPropertyRef and XMLPropertyTemplate are separate from XMLProperty; a call reaches only
     * the pair that matches the element's static type.
     */
    void manageNode(XMLPropertyRef xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLPropertyRef xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLText xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLText xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLPublicGraphic xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLPublicGraphic xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * XMLVisualizationLibraries and XMLVisualizationLibrary, declared further down, are likewise
     * separate classes with separate hooks.
     */
    void manageNode(XMLVisualizationLibraries xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLVisualizationLibraries xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLFont xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLFont xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLMultiState xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLMultiState xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLFeedRestriction xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLFeedRestriction xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDesignViewLayout xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDesignViewLayout xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLStateItem xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLStateItem xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLProperty xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLProperty xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * A null first argument matches many overloads at once, so a call that passes null must cast
     * it to an element class to compile.
     */
    void manageNode(XMLRegion xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLRegion xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLGraphic xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLGraphic xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLVisualizationLibrary xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLVisualizationLibrary xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * XMLDoubleRange and XMLIntRange each have their own pair; a reader of a range element must
     * hold it typed as one of the two.
     */
    void manageNode(XMLDoubleRange xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDoubleRange xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLIntRange xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLIntRange xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * A call whose element is statically an XMLRegionRef always binds to this pair and never to
     * the XMLRegion hooks.
     */
    void manageNode(XMLRegionRef xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLRegionRef xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDisableValues xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDisableValues xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLPropertyTemplate xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLPropertyTemplate xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * The last three pairs list manageAttribute before manageNode; the order of declarations has
     * no effect on which method a call reaches.
     */
    void manageAttribute(XMLDynamicNode xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDynamicNode xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLColorZones xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLColorZones xml, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLCallback xml, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * Adding a pair here stops every implementing class from compiling until it supplies both
     * bodies, since none of the methods has a default.
     */
    void manageNode(XMLCallback xml, XmlReaderVersion xmlReaderVersion, String node);
}
