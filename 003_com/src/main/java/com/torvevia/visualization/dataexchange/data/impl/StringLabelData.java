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
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Internal implementation of Data for String values
 */
public class StringLabelData implements Data
{
    /** Single cardinality array of values */
    private String[] values_;
    /**
     * Properties are optional and may be null. Their length is not checked against values_.
     */
    private Properties[] properties_;

    /**
     * StringLabelData constructor
     * @param values a single cardinality String array
     */
    public StringLabelData(String[] values)
    {
        setValues(values, DataType.STRING, 1);
    }

    /**
     * StringLabelData constructor
     * @param values a single cardinality String array
     * @param properties an array of Properties
     */
    public StringLabelData(String[] values, Properties[] properties) throws InvalidDataTypeException
    {
        setValues(values, DataType.STRING, 1);
        setProperties(properties);
    }

    /**
     * StringLabelData constructor.
     * @param xmlValues XMLData data, either Base64 serialized or a JSON array
     */
    public StringLabelData(XMLData xmlValues, SerializationHelper sh)
    {
        try
        {
            // Text that does not start with '[' is taken as Base64 Java serialization. An empty
            // string throws StringIndexOutOfBoundsException, which is not caught.
            if (xmlValues.m_encodedvalues.charAt(0) != '[')
            {
                // The class filter also allows a bare String through, and this cast would then
                // fail with ClassCastException.
                values_ = (String[]) readStringArray(Base64Coder.decode(xmlValues.m_encodedvalues));
            }
            else
            {
                JSONArray startArray = new JSONArray(xmlValues.m_encodedvalues);

                values_ = new String[startArray.length()];

                // getString throws JSONException when an element is not a string, and that becomes
                // a SerializationException.
                for (int i = 0; i < values_.length; i++)
                        values_[i] = startArray.getString(i);
            }
        }
        catch (IOException e)
        {
            throw new SerializationException("VIZ_00002_ERR_DESERIALIZATION_ERROR", e);
        }
        catch (JSONException e)
        {
            throw new SerializationException("VIZ_00002_ERR_DESERIALIZATION_ERROR", e);
        }
    }

    private static Object readStringArray(byte[] bytes) throws IOException
    {
        // Only String and String[] classes may be resolved, which limits which objects the stream
        // can create.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))
        {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                String name = desc.getName();
                if (!"[Ljava.lang.String;".equals(name) && !"java.lang.String".equals(name))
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
            // Turned into an IOException so that the constructor can handle every read failure the
            // same way.
            throw new IOException(e.getMessage());
        }
        finally
        {
            // The stream is closed whether or not the read succeeds.
            in.close();
        }
    }

    public Object getValues()
    {
        return values_;
    }

    /**
        Method to set the actual string values
        @param values a single cardinality values array of Strings
        @param aType Data type. Should be DataType.STRING
        @param iCardinality Always 1 for String data

        @throws InvalidDataTypeException
    */
    public void setValues(Object values, DataType aType, int iCardinality) throws InvalidDataTypeException
    {
        // Only a String[] with STRING type and cardinality 1 is accepted. The array is stored
        // without a copy.
        if (values instanceof String[] && aType == DataType.STRING && iCardinality == 1)
            values_ = (String[]) values;
        else
            throw new InvalidDataTypeException("VIZ_00026_ERR_STRING___EXPECTED__");
    }

    public DataType getType()
    {
        return DataType.STRING;
    }

    public int getValuesCount(int iCardinality)
    {
        // Accepts dimensions 1 to 3 to match the Data contract. String data has only one
        // dimension, so 2 and 3 return 0.
        if (iCardinality <= 3 && iCardinality >= 1)
        {
            if (iCardinality == 1)
                return values_.length;
            else
                return 0;
        }
        else
        {
            throw new InvalidDataTypeException("VIZ_00033_ERR_CARDINALIYT_1_TO_3", new Object[]{String.valueOf(iCardinality)});
        }
    }

    public int getCardinality()
    {
        return 1;
    }

    public Object getXMLDelegate()
    {
        XMLData data = new XMLData();
        data.m_a_cardinality = 1;
        // 0 is the XMLDataType code paired with STRING.
        data.m_dataType = new XMLDataType(0); // STRING;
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

    public boolean supportProperties()
    {
        return true;
    }

    /**
     * Method to access the optional Properties array.
     * Returns null if no Properties have been set.
     *
     * This method returns an array of Properties objects
     */
    public Object getProperties()
    {
        return properties_;
    }

    /**
     * Method to set the data Properties<br>
     * Note: This Data object expects to receive an array of Properties objects
     *
     * @param properties The new Properties. The expected type is not checked at compile time
     *
     * @throws InvalidDataTypeException Thrown if the properties parameter is not of the correct Type (and if it is not null)
     */
    public void setProperties(Object properties)
    {
        // Passing null clears the properties.
        if (properties == null || (properties instanceof Properties[]))
            properties_ = (Properties[]) properties;
        else
            throw new InvalidDataTypeException("VIZ_00020_ERR_PROPERTIES___EXPECTE");
    }

    public String toJSONString() throws JSONException
    {
        return new JSONArray(values_).toString();
    }
}
