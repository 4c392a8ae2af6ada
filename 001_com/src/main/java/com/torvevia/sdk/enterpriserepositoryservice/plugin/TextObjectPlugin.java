/*
 * Stores a report text object in the repository as two XML strings. A property bag of layout
 * values goes under ATTRIBUTE_XML, and the text object itself goes under the nested DATA/OBJECT
 * property. load parses both strings into propertyBag and userData. save requires both to be set,
 * then writes them back. initializeDefaults builds the property bag from the text object's size
 * and border margins, so userData must already be present when it runs. Parsing and serialization
 * come from SerializableRepositoryPlugin.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryResources;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;
import com.dranetor.sdk.occa.report.definition.BorderMargins;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.TextObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Map;

/**
 * 	Plug-in for CrystalEnterprise.MetaData.MetaDataTextObject.
 *
 *
 *  Attributes persisted:
 *  <ul>
 *    <li>the property bag used in the content field
 *    <li>the object that holds all the text and style
 *  </ul>
 */
public final class TextObjectPlugin extends SerializableRepositoryPlugin<ITextObject>
{
	public static final String TYPE_NAME = "CrystalEnterprise.MetaData.MetaDataTextObject";

	/**
	 * Fixed value that initializeDefaults writes as the ObjectType entry.
	 */
	private static final int OBJECT_TYPE_ID = 12;
	
	/**
	 * Stays null until load or initializeDefaults sets it. save refuses to run while it is null.
	 */
	private  PropertyBag propertyBag = null;

	static TextObjectPlugin create(IRepositoryPluginController inController)
	{
		return new TextObjectPlugin(inController);
	}

	private TextObjectPlugin(IRepositoryPluginController inController)
	{
		super(inController);
	}
	
	@Override
	public String getKind()
	{
		return TYPE_NAME;
	}

	/**
	 *  Parse the serialized strings to create the property bag and the text object.
	 */
	@Override
	public void load() throws EnterpriseException
	{
		super.load();

		// Both strings are fetched before either one is checked, so a bad object string is
		// reported only after the attribute string has passed.
		String attrStr = (String) getAttribute(RepositoryMetaDataAttribute.ATTRIBUTE_XML, true, String.class);
		String objectStr = (String) getNestedPropertyValue(RepositoryMetaDataAttribute.DATA,
				RepositoryMetaDataAttribute.OBJECT, true, false, false, String.class);

		if ((attrStr == null) || (attrStr.equals("")))
		{
			throw new EnterpriseException("RCICRC99999999", "attribute xml is empty", EnterpriseRepositoryResources.getFactory(),
					"InvalidEROMObjectString");
		}
		IXMLSerializable attr = this.deserializeFromString(attrStr);
		if (attr == null)
		{
			throw new EnterpriseException("RCICRC99999999", "failed to parse attribute string: " + attrStr, EnterpriseRepositoryResources.getFactory(),
					"FailedParseEROMObject");
		}
		// The attribute XML must parse to a PropertyBag, or this cast throws ClassCastException.
		// The field is assigned before the object string is checked. If that later check fails,
		// the plug-in keeps the new bag next to the old userData.
		this.propertyBag = (PropertyBag) attr;

		if ((objectStr == null) || (objectStr.equals("")))
		{
			throw new EnterpriseException("RCICRC99999999", "object xml is empty", EnterpriseRepositoryResources.getFactory(), "InvalidEROMObjectString");
		}
		IXMLSerializable obj = this.deserializeFromString(objectStr);
		if (obj == null)
		{
			throw new EnterpriseException("RCICRC99999999", "failed to parse object string: " + objectStr, EnterpriseRepositoryResources.getFactory(),
					"FailedParseEROMObject");
		}
		// The object XML must parse to an ITextObject, or this cast throws ClassCastException.
		this.userData = (ITextObject)obj;
	}

	/**
	 * Update the object with the serialized property bag and data object.
	 */
	@Override
	public void save() throws EnterpriseException
	{
		super.save();

		// Both values must be set, by load or by initializeDefaults plus the user data, before
		// anything is written.
		if (this.propertyBag == null || this.userData == null)
		{
			throw new EnterpriseException("RCICRC99999999", "attributes have not been set", EnterpriseRepositoryResources.getFactory(),
					"NotReadyToSave");
		}

		// Works on a clone so that zeroing the position below changes only the stored copy.
		// userData keeps the left and top the caller set. The cast requires the user data to be
		// the concrete TextObject class.
		TextObject textObject = (TextObject) this.userData.clone(true);

		textObject.setLeft(0);
		textObject.setTop(0);

		// The bytes are decoded with the platform default charset, the same one load relies on
		// through getBytes when it parses the string back.
		String attrStr = new String(this.serializeToBytes(this.propertyBag));

		if ((attrStr == null) || (attrStr.trim().equals("")))
		{
			throw new EnterpriseException("RCICRC99999999", "attribute is empty or cannot be serialized", EnterpriseRepositoryResources.getFactory(),
					"InvalidEROMObject");
		}

		String objectStr = new String(this.serializeToBytes(textObject));
		if ((objectStr == null) || (objectStr.trim().equals("")))
		{
			throw new EnterpriseException("RCICRC99999999", "internal object is empty or cannot be serialized", EnterpriseRepositoryResources.getFactory(),
					"InvalidEROMObject");
		}

		// Attributes are written only after both serializations succeed. A failure above therefore
		// leaves the stored values unchanged.
		setAttribute(RepositoryMetaDataAttribute.ATTRIBUTE_XML, attrStr);
		setNestedProperty(RepositoryMetaDataAttribute.DATA, RepositoryMetaDataAttribute.OBJECT, true, objectStr);
	}

	public PropertyBag getPropertyBag()
	{
		return propertyBag;
	}

	@Override
	public void initializeDefaults(Map<Integer, String> inDefaultVal) throws EnterpriseException
	{
		// userData must be set before this call, because every layout value is read from it.
		CrystalAssert.ASSERT(this.userData != null);
		// Any earlier property bag is replaced, not merged.
		this.propertyBag = new PropertyBag();
		
		IReportObject inObject = (IReportObject) getUserData();

		final int objectType = OBJECT_TYPE_ID;
		BorderMargins bm = inObject.getBorderMargins();
		final int topMargin = bm.getTop();
		final int leftMargin = bm.getLeft();
		final int bottomMargin = bm.getBottom();
		final int rightMargin = bm.getRight();
		final int contentSizeX = inObject.getWidth();
		final int contentSizeY = inObject.getHeight();
		final int contentOffsetX = leftMargin;
		final int contentOffsetY = topMargin;
		// The full size wraps the content in both of its margins. For example, left 20, right 40
		// and width 100 give ContentOffsetX 20 and FullSizeX 20 + 100 + 40 = 160. Top 10, bottom
		// 30 and height 50 give ContentOffsetY 10 and FullSizeY 10 + 50 + 30 = 90.
		final int fullSizeX = contentOffsetX + contentSizeX + rightMargin;
		final int fullSizeY = contentOffsetY + contentSizeY + bottomMargin;

		propertyBag.putIntValue("ContentOffsetX", contentOffsetX);
		propertyBag.putIntValue("ContentOffsetY", contentOffsetY);
		propertyBag.putIntValue("ContentSizeX", contentSizeX);
		propertyBag.putIntValue("ContentSizeY", contentSizeY);
		propertyBag.putIntValue("FullSizeX", fullSizeX);
		propertyBag.putIntValue("FullSizeY", fullSizeY);
		propertyBag.putIntValue("ObjectType", objectType);		
		
	}
}
