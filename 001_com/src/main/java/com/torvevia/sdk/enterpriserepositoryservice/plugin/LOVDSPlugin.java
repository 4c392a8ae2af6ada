/*
 * Stores a list-of-values data source in the repository as one XML string. save runs the base
 * save, then serializes the user data into the CONTENT attribute; load runs the base load, then
 * reads that attribute back and deserializes it.
 */
package com.torvevia.sdk.enterpriserepositoryservice.plugin;

import com.torvevia.lov.ILOVDataSource;
import com.dranetor.reports.enterpriserepository.EnterpriseException;
import com.dranetor.reports.enterpriserepository.IRepositoryPluginController;
import com.dranetor.reports.enterpriserepository.RepositoryMetaDataAttribute;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Map;

public class LOVDSPlugin extends SerializableRepositoryPlugin<ILOVDataSource>
{
    /**
     * Same string that LOVDSPluginController returns from getProgId, so the plugin and its
     * controller agree on the object kind.
     */
    public final static String REPOSITORY_INFO_TYPE =
            "CrystalEnterprise.MetaData.MetaDataRepositoryInfo";

    static LOVDSPlugin create(
            IRepositoryPluginController controller
    )
    {
        return new LOVDSPlugin(controller);
    }

    // Cannot instantiate directly
    private LOVDSPlugin(
            IRepositoryPluginController controller
    )
    {
        super(controller);
    }

    public String getKind()
    {
        return REPOSITORY_INFO_TYPE;
    }

    public void save() throws EnterpriseException
    {
        super.save();

        // The serialized bytes are turned into a String with the platform default charset before
        // being stored.
        String result = new String(serializeToBytes((IXMLSerializable) userData));
        setAttribute(RepositoryMetaDataAttribute.CONTENT, result);
    }

    public void load() throws EnterpriseException
    {
        super.load();
        String xmlStr =
                (String) getAttribute(
                    RepositoryMetaDataAttribute.CONTENT,
                    false,
                    String.class);

        // The cast fails with a ClassCastException if the stored XML describes some other
        // serializable type.
        setUserData((ILOVDataSource) deserializeFromString(xmlStr));
    }

    public void findDependencies(Map<Integer,String> nodes) throws EnterpriseException
    {
        //no dependencies to return
    }
}
