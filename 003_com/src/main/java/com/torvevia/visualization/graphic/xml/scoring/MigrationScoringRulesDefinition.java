/*
 * Gives the scoring-rule reader classes one shared hook object. Their processAttribute and
 * unmarshall methods pass every attribute name and value, and every event name, to the matching
 * manageAttribute or manageNode overload before doing their own handling. The overloads differ
 * only by target type, with one pair for each reader class. Their bodies leave the target and the
 * reader untouched, so what gets stored is decided entirely by the calling classes.
 */
package com.torvevia.visualization.graphic.xml.scoring;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.scoring.generated.IMigrationScoringRulesDefinition;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLCategoryScoringRule;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLCategoryScoringRules;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLFeedScoringRule;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLFeedSpecification;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLScoringRules;

public final class MigrationScoringRulesDefinition implements IMigrationScoringRulesDefinition {

    /**
     * Private, so the static field below holds the only instance.
     */
    private MigrationScoringRulesDefinition() {
    }

    /**
     * Created once when the class loads, and shared by every reader class through instance().
     */
    private static MigrationScoringRulesDefinition mig = new MigrationScoringRulesDefinition();

    public static MigrationScoringRulesDefinition instance() {
        return mig;
    }

    public void manageNode(XMLCategoryScoringRule target, XmlReaderVersion xmlReaderVersion, String node) {
    }

    /**
     * Receives the attribute name already joined as prefix:name when a prefix is present, together
     * with its raw value.
     */
    public void manageAttribute(XMLCategoryScoringRule target, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
    }

    public void manageNode(XMLScoringRules target, XmlReaderVersion xmlReaderVersion, String node) {
    }

    public void manageAttribute(XMLScoringRules target, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
    }

    public void manageNode(XMLFeedScoringRule target, XmlReaderVersion xmlReaderVersion, String node) {
    }

    public void manageAttribute(XMLFeedScoringRule target, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
    }

    public void manageNode(XMLCategoryScoringRules target, XmlReaderVersion xmlReaderVersion, String node) {
    }

    public void manageAttribute(XMLCategoryScoringRules target, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
    }

    public void manageNode(XMLFeedSpecification target, XmlReaderVersion xmlReaderVersion, String node) {
    }

    public void manageAttribute(XMLFeedSpecification target, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
    }


}
