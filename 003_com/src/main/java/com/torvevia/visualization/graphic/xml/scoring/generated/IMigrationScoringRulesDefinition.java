/*
 * Declares five pairs of hooks, one manageNode and one manageAttribute for each scoring rules
 * element class. The compiler picks the overload from the static type of the first argument, so a
 * caller must hold the element typed as its own class; a reference typed as Object matches none of
 * them and does not compile.
 */
package com.torvevia.visualization.graphic.xml.scoring.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;

/**
 * The migration hooks that the generated xml readers call while reading: manageNode for each
 * event name met inside an element, manageAttribute for each attribute. MigrationScoringRulesDefinition implements them.
 */
public interface IMigrationScoringRulesDefinition
{
    /**
     * Every hook returns void, so a migration step can act only on the target passed in or on the
     * implementation's own state. A null target must be cast to an element class to pick an
     * overload.
     */
    void manageNode(XMLCategoryScoringRule target, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLCategoryScoringRule target, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLScoringRules target, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLScoringRules target, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLFeedScoringRule target, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLFeedScoringRule target, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLCategoryScoringRules target, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLCategoryScoringRules target, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLFeedSpecification target, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLFeedSpecification target, XmlReaderVersion xmlReaderVersion, String attribute, String value);
}
