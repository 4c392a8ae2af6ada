/*
 * Builds the content model as an IRCMObject, with a flag choosing whether details are modelled,
 * and supplies the printer information.
 */
package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;

public interface IRCMModeller {

    IRCMObject modelContent(boolean modelDetails) throws CrystalException;
    //Get the printer Info.
    IRCMPrinterInfo getPrinterInfo();

}
