/*
 * Gives repository plug-ins helpers that turn XML-serializable objects into bytes and back again.
 * Every call builds its own XMLObjectSerializer with a new CrystalSAXParserHandler, so no parser
 * state carries over from one call to the next. The two deserializers differ only in their input
 * type. Each returns null for null input and wraps any load failure in an EnterpriseException.
 * Serialization also returns null for null input and rejects output that is empty or blank.
 * TextObjectPlugin uses these helpers in load and save.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryResources;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryPluginBase;
import com.dranetor.xml.serialization.CrystalSAXParserHandler;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLObjectSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  Repository plug-in base class which serializes/deserializes data objects into/from strings. 
 */
public abstract class SerializableRepositoryPlugin<T> extends RepositoryPluginBase<T>
{
	protected static final Logger LOGGER = LogManager.getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter");

	protected SerializableRepositoryPlugin(IRepositoryPluginController inController)
	{
		super(inController);
	}


	/**
	 * Deserialize an EROM object from an encoded string.
	 */
	protected IXMLSerializable deserializeFromString(String inValue) throws EnterpriseException
	{
		if (inValue == null)
		{
			return null;
		}

		IXMLSerializable ret = null;
		XMLObjectSerializer deserializer = new XMLObjectSerializer();
		deserializer.reset();
		deserializer.setHandler(new CrystalSAXParserHandler());

		// getBytes uses the platform default charset. For non-ASCII text to round-trip, the string
		// must have been decoded with that same charset.
		InputStream ins = new ByteArrayInputStream(inValue.getBytes());
		try
		{
			// The loaded object is cast to IXMLSerializable. A result of any other type throws
			// ClassCastException, which the catch below turns into an EnterpriseException with the
			// original as its cause.
			ret = (IXMLSerializable) deserializer.load(ins);
			ins.close();
		}
		catch (Exception e)
		{
			throw new EnterpriseException("RCICRC99999999", "failed to serialize string: " + inValue, EnterpriseRepositoryResources.getFactory(), "FailedDeserializeEROMObject", e);
		}
		return ret;
	}




	/**
	 * Deserialize an EROM object from a byte array.
	 */
	protected IXMLSerializable deserializeFromBytes(byte[] inValue) throws EnterpriseException
	{
		if (inValue == null)
		{
			return null;
		}

		IXMLSerializable ret = null;
		XMLObjectSerializer deserializer = new XMLObjectSerializer();
		deserializer.reset();
		deserializer.setHandler(new CrystalSAXParserHandler());

		InputStream ins = null;
		try
		{
			ins = new ByteArrayInputStream(inValue);
			ret = (IXMLSerializable) deserializer.load(ins);
			ins.close();
		}
		catch (Exception e)
		{
			throw new EnterpriseException("RCICRC99999999", "failed to serialize input stream", EnterpriseRepositoryResources.getFactory(), "FailedDeserializeEROMObject", e);
		}

		return ret;
	}

	/**
	 * Serialize an EROM object into a byte array; an empty result is rejected.
	 */
	protected byte[] serializeToBytes(IXMLSerializable inValue) throws EnterpriseException
	{
		if (inValue == null)
		{
			return null;
		}

		XMLObjectSerializer serializer = new XMLObjectSerializer();
		serializer.reset();
		serializer.setHandler(new CrystalSAXParserHandler());

		byte[] ret = null;
		try
		{
			// The whole serialized object is held in this in-memory buffer before it is copied out
			// as the returned array.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			serializer.save(inValue, stream);
			ret = stream.toByteArray();
		}
		catch (Exception e)
		{
			CrystalAssert.ASSERT(false);
			throw new EnterpriseException("RCICRC99999999", "failed to deserialize input stream", EnterpriseRepositoryResources.getFactory(), "FailedSerializeEROMObject", e);
		}

		// Output that decodes to nothing but whitespace counts as empty. For example, a stream
		// holding only a newline is rejected, just as a zero-length one is.
		if ((ret == null) || (new String(ret).trim().length() == 0))
		{
			throw new EnterpriseException("RCICRC99999999", "object is empty or cannot be serialized", EnterpriseRepositoryResources.getFactory(), "InvalidEROMObject");
		}

		return ret;
	}
}
