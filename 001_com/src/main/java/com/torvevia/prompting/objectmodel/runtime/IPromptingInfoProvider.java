package com.torvevia.prompting.objectmodel.runtime;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.UUID;

/**
 * The IPromptingInfoProvider interface is the root container of all information required to run prompting requests.
 */
public interface IPromptingInfoProvider extends IXMLSerializable
{

    /**
     * Method to add a LOVNetwork to the IPromptingInfoProvider.
     *
     * @param lovNetwork network definition
     */
    void addLOVNetwork(ILOVNetwork lovNetwork);

    /**
     * Method to add a LOVDataSource to the IPromptingInfoProvider.
     *
     * @param lovDataSource data source
     */
    void addLOVDataSource(ILOVDataSource lovDataSource);

    /**
     * Method to get a ILOVNetwork by his ID.
     *
     * @param lovNetworkID id of the LOVNetwork wanted
     * @return the ILOVNetwork with the correct id, null if none
     */
    ILOVNetwork getLOVNetwork(UUID lovNetworkID);

    /**
     * Method to get a ILOVDataSource by his ID.
     *
     * @param lovDataSourceID id of the LOVDataSource wanted
     * @return the ILOVDataSource with the correct id, null if none
     */
    ILOVDataSource getLOVDataSource(UUID lovDataSourceID);

    /**
     * Stores the enterprise session token.
     * @param token the session token
     */
    void setEnterpriseSessionToken(String token);

    /**
     * Returns the enterprise session token.
     */
    String getEnterpriseSessionToken();

}
