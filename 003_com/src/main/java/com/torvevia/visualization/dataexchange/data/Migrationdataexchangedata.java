/*
 * Receives callbacks from the generated XML adapters while they unmarshall, through one shared
 * instance. As written, every hook returns without acting, so reading proceeds exactly as each
 * adapter's own parsing dictates. An adapter's processAttribute passes each attribute of its start
 * event to manageAttribute as a composed name and a value. Adapters that read child elements then
 * pass the name of each following reader event to manageNode before dispatching on it. Overloads
 * are chosen by the adapter's static type, so each adapter class reaches its own pair of hooks and
 * receives itself, partly filled at that moment, as xg.
 */
package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.generated.IMigrationdataexchangedata;
import com.torvevia.visualization.dataexchange.data.generated.XMLAnalysisAxisAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLCalculationAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLClientInfoAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLData;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataContainerAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataContainerIndex;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataIndex;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataRange;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataRangeList;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataWindow;
import com.torvevia.visualization.dataexchange.data.generated.XMLDatasetAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLDictionaryAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLDimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLGraphDataInfoAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLGroupingDimensionAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLMeasureValuesAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLMeasureValuesGroupAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLSubDatasetAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLWindowManager;

/**
 * Migration class that permits the transformation in memory of old bo data to the new model
 * To implement it fill all the manageNode and manageAttribute methods.
 * In manageNode define which are the new xml nodes that we want to add. In manageAttribute define what we want to do with them.
 */
public final class Migrationdataexchangedata implements IMigrationdataexchangedata
{
    /**
     * Built eagerly during class initialization, so instance() needs no locking and every caller
     * shares this object; the class has no other fields, so the shared instance carries no state
     * from one document to the next.
     */
    private static Migrationdataexchangedata mig = new Migrationdataexchangedata();

    /**
     * Private, which leaves instance() as the only way to reach the hooks.
     */
    private Migrationdataexchangedata()
    {

    }

    /**
     * The adapters call this for every node and attribute instead of keeping a reference, which
     * costs only a static field read.
     */
    public static Migrationdataexchangedata instance()
    {
        return mig;
    }

    public void manageNode(XMLDimensionLabelsAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLDimensionLabelsAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLGroupingDimensionAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLGroupingDimensionAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    /**
     * XMLCalculationAdapter calls this for each event after its start, before checking for
     * clientInfoAdapter or values, so node can be null for events the reader gives no name; a body
     * added here should compare with "name".equals(node).
     */
    public void manageNode(XMLCalculationAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    /**
     * XMLCalculationAdapter reports its attributes here but stores none of them itself, so this
     * hook is the only code that sees them.
     */
    public void manageAttribute(XMLCalculationAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLData xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLData xg, XmlReaderVersion xmlReaderVersion, String attribute, String value)
    {

    }

    public void manageNode(XMLDataAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLDataAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value)
    {

    }

    public void manageNode(XMLDatasetAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLDatasetAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute, String value)
    {

    }

    public void manageNode(XMLMeasureValuesGroupAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLMeasureValuesGroupAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLDataWindow xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLDataWindow xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLSubDatasetAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLSubDatasetAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLDataContainerIndex xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLDataContainerIndex xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLDataContainerAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLDataContainerAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLGraphDataInfoAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLGraphDataInfoAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLDataRangeList xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLDataRangeList xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLDataRange xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLDataRange xg, XmlReaderVersion xmlReaderVersion, String attribute, String value)
    {

    }

    /**
     * xmlReaderVersion is the reader the axis adapter resumes from once this returns; if a hook
     * advanced it, the adapter would still dispatch on the old node name while the child it
     * creates reads from the new position.
     */
    public void manageNode(XMLAnalysisAxisAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    /**
     * Attribute names arrive as prefix:name when the reader reports a prefix, otherwise as the
     * bare name, and the value is passed straight from getAttributeValue.
     */
    public void manageAttribute(XMLAnalysisAxisAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLDictionaryAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLDictionaryAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    /**
     * XMLClientInfoAdapter never calls manageNode, because its loop skips events without looking
     * at them, so for that adapter only manageAttribute below is reached.
     */
    public void manageNode(XMLClientInfoAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    /**
     * Called before XMLClientInfoAdapter stores schemaLocation or formulaResult, so xg still holds
     * the earlier value, null on a newly created adapter, when this runs.
     */
    public void manageAttribute(XMLClientInfoAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLWindowManager xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLWindowManager xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLMeasureValuesAdapter xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLMeasureValuesAdapter xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }

    public void manageNode(XMLDataIndex xg, XmlReaderVersion xmlReaderVersion, String node)
    {

    }

    public void manageAttribute(XMLDataIndex xg, XmlReaderVersion xmlReaderVersion, String attribute,
            String value)
    {

    }


}
