/*
 * Exception type for the enterprise repository layer; every constructor passes its arguments
 * unchanged to CrystalException, which does all message assembly and localization.
 */
package com.dranetor.reports.enterpriserepository;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalResourcesFactory;

public class EnterpriseException
    extends CrystalException
{

    /**
     * Wraps an existing CrystalException and gives it an assembled message and a localized
     * message.
     */
    public EnterpriseException(String assembledMessage, String localizedMsg, CrystalException crystalException)
    {
        super(assembledMessage, localizedMsg, crystalException);
    }

    /**
     * This package calls it as (code, message, EnterpriseRepositoryResources.getFactory(),
     * resource key), for example with the key InvalidEnterpriseSession.
     */
    public EnterpriseException(String s, String s1, CrystalResourcesFactory crystalresourcesfactory, String s2)
    {
        super(s, s1, crystalresourcesfactory, s2);
    }

    /**
     * Same arguments as the four-argument form, plus the underlying cause.
     */
    public EnterpriseException(String s, String s1, CrystalResourcesFactory crystalresourcesfactory, String s2, Throwable throwable)
    {
        super(s, s1, crystalresourcesfactory, s2, throwable);
    }

    /**
     * Adds an argument object, which is handed to CrystalException along with the resource key.
     */
    public EnterpriseException(String s, String s1, CrystalResourcesFactory crystalresourcesfactory, String s2, Object obj)
    {
        super(s, s1, crystalresourcesfactory, s2, obj);
    }

    public EnterpriseException(String s, String s1, CrystalResourcesFactory crystalresourcesfactory, String s2, Object obj, Throwable throwable)
    {
        super(s, s1, crystalresourcesfactory, s2, obj, throwable);
    }
}
