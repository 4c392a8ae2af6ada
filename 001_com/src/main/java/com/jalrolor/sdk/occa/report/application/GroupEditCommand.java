/*
 * Gives the shared add/remove action its item access for report groups: the constructor sets type
 * code 2 and the add and remove group request IDs, and each accessor reaches the group controller
 * through a DataDefController.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class GroupEditCommand extends AddRemoveObjectAction
{

   GroupEditCommand()
   {
      this.type = 2;
      this.addRequestID = RequestID.addGroupRequest;
      this.removeRequestID = RequestID.removeGroupRequest;
   }


    @Override
    Object getItem(int index) throws ReportSDKException {
        if (controller == null
                 || !(controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(
                    -2147215357,"");
        }
        return ((DataDefController)controller).getGroupController().getGroupAt(index);
    }

    @Override
    int insertItem(int index, Object object) throws ReportSDKException {
        // The argument is checked before the controller, so a non-group object gives
        // IllegalArgumentException even without a controller.
        if (!(object instanceof IGroup)) {
            throw new IllegalArgumentException();
        }
        if ( controller == null
              || !(controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(
                    -2147215357,"");
        }
        // Returns the index that insertCopy reports for the inserted group.
        return ((DataDefController)controller).getGroupController().insertCopy(index,
                (IGroup) object);
    }

    @Override
    void removeAt(int index) throws ReportSDKException {
        // A null controller fails the same guard as one of another type, before the cast.
        if ( controller == null
                  || !(controller instanceof DataDefController)) {
                ReportSDKException.throwReportSDKException(
                        -2147215357,"");
            }
            ((DataDefController)controller).getGroupController().detachGroup(index);
    }

}
