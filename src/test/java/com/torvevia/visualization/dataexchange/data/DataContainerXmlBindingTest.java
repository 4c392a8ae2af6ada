/*
 * Round-trips data containers through their generated XML delegates. Each adapter is filled,
 * getXMLDelegate returns the XML-side object, and the adapter constructor that takes that object,
 * with null as its second argument, rebuilds the adapter. The tests cover measure values, empty
 * measure values, labels with characters that need escaping, rejection of an unknown value data
 * type, and a DataSamplesManager written to and read back from a byte stream.
 */
package com.torvevia.visualization.dataexchange.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvevia.visualization.common.exceptions.SerializationException;
import com.torvevia.visualization.dataexchange.callbacks.IValuesGrid;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataType;
import com.torvevia.visualization.dataexchange.data.generated.XMLDimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLMeasureValuesAdapter;
import com.torvevia.visualization.dataexchange.data.impl.DoubleValueData;
import com.torvevia.visualization.dataexchange.data.impl.StringLabelData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class DataContainerXmlBindingTest {

    @Test
    void measureValuesSurviveTheXmlBinding() {
        // The ClientInfoAdapter carries a formula string, checked after the round trip through
        // getFormulaResult.
        MeasureValuesAdapter mv = new MeasureValuesAdapter(new ClientInfoAdapter("Sum({Sales})"), "mv7", "Sales");
        // A 2x2 grid that includes a negative value and a fractional value.
        mv.setData(new DoubleValueData(new double[][] { { 1.5, -2 }, { 3, 40.25 } }));

        XMLMeasureValuesAdapter xml = (XMLMeasureValuesAdapter) mv.getXMLDelegate();
        MeasureValuesAdapter back = new MeasureValuesAdapter(xml, null);

        assertEquals("mv7", back.getUid());
        assertEquals("Sales", back.getTitle());
        assertEquals("Sum({Sales})", back.getClientInfoAdapter().getFormulaResult());
        IValuesGrid grid = back.getGridCallback();
        // -2 sits at row 0, column 1 of the source array, so the first two indices follow the
        // array's order.
        assertEquals(-2, grid.valueAt(0, 1, 0));
        assertEquals(40.25, grid.valueAt(1, 1, 0));
    }

    @Test
    void emptyMeasureValuesSurviveTheXmlBinding() {
        MeasureValuesAdapter mv = new MeasureValuesAdapter(new ClientInfoAdapter(), "mv9", "Sales");
        // A zero-length one-dimensional array covers the empty case.
        mv.setData(new DoubleValueData(new double[0]));

        MeasureValuesAdapter back = new MeasureValuesAdapter((XMLMeasureValuesAdapter) mv.getXMLDelegate(), null);

        // The count read back is 0, so an empty array survives the trip without error.
        assertEquals(0, back.getData().getValuesCount(1));
    }

    @Test
    void dimensionLabelsSurviveTheXmlBinding() {
        DimensionLabelsAdapter labels = new DimensionLabelsAdapter(new ClientInfoAdapter(), "dl3", "Region");
        // The second label holds a non-ASCII letter and double quotes, characters that must be
        // escaped in XML.
        labels.setData(new StringLabelData(new String[] { "North", "S\u00fcd \"East\"" }));

        XMLDimensionLabelsAdapter xml = (XMLDimensionLabelsAdapter) labels.getXMLDelegate();
        DimensionLabelsAdapter back = new DimensionLabelsAdapter(xml, null);

        assertEquals("dl3", back.getUid());
        assertArrayEquals(new String[] { "North", "S\u00fcd \"East\"" }, (String[]) back.getData().getValues());
    }

    @Test
    void unknownValueTypeIsRejectedWithItsMessage() {
        MeasureValuesAdapter mv = new MeasureValuesAdapter(new ClientInfoAdapter(), "mv8", "Qty");
        mv.setData(new DoubleValueData(new double[] { 1 }));
        XMLMeasureValuesAdapter xml = (XMLMeasureValuesAdapter) mv.getXMLDelegate();
        // After writing, the delegate's data type is replaced with DATE, so reading it back
        // reaches the unknown-type branch.
        xml.m_values.m_dataType = new XMLDataType(XMLDataType._DATE);

        SerializationException e = assertThrows(SerializationException.class, () -> new MeasureValuesAdapter(xml, null));
        // Only the prefix is checked, because the message goes on to name the type. The full
        // message is passed as the assertion's failure text.
        assertTrue(e.getMessage().startsWith("Unexpected XML deserialization issue (cause:Unknown values datatype:"),
                e.getMessage());
    }

    @Test
    void aSampleSetWhoseUidHoldsAnUnderscoreIsReadBackUnderThatUid() {
        // An empty dataset is enough here, since only the uid is under test.
        DataAdapter sample = new DataAdapter();
        sample.setDataset(new DatasetAdapter());
        DataSamplesManager written = new DataSamplesManager();
        // The underscore in the uid is the case being tested.
        written.put("sales_2024", sample);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        written.write(out);

        DataSamplesManager read = new DataSamplesManager();
        read.read(new ByteArrayInputStream(out.toByteArray()));

        // Exactly one uid is expected, with its underscore intact.
        assertArrayEquals(new String[] { "sales_2024" }, read.getSamplesUids());
    }
}
