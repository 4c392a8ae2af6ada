/*
 * Reorders either group sorts or record sorts; the constructor flag picks which and also fixes the
 * request ID and command type. ReorderCommand calls getItem to capture and report the item, then
 * moveItem to make the move.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class SortReorderCommand extends ReorderCommand
{
    boolean groupSort = false;

    SortReorderCommand(boolean group)
    {
       this.groupSort = group;
       // Group sorts get type 13 and the nullServerAction ID. Record sorts get type 14 and
       // reorderRecordSortRequest, which the inherited buildRequest sends with the cloned item and
       // both positions.
       if(groupSort)
       {
          this.requestId = RequestID.nullServerAction;
          this.type = 13;
       }
       else
       {
          this.requestId = RequestID.reorderRecordSortRequest;
          this.type = 14;
       }
    }

    @Override
    Object getItem(int index) throws ReportSDKException
    {
        // Throws code -2147215357 unless the controller is a DataDefController, so the cast below
        // holds.
        if(this.controller == null || !(this.controller instanceof DataDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        DataDefController controller = (DataDefController)this.controller;
        Object oldProperties;
        if (groupSort)
        {
            oldProperties = controller.getGroupSortController().getSort(index);
        } else {
            oldProperties = controller.getRecordSortController().getSortAt(index);
        }
        return oldProperties;
    }


    @Override
    int moveItem(int index1, int index2) throws ReportSDKException
    {
        if(this.controller == null || !(this.controller instanceof DataDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        DataDefController controller = (DataDefController)this.controller;
        int newIndex;
        if (groupSort)
        {
            // As in the record branch, the index that moveSortTo returns is stored as the real
            // position, not index2.
            newIndex = controller.getGroupSortController().moveSortTo(index1, index2);
        } else {
            // The index the move returns is used as the real new position, and the base class
            // stores it for undo.
            newIndex = controller.getRecordSortController().relocateSort(index1, index2);
        }
        return newIndex;
    }

}
