/*
 * Holds one-, two- or three-level arrays of doubles as a Data object, tracking the cardinality and
 * the length of each level. Values arrive through setValues, which the array and Collection
 * constructors call, or through the XML constructor, which decodes either JSON array text or
 * Base64 bytes of a serialized array. valuesCount_ records level lengths taken from the first
 * element at each level, and getValuesCount reads them back. getXMLDelegate and toJSONString
 * always write JSON, which the XML constructor's JSON branch can read again. Properties are not
 * supported: setProperties always throws.
 */
package com.torvevia.visualization.dataexchange.data.impl;

import com.torvevia.visualization.common.exceptions.SerializationException;
import com.torvevia.visualization.common.internal.Base64Coder;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.Data;
import com.torvevia.visualization.dataexchange.data.InvalidDataTypeException;
import com.torvevia.visualization.dataexchange.data.generated.XMLData;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Internal implementation of Data for Double values
 */
public class DoubleValueData implements Data
{
    //Public Value, Null value for DoubleValuesData is represented by this constant
    public final static double NoValue = 1.7E308;

    /**
     * The stored array: double[] for cardinality 1, double[][] for 2, double[][][] for 3. When set
     * from an array, it is the caller's array itself, not a copy.
     */
    private Object values_;

    /**
     * Chosen by setValues, or taken from the XML attribute, where -1 becomes 1.
     */
    private int cardinality_;

    /**
     * Lengths per level, with index 0 for the outer level; getValuesCount(n) returns entry n-1,
     * and unused levels stay 0. The XML constructor and the three-level branch of setValues fill
     * this initial array in place, while the other branches replace it.
     */
    private int[] valuesCount_ = new int[3];

    /**
     * DoubleValueData constructor
     * @param values Single cardinality double values array
     */
    public DoubleValueData(double[] values)
    {
        // Passes DOUBLE and cardinality 1 so setValues takes its double[] branch.
        setValues(values, DataType.DOUBLE, 1);
    }

    /**
     * DoubleValueData constructor
     * @param values Two Cardinality values array
     */
    public DoubleValueData(double[][] values)
    {
        // The width is read from values[0], so an empty outer array makes setValues throw
        // ArrayIndexOutOfBoundsException.
        setValues(values, DataType.DOUBLE, 2);
    }

    /**
     * DoubleValueData constructor
     * @param values Three Cardinality values array
     */
    public DoubleValueData(double[][][] values)
    {
        // The second and third lengths come from values[0] and values[0][0], so every row is taken
        // to be as long as the first.
        setValues(values, DataType.DOUBLE, 3);
    }

    /**
     * DoubleValueData constructor
     * @param values Array values in Java collection format
     * @param cardinality cardinality for the data
     */
    public DoubleValueData(Collection values, int cardinality)
    {
        // Only cardinality 1 (Double elements) and 2 (a Collection of Collections of Double) are
        // accepted; any other cardinality, including 3, ends in InvalidDataTypeException.
        setValues(values, DataType.DOUBLE, cardinality);
    }

