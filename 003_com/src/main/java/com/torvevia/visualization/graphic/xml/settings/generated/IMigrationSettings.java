/*
 * Declares a manageNode and manageAttribute pair for each of ten settings element classes, all
 * with the same parameter order: the element being read, the reader version, then the node name or
 * the attribute name and value. Which overload runs is fixed at compile time by the element's
 * static type.
 */
package com.torvevia.visualization.graphic.xml.settings.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;

/**
 * The migration hooks that the generated xml readers call while reading: manageNode for each
 * event name met inside an element, manageAttribute for each attribute. MigrationSettings implements them.
 */
public interface IMigrationSettings
{
    /**
     * XMLRegion and the other element names here resolve to classes of this package, not the
     * like-named ones of the settingsdefinition package, because only XmlReaderVersion is
     * imported.
     */
    void manageNode(XMLRegion xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLRegion xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * XMLDefaultValues and XMLDefaultValue, like XMLCustomValues and XMLCustomValue, are separate
     * classes with separate overloads; which one is called depends on the type of the object the
     * reader holds.
     */
    void manageNode(XMLDefaultValues xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDefaultValues xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLColors xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLColors xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLSettings xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLSettings xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLGraphic xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLGraphic xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDefaultValue xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDefaultValue xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLCustomValue xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLCustomValue xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLCustomValues xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLCustomValues xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLProperty xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLProperty xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * Adding a pair for a new element class stops every implementing class from compiling until it
     * provides both methods, since none of the methods here has a default body.
     */
    void manageNode(XMLGlobalValue xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLGlobalValue xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);
}
