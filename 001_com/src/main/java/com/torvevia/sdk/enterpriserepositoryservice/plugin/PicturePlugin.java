package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.EnterpriseRepositoryResources;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;
import com.dranetor.sdk.occa.report.definition.BorderMargins;
import com.dranetor.sdk.occa.report.definition.IPictureObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.LineStyle;
import com.dranetor.sdk.occa.report.definition.PictureObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Map;

/**
 * Plugin for picture objects: geometry goes to a PROPERTY_BAG attribute and the serialized picture
 * goes to file content.
 */
public final class PicturePlugin extends SerializableRepositoryPlugin<IPictureObject>
{
    public final static String PICTURE_OBJECT_TYPE = "CrystalEnterprise.MetaData.MetaDataPictureObject";
    /**
     * Written as the ObjectType entry of the property bag.
     */
    private static final int OBJECT_TYPE = 0xa;
    /**
     * Built by findDependencies and read back by load; save refuses to run while it is null.
     */
    private PropertyBag propertyBag = null;

    static PicturePlugin create(
            IRepositoryPluginController controller
    )
    {
        return new PicturePlugin(controller);
    }

    // Cannot instantiate directly
    private PicturePlugin(
            IRepositoryPluginController controller
    )
    {
        super(controller);
    }

    /////////////////////////////////////////////////////////////////////////
    //
    //  Implementation of SerializableRepositoryPlugin
    //
    /////////////////////////////////////////////////////////////////////////
    //
    public String getKind()
    {
        return PICTURE_OBJECT_TYPE;
    }

    public PropertyBag getPropertyBag()
    {
        return propertyBag;
    }

    /**
     * Load attributes of a picture into memory.
     */
    public void load() throws EnterpriseException
    {
        super.load();

        // copy the propertyBag
        String bagXML =
                (String) getAttribute(
                    RepositoryMetaDataAttribute.ATTRIBUTE_XML,
                    true,
                    String.class);

        // A missing or empty bag leaves the previous propertyBag unchanged rather than clearing
        // it.
        if (bagXML != null && !bagXML.equals(""))
        {
            IXMLSerializable XMLSerializable =
                    deserializeFromString(bagXML);
            if (XMLSerializable != null)
            {
                propertyBag = (PropertyBag) XMLSerializable;
            }
        }
    }

    /**
     * Save attributes of a picture.
     */
    public void save() throws EnterpriseException
    {
        super.save();

        // copy the propertyBag
        if (propertyBag == null || userData == null)
        {
            // findDependencies must have run, and userData must be set, before save.
            throw new EnterpriseException("RCICRC99999999",
                "attributes have not been set",
                EnterpriseRepositoryResources.getFactory(),
                "NotReadyToSave");
        }

        IXMLSerializable xmlObj = null;
        xmlObj = propertyBag;
                
        String bagXML = new String(serializeToBytes(xmlObj));

        // A bag that serializes to blank text is rejected so an empty PROPERTY_BAG attribute is
        // never written.
        if (bagXML == null || bagXML.trim().equals(""))
        {
            throw new EnterpriseException("RCICRC99999999",
                "attribute is empty or cannot be serialized",
                EnterpriseRepositoryResources.getFactory(),
                "InvalidEROMObject");
        }

        // write out the XML stream
        setAttribute(RepositoryMetaDataAttribute.ATTRIBUTE_XML, bagXML);
    }

    /**
     * Restores the picture object from the stored internal state on reset.
     * 
     * @throws EnterpriseException
     *             if failed
     */
    public void onReset() throws EnterpriseException
    {
        // rebuild the picture object from the stored bytes
        byte[] plainRAS1 = getFileContent(0, false);
        // Only asserted; a null here reaches deserializeFromBytes.
        CrystalAssert.ASSERT(plainRAS1 != null);

        IXMLSerializable xmlSource = deserializeFromBytes(plainRAS1);
        if (xmlSource == null)
        {
            throw new EnterpriseException("RCICRC99999999",
                "failed to parse object input stream",
                EnterpriseRepositoryResources.getFactory(),
                "FailedParseEROMObject");
        }
        // Replaces userData with a fresh picture read from slot 0, discarding unsaved edits.
        userData = (IPictureObject) xmlSource;
    }

    /**
     * Called when the plugin state changes. Saves a serialized copy of the picture
     * object, moved to the origin, as file content.
     * 
     * @param internalState
     *            true to save into the internal state (0), false to save into -1
     * @throws EnterpriseException
     *             if the object cannot be serialized
     */
    public void onStateChanged(
            boolean internalState
    ) throws EnterpriseException
    {
        // Works on a deep clone so moving it to the origin leaves the live object's position
        // unchanged.
        PictureObject diskClone = (PictureObject) userData.clone(true);

        diskClone.setLeft(0);
        diskClone.setTop(0);

        byte[] array = serializeToBytes(diskClone);
        if (array == null)
        {
            throw new EnterpriseException("RCICRC99999999",
                "internal object is empty or cannot be serialized",
                EnterpriseRepositoryResources.getFactory(),
                "InvalidEROMObject");
        }
        // Slot 0 is the one onReset reads back; slot -1 is written when internalState is false.
        if (internalState)
        {
            saveFileContent(0, array);
        }
        else
        {
            saveFileContent(-1, array);
        }
    }

    /**
     * Builds the property bag describing the geometry of the picture.
     * 
     * @param nodes
     *            map of dependency nodes; not used by this plugin
     */
    public void findDependencies(
            Map<Integer, String> nodes
    ) throws EnterpriseException
    {
        // create a new property bag
        CrystalAssert.ASSERT(userData != null);
        // Always rebuilt from the current picture, replacing any bag read by load.
        propertyBag = new PropertyBag();

        IReportObject obj = (IReportObject) getUserData();
        BorderMargins bm = obj.getBorderMargins();

        // Offsets are the border margins: X from the left margin, Y from the top margin.
        int top = bm.getTop();
        int offsetX = bm.getLeft();
        int bottomOffsetY = bm.getBottom();
        int offsetRightX = bm.getRight();

        // common attributes for geometry
        propertyBag.putIntValue("ContentOffsetX", offsetX);
        propertyBag.putIntValue("ContentOffsetY", top);

        // Width and height are truncated to int.
        int contentWidth = obj.getWidth();
        int contentHeight = obj.getHeight();

        propertyBag
            .putIntValue("ContentSizeX",
                contentWidth);
        propertyBag.putIntValue("ContentSizeY",
            contentHeight);
        // Full size adds both margins to the content size; for width 1000, left 20 and right 30 it
        // is 1050.
        propertyBag.putIntValue("FullSizeX",
            contentWidth + offsetX + offsetRightX);
        propertyBag.putIntValue("FullSizeY",
            contentHeight + top + bottomOffsetY);

        propertyBag.putIntValue("ObjectType", OBJECT_TYPE);

    }

    /**
     * Converts a line style to a line width.
     * 
     * @param style
     *            style
     * @return converted line width
     */
    static int toLineWidth(
        LineStyle style)
    {
        // Styles 1, 3 and 4 give width 20, style 2 gives 60, and any other value gives 0.
        switch (style.value())
        {
            case 1:
            case 3:
            case 4:
            {
                return 20;
            }
            case 2:
            {
                return 60;
            }
            default:
            {
                return 0;
            }
        }
    }
}