    /**
     * DoubleValuesData constructor.
     * @param xmlValues XMLData data, either Base64 serialized or a JSON array
     */
    public DoubleValueData(XMLData xmlValues, SerializationHelper sh)
    {
        // A cardinality of -1 in the XML is read as 1.
        cardinality_ = xmlValues.m_a_cardinality == -1 ? 1 : xmlValues.m_a_cardinality;

        try
        {
            // A leading '[' selects the JSON branch; any other first character means Base64 text
            // of a Java-serialized array. An empty encoded string makes charAt throw
            // StringIndexOutOfBoundsException, which neither catch clause handles.
            if (xmlValues.m_encodedvalues.charAt(0) != '[')
            {
                // Level lengths follow the decoded object's own shape, read from its first element
                // at each level, while cardinality_ still comes from the XML attribute.
                values_ = readDoubleArray(Base64Coder.decode(xmlValues.m_encodedvalues));
                if (values_ instanceof double[])
                {
                    valuesCount_[0] = ((double[]) values_).length;
                }
                else
                if (values_ instanceof double[][])
                {
                    valuesCount_[0] = ((double[][]) values_).length;
                    valuesCount_[1] = ((double[][]) values_)[0].length;
                }
                else
                if (values_ instanceof double[][][])
                {
                    valuesCount_[0] = ((double[][][]) values_).length;
                    valuesCount_[1] = ((double[][][]) values_)[0].length;
                    valuesCount_[2] = ((double[][][]) values_)[0][0].length;
                }
            }
            else
            {
                // startArray keeps the root for reading values, while jsonArray descends through
                // first elements to measure each level.
                JSONArray startArray = new JSONArray(xmlValues.m_encodedvalues);
                JSONArray jsonArray = startArray;

                int valCountIndex = 0;
                int dim = 0;

                // Records one length per level until the first element is not an array. Example:
                // "[[1,2,3],[4,5,6]]" records 2, then 3, then stops at the number 1, leaving the
                // third count 0.
                while (dim <= 3)
                {
                    dim++;
                    valuesCount_[valCountIndex++] = jsonArray.length();

                    // An empty JSON array ends the walk, leaving the remaining counts at 0.
                    if (jsonArray.length() > 0 && jsonArray.get(0) instanceof JSONArray)
                    {
                        jsonArray = (JSONArray) jsonArray.get(0);
                    }
                    else
                        break;
                }

                // Allocation follows cardinality_, not the depth measured above, and every row is
                // read with the first row's length. A shorter row makes getDouble throw
                // JSONException, while extra entries in a longer row are ignored.
                if (cardinality_ == 1)
                {
                    values_ = new double[valuesCount_[0]];
                    for (int i = 0; i < valuesCount_[0]; i++)
                    {
                        ((double[]) values_)[i] = startArray.getDouble(i);
                    }
                }
                else
                if (cardinality_ == 2)
                {
                    values_ = new double[valuesCount_[0]][valuesCount_[1]];
                    for (int i = 0; i < valuesCount_[0]; i++)
                    {
                        for (int j = 0; j < valuesCount_[1]; j++)
                        {
                            ((double[][]) values_)[i][j] = startArray.getJSONArray(i).getDouble(j);
                        }
                    }
                }
                else
                {
                    // Any cardinality other than 1 or 2 lands here and is read as three levels.
                    values_ = new double[valuesCount_[0]][valuesCount_[1]][valuesCount_[2]];
                    for (int i = 0; i < valuesCount_[0]; i++)
                    {
                        for (int j = 0; j < valuesCount_[1]; j++)
                        {
                            for (int k = 0; k < valuesCount_[2]; k++)
                            {
                                ((double[][][]) values_)[i][j][k] = startArray.getJSONArray(i).getJSONArray(j).getDouble(k);
                            }
                        }
                    }
                }
            }
        }
        catch(JSONException e)
        {
            // Malformed JSON, a non-numeric element or a short row all surface as this
            // deserialization error.
            throw new SerializationException("VIZ_00002_ERR_DESERIALIZATION_ERROR", e);
        }
        catch(IOException e)
        {
            // Stream failures, including a class rejected by readDoubleArray, surface as the same
            // deserialization error.
            throw new SerializationException("VIZ_00002_ERR_DESERIALIZATION_ERROR", e);
        }
    }

