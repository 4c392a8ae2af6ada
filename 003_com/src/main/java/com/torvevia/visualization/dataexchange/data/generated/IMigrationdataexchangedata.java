/*
 * Declares twenty pairs of migration hooks, one pair for each generated binding type of the data
 * exchange xml. Each hook receives the binding object being filled and the XmlReaderVersion, whose
 * current and serialized versions an implementation can compare to decide whether anything needs
 * migrating. The overloads differ only in the type of their first argument, so Java picks the hook
 * at compile time from the declared type of the binding at the call site.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;

/**
 * The migration hooks that the generated xml readers call while reading: manageNode for each
 * event name met inside an element, manageAttribute for each attribute. Migrationdataexchangedata implements them.
 */
public interface IMigrationdataexchangedata
{
    /**
     * Returns nothing, so a hook that handles the node has to store its result in xg itself.
     */
    void manageNode(XMLDimensionLabelsAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    /**
     * Both attribute and value arrive as text; converting value to the type of the binding's field
     * is left to the implementation.
     */
    void manageAttribute(XMLDimensionLabelsAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLGroupingDimensionAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLGroupingDimensionAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLCalculationAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLCalculationAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * XMLData is the binding written by Data.getXMLDelegate, in which the values are held as a
     * JSON array.
     */
    void manageNode(XMLData xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLData xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDataAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDatasetAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDatasetAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLMeasureValuesGroupAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLMeasureValuesGroupAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDataWindow xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataWindow xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLSubDatasetAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLSubDatasetAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDataContainerIndex xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataContainerIndex xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * This binding holds the fields that DataContainerAdapter.fromXMLDelegate reads, such as
     * m_a_dataContainerId and m_a_title, so a hook that fills them changes what that method sees.
     */
    void manageNode(XMLDataContainerAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataContainerAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLGraphDataInfoAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLGraphDataInfoAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDataRangeList xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataRangeList xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDataRange xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDataRange xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLAnalysisAxisAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLAnalysisAxisAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDictionaryAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLDictionaryAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    /**
     * The client information binding is nested in a data container binding as m_clientInfoAdapter
     * but has its own pair of hooks.
     */
    void manageNode(XMLClientInfoAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLClientInfoAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLWindowManager xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLWindowManager xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLMeasureValuesAdapter xg, XmlReaderVersion xmlReaderVersion, String node);

    void manageAttribute(XMLMeasureValuesAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);

    void manageNode(XMLDataIndex xg, XmlReaderVersion xmlReaderVersion, String node);

    /**
     * Every method here is abstract, so adding a binding type means adding a pair here and in
     * every implementation.
     */
    void manageAttribute(XMLDataIndex xg, XmlReaderVersion xmlReaderVersion, String attribute, String value);
}
