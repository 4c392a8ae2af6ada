/*
 * Declares a request that carries a ReportObject of options, a settable list of items, a list of
 * values and a ReportElementMarker definition.
 */
package com.dranetor.reports.totaller;

import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportElementMarker;

import java.util.ArrayList;

public interface GridRequest {

    ReportObject getOptions();

    void setItems(ArrayList arrayList);

    ArrayList getItems();

    ArrayList getValues();

    void setOptions(ReportObject settings);

    ReportElementMarker getDefinition();

}
