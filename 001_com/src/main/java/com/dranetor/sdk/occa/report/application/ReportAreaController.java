/*
 * Changes two report area properties, the name and the format, through recorded commands.
 * executeSetProperty checks that the area exists and that the value fits it, then builds two
 * PropertyBags keyed by area name: one with the new values and one with the originals. It records
 * both in a ReportAreaProperty command. applyModifyGeneric reads such a bag back, finds the area
 * by host name and applies each other key through setAreaProperty. A NewWidth entry carries a
 * detail width, which is written to every detail section with one MODIFIED event per section.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IAreaFormat;
import com.dranetor.sdk.occa.report.definition.IDetailAreaFormat;
import com.dranetor.sdk.occa.report.definition.IGroupAreaFormat;
import com.dranetor.sdk.occa.report.definition.IPageAreaFormat;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IReportAreaController;
import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportDefControllerException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKError;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

public class ReportAreaController implements IReportAreaController
{
  private ReportDefController reportDefController = null;
  private Locale locale = null;

  public static final String AREA_PROP_NAME = "Name";
  public static final String AREA_PROP_FORMAT = "Format";
  public static final String AREA_PROP_LINKEDURI = "LinkedURI";

  /**
   * The same string is written as a literal at the two putIntValue calls in executeSetProperty.
   */
  private static final String AREA_PROP_NEW_WIDTH = "NewWidth";

  ReportAreaController(ReportDefController reportDefController1)
  {
    this.reportDefController = reportDefController1;
    this.locale = this.reportDefController.getLocale();
  }

  /**
   * Only Name and Format are recognised; any other name gives null, which executeSetProperty turns
   * into Error_PropertyNotSupported. With copyValue the format is deep-cloned, so the saved
   * original is not changed when a later copyTo writes into the live format.
   */
  private Object getAreaProperty(IArea area, String propertyName, boolean copyValue)
  {
    if (area == null || propertyName == null)
    {
      throw new IllegalArgumentException();
    }

    if (propertyName.equals(ReportAreaController.AREA_PROP_NAME))
    {
      return area.getName();
    }
    else if (propertyName.equals(ReportAreaController.AREA_PROP_FORMAT))
    {
      IClone clone = (IClone)area.getFormat();

      return copyValue ? clone.clone(true) : clone;
    }

    return null;
  }

  /**
   * A width above 0 is applied to the detail sections. A width of 0 resets them to the width of
   * the first page-header section, and so does switching multi-column formatting off. A width of
   * -1 (no NewWidth key) with the multi-column flag unchanged leaves section widths alone.
   */
  private void setAreaProperty(IArea area, String propertyName, Object propertyValue, int width)
    throws ReportSDKException
  {
    if (area == null || propertyName == null)
    {
      throw new IllegalArgumentException();
    }

    if (propertyName.equals(ReportAreaController.AREA_PROP_NAME))
    {
      String name = propertyValue.toString();

      this.reportDefController.validateName(name, ReportSDKError.invalidReportAreaName);

      area.setName(name);
    }
    else if (propertyName.equals(ReportAreaController.AREA_PROP_FORMAT) &&
             propertyValue instanceof IAreaFormat)
    {
      IAreaFormat newFormat = (IAreaFormat)propertyValue;
      // The original is cloned before copyTo overwrites the live format, so its multi-column flag
      // can still be compared afterwards.
      IAreaFormat originalFormat = (IAreaFormat)area.getFormat().clone(true);

      newFormat.copyTo(area.getFormat(), true);

      if (newFormat instanceof IDetailAreaFormat)
      {
        if (width > 0)
        {
          applyWidthToDetailSections(width);
        }
        else
        {
          IDetailAreaFormat newDetailFormat = (IDetailAreaFormat)newFormat;
          IDetailAreaFormat originalDetailFormat = (IDetailAreaFormat)originalFormat;

          if (width == 0 ||
              originalDetailFormat.getEnableMultipleColumnFormatting() &&
              !newDetailFormat.getEnableMultipleColumnFormatting() )
          {
            applyWidthToDetailSections(
              this.reportDefController.getReportDefinition().
                getPageHeaderArea().getSections().getSection(0).
                  getWidth());
          }
        }
      }
    }
  }

  /**
   * Every detail section gets the width. The section name does not change, so the old name put in
   * the bag is its current name, sent together with a clone of the section.
   */
  private void applyWidthToDetailSections(int width)
    throws ReportSDKException
  {
    Sections sections = this.reportDefController.getReportDefinition().
      getDetailArea().getSections();

    for (int i = 0; i < sections.size(); i++)
    {
      ISection section = sections.getSection(i);

      section.setWidth(width);

      PropertyBag bag = new PropertyBag();

      bag.put("ModifyGeneric_OldName", section.getName());
      bag.put("ModifyGeneric_NewObject", section.clone(true));

      this.reportDefController.dispatchEvent(ControllerEventType.MODIFIED,
        new ReportDefControllerEvent(this.reportDefController, ObjectKind.SECTION, bag));
    }
  }

  /**
   * Returns silently when no area has the host name. A bag with only the host-name key has nothing
   * to apply. The NewWidth key is also looped over and passed to setAreaProperty, where it matches
   * neither property and has no effect.
   */
  void applyModifyGeneric(PropertyBag data)
    throws ReportSDKException
  {
    String name = (String)data.get("ModifyGeneric_HostName");
    IArea area = this.reportDefController.getAreaByName(name);

    if (area == null)
    {
      return;
    }

    IStrings keys = data.getPropertyIDs();

    int count = keys.size();

    if (count <= 1)
    {
      return;
    }

    int width;
    String key;
    Object value;

    for (int i = 0; i < count; i++)
    {
      key = keys.getString(i);
      value = data.get(key);

      // The host name only locates the area and is not a property to set.
      if ("ModifyGeneric_HostName".equals(key))
      {
        continue;
      }

      width = -1;

      if (data.containsKey(ReportAreaController.AREA_PROP_NEW_WIDTH))
      {
        width = data.getIntValue(ReportAreaController.AREA_PROP_NEW_WIDTH);
      }

      setAreaProperty(area, key, value, width);
    }
  }

  @Override
  public void setProperty(IArea area, ReportAreaPropertyEnum property, Object propValue)
    throws ReportSDKException
  {
    this.reportDefController.checkDesignRights();

    // toString yields "Name" or "Format", the keys that getAreaProperty and setAreaProperty
    // recognise.
    executeSetProperty(area, property.toString(), propValue);
  }

  /**
   * The area must be found by indexOfAreaWithContent. When validateProperty returns false, meaning
   * the name is unchanged ignoring case, nothing is recorded.
   */
  void executeSetProperty(IArea area, String propName, Object propValue)
    throws ReportSDKException
  {
    if (this.reportDefController.indexOfAreaWithContent(area) < 0)
    {
      ReportDefControllerException.throwReportDefControllerException(
        -2147213280,
        SDKResourceManager.getString("Error_AreaNotFound", this.locale));
    }

    if (!validateProperty(area, propName, propValue, true))
    {
      return;
    }

    // Cloning keeps later changes to the caller's object out of the recorded command.
    Object clonedVal = propValue;

    if (propValue instanceof IClone)
    {
      clonedVal = ((IClone)propValue).clone(true);
    }

    Object originalVal = null;
    originalVal = getAreaProperty(area, propName, true);

    if (originalVal == null)
    {
      ReportDefControllerException.throwReportDefControllerException(
        -2147213277,
        SDKResourceManager.getString(
        "Error_PropertyNotSupported", this.locale));
    }

    PropertyBag newArgs = new PropertyBag();
    newArgs.put("ModifyGeneric_HostName", area.getName());

    // The original bag starts as a copy of the new bag, with the same host name.
    PropertyBag origArgs = (PropertyBag)newArgs.clone(true);

    if (propName.equalsIgnoreCase(ReportAreaController.AREA_PROP_NAME))
    {
      // For a rename, the new bag finds the area by its old name and the original bag by the new
      // one. Applying either bag therefore finds the area under the name it has at that moment.
      origArgs.put("ModifyGeneric_HostName", clonedVal);
    }
    else if (propName.equals(ReportAreaController.AREA_PROP_FORMAT) &&
             clonedVal instanceof IAreaFormat)
    {
      IAreaFormat newAreaFormat = (IAreaFormat)clonedVal;
      IAreaFormat oldAreaFormat = area.getFormat();

      if (newAreaFormat instanceof IDetailAreaFormat)
      {
        IDetailAreaFormat newDetailAreaFormat =
          (IDetailAreaFormat)newAreaFormat;
        IDetailAreaFormat oldDetailAreaFormat =
          (IDetailAreaFormat)oldAreaFormat;

        // For example, with an old detail width of 300 and a new width of 0 while multi-column
        // formatting is on, newWidth becomes the width of the first page-header section, say 500.
        // The new bag then carries 500, which is above 0 and applied directly, and the original
        // bag carries 300.
        if (newDetailAreaFormat.getEnableMultipleColumnFormatting() &&
          newDetailAreaFormat.getDetailWidth() != oldDetailAreaFormat.getDetailWidth())
        {
          int oldWidth = oldDetailAreaFormat.getDetailWidth();
          int newWidth = newDetailAreaFormat.getDetailWidth();

          if (newWidth <= 0)
          {
            newWidth = this.reportDefController.getReportDefinition().
              getPageHeaderArea().getSections().getSection(0).getWidth();
          }

          newArgs.putIntValue("NewWidth", newWidth);
          origArgs.putIntValue("NewWidth", oldWidth);
        }
      }
    }

    newArgs.put(propName, clonedVal);
    origArgs.put(propName, originalVal);

    ReportAreaProperty command = new ReportAreaProperty();
    command.setController(this.reportDefController);
    command.setBags(origArgs, newArgs);

    this.reportDefController.recordAction(command, true);
  }

  /**
   * A name must be a String and must not already be used by another object. A format must be an
   * IAreaFormat, group header and footer areas need an IGroupAreaFormat, detail areas need an
   * IDetailAreaFormat, and a page format fits only page header and footer areas. Other property
   * names pass here and are rejected later as unsupported.
   */
  private boolean validateProperty(IArea area,
    String propName,
    Object propValue,
    boolean validateHost)
    throws ReportSDKException
  {
    if (propName.equals(ReportAreaController.AREA_PROP_NAME))
    {
      if (!(propValue instanceof String))
      {
        throw new IllegalArgumentException();
      }

      String name = (String)propValue;

      if (name.equalsIgnoreCase(area.getName()))
      {
        return false;
      }

      if (this.reportDefController.isObjectExist(name))
      {
        ReportDefControllerException.throwReportDefControllerException(
          -2147213281,
          SDKResourceManager.getString(
            "Error_ObjectAlreadyExists", this.locale));
      }
    }
    else if (propName.equals(ReportAreaController.AREA_PROP_FORMAT))
    {
      if (!(propValue instanceof IAreaFormat) ||
        ((area.getKind() == AreaSectionKind.groupHeader || area.getKind() == AreaSectionKind.groupFooter) &&
          !(propValue instanceof IGroupAreaFormat)) ||
          (area.getKind() == AreaSectionKind.detail &&
            !(propValue instanceof IDetailAreaFormat)) )
      {
        throw new IllegalArgumentException();
      }

      if (propValue instanceof IPageAreaFormat)
      {
        if (area.getKind() != AreaSectionKind.pageHeader &&
          area.getKind() != AreaSectionKind.pageFooter)
        {
          throw new IllegalArgumentException();
        }
      }
    }

    return true;
  }
}
