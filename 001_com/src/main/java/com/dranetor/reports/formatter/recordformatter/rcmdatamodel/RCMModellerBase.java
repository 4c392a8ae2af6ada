/*
 * Common base for modellers that holds the RCMSupervisor given at construction, which subclasses
 * reach through getSupervisor.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMModeller;

abstract class RCMModellerBase implements IRCMModeller
{

    private RCMSupervisor supervisor;

    RCMModellerBase(RCMSupervisor supervisor)
    {
        this.supervisor = supervisor;
    }

    RCMSupervisor getSupervisor()
    {
        return supervisor;
    }

}
