/*
 * Declares getter and setter pairs for data-only Excel export: base area type and group number,
 * fixed column width, object formatting, page header and footer, images, relative positions,
 * worksheet summary functions, column alignment, simplified page headers and group outlines. It
 * extends IClone, so each implementation also carries IClone's members.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.sdk.occa.report.definition.AreaSectionKind;
import com.jalrolor.sdk.occa.report.lib.IClone;

public interface IDataOnlyExcelExportFormatOptions extends IClone {
   int getBaseAreaGroupNumber();

   int getConstantColWidth();

   AreaSectionKind getBaseAreaType();

   boolean getExportObjectFormatting();

   boolean getUseConstantColWidth();

   boolean getExportPageHeaderAndFooter();

   boolean getExportImages();

   boolean getMaintainRelativeObjectPosition();

   boolean getUseWorksheetFunctionsForSummaries();

   boolean getMaintainColumnAlignment();

   boolean getSimplifyPageHeaders();

   /**
    * No null or range rules are declared here; any checks come from the implementing class.
    */
   void setBaseAreaGroupNumber(int baseAreaGroupNumber);

   void setConstantColWidth(int constantColWidth);

   void setBaseAreaType(AreaSectionKind baseAreaType);

   void setExportObjectFormatting(boolean exportObjectFormatting);

   void setUseConstantColWidth(boolean useConstantColWidth);

   void setExportPageHeaderAndFooter(boolean exportPageHeaderAndFooter);

   void setExportImages(boolean exportImages);

   void setMaintainRelativeObjectPosition(boolean maintainRelativeObjectPosition);

   void setUseWorksheetFunctionsForSummaries(boolean useWorksheetFunctionsForSummaries);

   void setMaintainColumnAlignment(boolean maintainColumnAlignment);

   void setSimplifyPageHeaders(boolean simplifyPageHeaders);

   boolean getShowGroupOutlines();

   void setShowGroupOutlines(boolean showGroupOutlines);
}
