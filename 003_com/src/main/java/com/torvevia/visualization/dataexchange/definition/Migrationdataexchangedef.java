/*
 * Gives the XML reader one shared object that receives a callback for each XML node and attribute
 * of each generated dataexchange delegate type, together with the reader version being read. Every
 * method here has an empty body, so a call changes neither the delegate nor anything else and
 * returns at once. Callers get the object through instance() rather than a constructor. Because
 * nothing is stored between calls, callbacks may come in any order and any number of times.
 */
package com.torvevia.visualization.dataexchange.definition;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.generated.IMigrationdataexchangedef;
import com.torvevia.visualization.dataexchange.definition.generated.XMLAnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.generated.XMLCalculation;
import com.torvevia.visualization.dataexchange.definition.generated.XMLClientInfoHolder;
import com.torvevia.visualization.dataexchange.definition.generated.XMLColorHighlighter;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDataContainer;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDataContainerRef;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDataDescriptor;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDictionaryDescriptor;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDimensionLabels;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDimensionLabelsRef;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDynamicLabel;
import com.torvevia.visualization.dataexchange.definition.generated.XMLFilterInfo;
import com.torvevia.visualization.dataexchange.definition.generated.XMLGoal;
import com.torvevia.visualization.dataexchange.definition.generated.XMLGraphDataInfo;
import com.torvevia.visualization.dataexchange.definition.generated.XMLGroupingDimension;
import com.torvevia.visualization.dataexchange.definition.generated.XMLMeasureValues;
import com.torvevia.visualization.dataexchange.definition.generated.XMLMeasureValuesGroup;
import com.torvevia.visualization.dataexchange.definition.generated.XMLMeasureValuesRef;
import com.torvevia.visualization.dataexchange.definition.generated.XMLSessionDictionary;
import com.torvevia.visualization.dataexchange.definition.generated.XMLSingularity;
import com.torvevia.visualization.dataexchange.definition.generated.XMLSortInfo;
import com.torvevia.visualization.dataexchange.definition.generated.XMLSubDatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.generated.XMLThreshold;
import com.torvevia.visualization.dataexchange.definition.generated.XMLTransform;

/**
 * Declared final, so the overload set can't be extended by subclassing; any different handling for
 * one delegate type has to be written into that overload here.
 */
public final class Migrationdataexchangedef implements IMigrationdataexchangedef {
  /**
   * Created eagerly when the class is initialised, so the first call to instance() already finds
   * it and nothing needs to be synchronised. The object has no fields, so callers on any thread
   * share no mutable state through it.
   */
  private static Migrationdataexchangedef mig = new Migrationdataexchangedef();

  /**
   * Private, so the static field above holds the only instance this class ever creates.
   */
  private Migrationdataexchangedef() {
  }

  /**
   * Returns the same object on every call; callers may compare it by identity.
   */
  public static Migrationdataexchangedef instance() {
    return mig;
  }

  /**
   * Each delegate type gets a pair of methods: manageNode takes the name of a child node, and
   * manageAttribute takes an attribute name and its value. The reader version is passed to both,
   * so each call knows which version of the stream is being read.
   */
  public void manageNode(XMLDimensionLabelsRef xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String node) {
  }

  /**
   * Since the body never reads its arguments, a null delegate, version, name or value is accepted
   * without an exception.
   */
  public void manageAttribute(XMLDimensionLabelsRef xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  /**
   * Pairs are not always declared node first; declaration order has no effect on which overload
   * runs.
   */
  public void manageAttribute(XMLFilterInfo xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLFilterInfo xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageNode(XMLSessionDictionary xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String node) {
  }

  public void manageAttribute(XMLSessionDictionary xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  /**
   * Java picks the overload from the compile-time type of the first argument. If one delegate type
   * extends another, the most specific overload that matches is chosen.
   */
  public void manageNode(XMLMeasureValuesRef xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLMeasureValuesRef xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLDatasetDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String node) {
  }

  public void manageAttribute(XMLDatasetDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  /**
   * When this is called for a sub dataset delegate, the delegate stays as parsed, including its
   * dependent container id and formula.
   */
  public void manageNode(XMLSubDatasetDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String node) {
  }

  public void manageAttribute(XMLSubDatasetDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLColorHighlighter xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String node) {
  }

  public void manageAttribute(XMLColorHighlighter xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLDataDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLDataDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLGraphDataInfo xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLGraphDataInfo xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  /**
   * Reference delegates such as this one have their own overloads, separate from the types they
   * refer to, so a callback for a reference never runs code meant for the referenced type.
   */
  public void manageNode(XMLDataContainerRef xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLDataContainerRef xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLDictionaryDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String node) {
  }

  public void manageAttribute(XMLDictionaryDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLDynamicLabel xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLDynamicLabel xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLClientInfoHolder xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLClientInfoHolder xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLSingularity xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLSingularity xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLSortInfo xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLSortInfo xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLTransform xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLTransform xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  /**
   * Any attribute value passes through unchanged; this overload does no parsing or conversion.
   */
  public void manageNode(XMLCalculation xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLCalculation xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLGoal xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLGoal xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLDimensionLabels xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String node) {
  }

  public void manageAttribute(XMLDimensionLabels xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLGroupingDimension xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String node) {
  }

  public void manageAttribute(XMLGroupingDimension xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLThreshold xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLThreshold xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLAnalysisAxis xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLAnalysisAxis xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  /**
   * The delegate has already been built by the time this runs, and returning without changes
   * leaves its fields as they were read.
   */
  public void manageNode(XMLMeasureValues xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLMeasureValues xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  public void manageNode(XMLDataContainer xmlDelegate, XmlReaderVersion xmlReaderVersion, String node) {
  }

  public void manageAttribute(XMLDataContainer xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String attribute, String value) {
  }

  /**
   * The last pair is declared attribute first; together with its node method it covers measure
   * value groups in the same way as the other types.
   */
  public void manageAttribute(XMLMeasureValuesGroup xmlDelegate,
      XmlReaderVersion xmlReaderVersion, String attribute, String value) {
  }

  public void manageNode(XMLMeasureValuesGroup xmlDelegate, XmlReaderVersion xmlReaderVersion,
      String node) {
  }

}
