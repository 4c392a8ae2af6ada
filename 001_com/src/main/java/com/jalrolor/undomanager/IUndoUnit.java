/*
 * One reversible step; performDo applies it, and UndoManager files any unit added during that call
 * onto the opposite stack.
 */
package com.jalrolor.undomanager;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

public interface IUndoUnit {

    String getDescription();

    void getUnitType(String unit, int id);

    void onNextAdd();

    void performDo(IUndoManager manager) throws ReportSDKException;

    void setDescription(String description);
}
