/*
 * Gives the shared add/remove action its item access for custom functions: the constructor picks
 * the add and remove request IDs, and each accessor checks that the controller is a
 * CustomFunctionController before delegating to it.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.ICustomFunction;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class CustomFunctionCommand extends AddRemoveObjectAction
{
   CustomFunctionCommand()
   {
      this.addRequestID = RequestID.addCustomFunctionRequest;
      this.removeRequestID = RequestID.removeCustomFunctionRequest;
   }


    @Override
    Object getItem(int index) throws ReportSDKException {
        // The guard runs before the cast below; a null controller fails the same check as a
        // controller of another type.
        if (controller == null
                 || (!(controller instanceof CustomFunctionController))) {
            ReportSDKException.throwReportSDKException(
                    -2147215357, "");
        }
        return ((CustomFunctionController)controller).getFunctionAt(index);
    }

    @Override
    int insertItem(int index, Object obj) throws ReportSDKException {
        // The argument is checked first, so a non-function object gives IllegalArgumentException
        // even when no controller is set.
        if (!(obj instanceof ICustomFunction)) {
            throw new IllegalArgumentException();
        }
        if (controller == null
                || (!(controller instanceof CustomFunctionController))) {
            ReportSDKException.throwReportSDKException(
                    -2147215357, "");
        }
        // The index the controller reports for the inserted function is passed back to the caller.
        return ((CustomFunctionController)controller).insertFunction(index,
                (ICustomFunction) obj);
    }

    @Override
    void removeAt(int index) throws ReportSDKException {
        if (controller == null
                || (!(controller instanceof CustomFunctionController))) {
            ReportSDKException.throwReportSDKException(
                    -2147215357, "");
        }
        ((CustomFunctionController)controller).removeAt(index);
    }

}
