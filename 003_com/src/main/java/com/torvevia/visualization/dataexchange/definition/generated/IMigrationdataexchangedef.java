/*
 * Declares a manageNode and a manageAttribute hook for each of 25 binding types of data definition
 * documents, 50 methods in all. While filling a binding object, the reader passes it to the hook
 * as xmlDelegate, together with the reader version and the name it met (plus the text, for
 * attributes). Java picks the overload from the static type of the delegate at the call site, so
 * the delegate's declared type decides which hook runs.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;

/**
 * The migration hooks that the generated xml readers call while reading: manageNode for each
 * event name met inside an element, manageAttribute for each attribute. Migrationdataexchangedef implements them.
 */
public interface IMigrationdataexchangedef
{
    /**
     * The delegate is the binding object whose element is being read; every hook returns void, so
     * any effect has to be made on that object.
     */
    void manageNode(XMLDimensionLabelsRef xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    /**
     * The attribute text arrives as a raw String; any conversion to the type of a binding field is
     * left to the implementation.
     */
    void manageAttribute(XMLDimensionLabelsRef xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * Some pairs list the attribute hook before the node hook; declaration order has no effect on
     * which hook runs.
     */
    void manageAttribute(XMLFilterInfo xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLFilterInfo xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    /**
     * Every hook gets the same XmlReaderVersion type, so an implementation can compare versions
     * the same way across all 25 binding types.
     */
    void manageNode(XMLSessionDictionary xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLSessionDictionary xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * XMLMeasureValuesRef and XMLMeasureValues have separate overloads, as do the DimensionLabels
     * and DataContainer pairs. A hook written for the reference type does not run for the full
     * type, and the reverse.
     */
    void manageNode(XMLMeasureValuesRef xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLMeasureValuesRef xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDatasetDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDatasetDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLSubDatasetDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLSubDatasetDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLColorHighlighter xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLColorHighlighter xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDataDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLGraphDataInfo xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLGraphDataInfo xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * This XMLDataContainerRef is the class of this package; the feed package has a class with the
     * same simple name, and its hooks are declared in IMigrationDataFeeds.
     */
    void manageNode(XMLDataContainerRef xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataContainerRef xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDictionaryDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDictionaryDescriptor xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDynamicLabel xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDynamicLabel xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLClientInfoHolder xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLClientInfoHolder xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLSingularity xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLSingularity xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLSortInfo xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLSortInfo xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLTransform xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLTransform xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLCalculation xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLCalculation xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLGoal xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLGoal xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDimensionLabels xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDimensionLabels xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLGroupingDimension xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLGroupingDimension xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLThreshold xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLThreshold xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLAnalysisAxis xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLAnalysisAxis xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLMeasureValues xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLMeasureValues xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDataContainer xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataContainer xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * Adding a binding type means adding its pair here, and every class implementing this
     * interface must then define both methods unless it is abstract.
     */
    void manageAttribute(XMLMeasureValuesGroup xmlDelegate, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLMeasureValuesGroup xmlDelegate, XmlReaderVersion xmlReaderVersion, String node);
}
