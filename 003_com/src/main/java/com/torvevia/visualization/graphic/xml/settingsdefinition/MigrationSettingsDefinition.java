/*
 * Supplies one shared object whose methods act as hooks for each element type: a manageNode
 * overload taking the element, the reader wrapper and the current event's name, and a
 * manageAttribute overload taking the element, the reader wrapper, an attribute name and its
 * value. XMLBool.unmarshall calls manageNode for each reader event it handles, and its
 * processAttribute calls manageAttribute for each attribute of the start tag, in both cases before
 * XMLBool acts on that event or attribute. Every method body here is empty, so each call returns
 * without touching the element or the reader and parsing is unaffected. Callers reach the object
 * only through instance().
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.IMigrationSettingsDefinition;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLBool;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLCallback;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLColor;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLColorZones;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDefaultValue;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDefaultValues;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDesignViewLayout;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDesignViewPosition;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDisableValues;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDoubleRange;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDynamicNode;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLFeedRestriction;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLFont;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLGraphic;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLIntRange;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLMultiState;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLProperty;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLPropertyRef;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLPropertyTemplate;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLPublicGraphic;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegionRef;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegionTemplate;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLStateItem;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLText;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLVisualizationLibraries;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLVisualizationLibrary;

/**
 * Final with a private constructor, so the object built at class load is the one every caller
 * shares; any state added here would be shared by every parse that passes through these hooks,
 * nested elements included.
 */
public final class MigrationSettingsDefinition implements IMigrationSettingsDefinition {

   /**
    * Created during class initialisation, so instance() never returns null and needs no locking to
    * publish it.
    */
   private static MigrationSettingsDefinition mig = new MigrationSettingsDefinition();

   private MigrationSettingsDefinition() {
   }

   /**
    * Returns the same object on each call; XMLBool looks it up again for every event and every
    * attribute instead of keeping a reference.
    */
   public static MigrationSettingsDefinition instance() {
      return mig;
   }

   /**
    * Overloads are picked at compile time from the static type of the first argument, so XMLBool
    * passing this reaches its own overload, never the XMLProperty one, even though XMLBool extends
    * XMLProperty; a hook for a type belongs in that type's own overload.
    */
   public void manageNode(XMLDefaultValues xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   /**
    * attribute arrives as prefix:name when the reader reports a prefix, such as xsi:type, and as
    * the bare name otherwise, and value is the raw attribute text. In XMLBool the recognised
    * attributes are assigned from the reader right after this call, so a hook that set one of
    * those fields would be overwritten.
    */
   public void manageAttribute(XMLDefaultValues xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLRegionTemplate xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLRegionTemplate xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLColor xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLColor xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLDesignViewPosition xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLDesignViewPosition xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLDefaultValue xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLDefaultValue xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   /**
    * XMLBool calls this for every event inside its element except its closing Bool or Property tag
    * and END_DOCUMENT, text and whitespace included, for which node may be null. For a child
    * Property start tag the hook runs before the child is built, so it sees the tag but none of
    * the child's content.
    */
   public void manageNode(XMLBool xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   /**
    * Called for each attribute on the Bool start tag, recognised or not, before the reader moves
    * off that tag; a hook that advanced the reader here would make the caller read the remaining
    * attributes from a different position.
    */
   public void manageAttribute(XMLBool xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLPropertyRef xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLPropertyRef xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLText xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLText xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLPublicGraphic xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLPublicGraphic xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLVisualizationLibraries xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLVisualizationLibraries xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLFont xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLFont xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLMultiState xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLMultiState xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLFeedRestriction xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLFeedRestriction xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLDesignViewLayout xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLDesignViewLayout xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLStateItem xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLStateItem xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   /**
    * XMLBool never reaches this overload, because its calls pass this with the static type
    * XMLBool; only a call whose argument is typed as XMLProperty lands here.
    */
   public void manageNode(XMLProperty xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLProperty xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLRegion xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLRegion xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLGraphic xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLGraphic xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLVisualizationLibrary xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLVisualizationLibrary xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLDoubleRange xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLDoubleRange xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLIntRange xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLIntRange xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLRegionRef xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLRegionRef xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLDisableValues xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLDisableValues xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLPropertyTemplate xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLPropertyTemplate xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   /**
    * The XMLDynamicNode, XMLColorZones and XMLCallback pairs declare manageAttribute before
    * manageNode; declaration order has no effect on which overload a call selects.
    */
   public void manageAttribute(XMLDynamicNode xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLDynamicNode xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLColorZones xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLColorZones xml, XmlReaderVersion xmlReaderVersion, String node) {
   }

   public void manageAttribute(XMLCallback xml, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
   }

   public void manageNode(XMLCallback xml, XmlReaderVersion xmlReaderVersion, String node) {
   }


}