    /**
     * Deserializes one object from the bytes. resolveClass lets through only the JVM names of
     * double[], double[][] and double[][][]; any other class in the stream fails with
     * InvalidClassException before super.resolveClass loads it. ClassNotFoundException is turned
     * into an IOException so the caller handles one exception type. The stream is closed whether
     * reading succeeds or fails.
     */
    private static Object readDoubleArray(byte[] bytes) throws IOException
    {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))
        {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                String name = desc.getName();
                if (!"[D".equals(name) && !"[[D".equals(name) && !"[[[D".equals(name))
                {
                    throw new InvalidClassException(name, "Unexpected serialized class");
                }
                return super.resolveClass(desc);
            }
        };
        try
        {
            return in.readObject();
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException(e.getMessage());
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Returns the stored array itself. Element changes a caller makes are therefore seen by this
     * object and by any MeasureValuesGridImpl built from it.
     */
    public Object getValues()
    {
        return values_;
    }

    /**
     * Method to set the actual data
     * The values Object set with this method should have a cardinality equal to the "cardinality" param
     * This also means the value array sizes must fit the cardinality
     *
     * @see DataType
     *
     * @param values An array of Double values
     * @param aType Data type. Should always be equal to DataType.DOUBLE
     * @param iCardinality cardinality for the data 1, 2 or 3 are allowed
     *
     * @throws InvalidDataTypeException
     */
    public void setValues(Object values, DataType aType, int iCardinality) throws InvalidDataTypeException
    {
        // A branch is taken only when the runtime type, iCardinality and aType all agree; for
        // example, a double[][] with iCardinality 1 matches none and reaches the final throw.
        if (values instanceof double[] && iCardinality == 1 && aType == DataType.DOUBLE)
        {
            cardinality_ = 1;
            valuesCount_ = new int[3];
            valuesCount_[0] = ((double[]) values).length;
            values_ = values;
        }
        else
        if (values instanceof double[][] && iCardinality == 2 && aType == DataType.DOUBLE)
        {
            cardinality_ = 2;
            valuesCount_ = new int[3];
            valuesCount_[0] = ((double[][]) values).length;
            // The width comes from the first row, so an empty outer array throws
            // ArrayIndexOutOfBoundsException here.
            valuesCount_[1] = ((double[][]) values)[0].length;
            values_ = values;
        }
        else
        if (values instanceof double[][][] && iCardinality == 3 && aType == DataType.DOUBLE)
        {
            cardinality_ = 3;
            // This branch writes into the existing count array instead of allocating a new one,
            // and all three entries are overwritten.
            valuesCount_[0] = ((double[][][]) values).length;
            valuesCount_[1] = ((double[][][]) values)[0].length;
            valuesCount_[2] = ((double[][][]) values)[0][0].length;
            values_ = values;
        }
        else
        if (values instanceof Collection && iCardinality == 1 && aType == DataType.DOUBLE)
        {
            cardinality_ = 1;
            // Sized from size(), while the loop fills one slot per iterator element.
            double[] dvalues = new double[((Collection) values).size()];
            int i = 0;
            Iterator iter = ((Collection) values).iterator();
            while (iter.hasNext())
            {
                try
                {
                    // A null element causes the NullPointerException mapped below. An element that
                    // is not a Double throws ClassCastException, which is not caught here.
                    dvalues[i++] = ((Double) iter.next()).doubleValue();
                }
                catch (NullPointerException ex)
                {
                    throw new InvalidDataTypeException("VIZ_00149_ERR_DOUBLEVALUEDATA_NOT_SUPPORTED");
                }
            }
            valuesCount_ = new int[3];
            valuesCount_[0] = i;
            values_ = dvalues;
        }
        else
        if (values instanceof Collection && iCardinality == 2 && aType == DataType.DOUBLE)
        {
            cardinality_ = 2;
            // Stays null until the first row is seen, so an empty outer collection stores null as
            // the values.
            double[][] dvalues = (double[][]) null;
            int i = 0, j = 0;
            Iterator rowIterator = ((Collection) values).iterator();
            while (rowIterator.hasNext())
            {
                // Each row must itself be a Collection, or this cast throws ClassCastException.
                Collection column = (Collection) rowIterator.next();
                if (i == 0)
                {
                    // The first row's size fixes the width of every row. With a first row of 3, a
                    // later row of 4 throws at its fourth element, while a later row of 2 leaves
                    // its last slot at 0.0.
                    dvalues = new double[((Collection) values).size()][column.size()];
                }

                j = 0;
                for (Iterator columnIterator = column.iterator(); columnIterator.hasNext();)
                {
                    if (j >= dvalues[i].length)
                    {
                        throw new InvalidDataTypeException("VIZ_00150_ERR_NOT_SAME_COLUMN_LENGHT", new Object[]{new Integer(dvalues[i].length)});
                    }

                    try
                    {
                        dvalues[i][j++] = ((Double) columnIterator.next()).doubleValue();
                    }
                    catch (NullPointerException ex)
                    {
                        throw new InvalidDataTypeException("VIZ_00149_ERR_DOUBLEVALUEDATA_NOT_SUPPORTED");
                    }
                }
                i++;
            }
            valuesCount_ = new int[3];
            valuesCount_[0] = i;
            // The second count is the row width fixed by the first row. With an empty collection,
            // dvalues stays null and both counts are 0.
            valuesCount_[1] = i == 0 ? 0 : dvalues[0].length;
            values_ = dvalues;
        }
        else
        {
            // Also reached for a Collection with cardinality 3 and for a null values argument.
            throw new InvalidDataTypeException("VIZ_00149_ERR_DOUBLEVALUEDATA_NOT_SUPPORTED");
        }
    }

    /**
     * Gets Number of data values for a given dimension (index starts from 1)
     *
     * @param iCardinality cardinality. Must be between 1 and 3
     * @return int number of values;
     */
    public int getValuesCount(int iCardinality)
    {
        // Example: getValuesCount(2) on a 4x5 array returns valuesCount_[1], which is 5; an
        // argument of 0 or 4 throws.
        if (iCardinality <= 3 && iCardinality >= 1)
        {
            return valuesCount_[iCardinality - 1];
        }
        else
        {
            throw new InvalidDataTypeException("VIZ_00022_ERR_IMPROPER_CARDINALITY");
        }
    }

    public DataType getType()
    {
        return DataType.DOUBLE;
    }

    public int getCardinality()
    {
        return cardinality_;
    }

    /**
     * Always encodes as JSON, never Base64, and records the current cardinality so the XML
     * constructor can rebuild the same shape.
     */
    public Object getXMLDelegate()
    {
        XMLData data = new XMLData();
        data.m_a_cardinality = cardinality_;
        data.m_dataType = new XMLDataType(1); // DOUBLE;
        data.m_dataStructure = Helper.toXML(DataStructure.SIMPLE);
        try
        {
            data.m_encodedvalues = toJSONString();
        }
        catch (JSONException e)
        {
            throw new SerializationException("VIZ_00003_ERR_SERIALIZATION_ERROR", e);
        }
        return data;
    }

    public DataStructure getStructure()
    {
        return DataStructure.SIMPLE;
    }

    /**
     * False, which matches getProperties returning null and setProperties always throwing.
     */
    public boolean supportProperties()
    {
        return false;
    }

    /**
     * Method to access the optional Properties array.
     * Not implemented
     */
    public Object getProperties()
    {
        return null;
    }

    /**
     * Method to set the data Properties
     * Note: Different Data objects expect to receive different Property objects
     *
     * @param properties The new Properties. The expected type is not checked at compile time
     *
     * @throws InvalidDataTypeException
     */
    public void setProperties(Object properties)
    {
        throw new InvalidDataTypeException("VIZ_00021_ERR_DOUBLEVALUEDATA_DOES");
    }

    /**
     * org.json turns the nested Java arrays into JSON arrays with the same nesting, which the JSON
     * branch of the XML constructor reads back.
     */
    public String toJSONString() throws JSONException
    {
        return new JSONArray(values_).toString();
    }
}
