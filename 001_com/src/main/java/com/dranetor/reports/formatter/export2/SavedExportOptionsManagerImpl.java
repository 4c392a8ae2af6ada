package com.dranetor.reports.formatter.export2;

import com.dranetor.reports.exportinterface2.ICrystalExportFormatInfo;
import com.dranetor.reports.exportinterface2.IExportProperty;
import com.dranetor.reports.exportinterface2.IExportPropertyEntity;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;
import com.dranetor.reports.exportinterface2.exceptions.UnknownExportFormatException;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implements saved export options management against {@link ReportDocument}.
 * Manages override options saved for various export formats inside report
 * document.
 * <p/>
 * This class relies on ExportSupervisorEx.
 */
public class SavedExportOptionsManagerImpl implements ISavedExportOptionsManager
{
  private final ReportDocument reportDocument;
  private final ExportSupervisorEx supervisor;
  
  /**
   * Creates instance of savedOptionsManager to manage saved options in the
   * provided report.
   *
   * @param reportDocument the source of saved options.
   * @param supervisor needed to do some of the operations.
   */
  public SavedExportOptionsManagerImpl (ReportDocument reportDocument, ExportSupervisorEx supervisor)
  {
    this.reportDocument = reportDocument;
    this.supervisor = supervisor;
    // The fields are assigned first and checked after. A null argument still fails construction
    // with a NullPointerException before any method can run.
    Objects.requireNonNull(this.reportDocument);
    Objects.requireNonNull(this.supervisor);
  }



  /**
   * Retrieves the saved Properties for a given export format
   *
   * @param formatKey Currently, three types of formatKey are supported:
   *     <ul>
   *       <li>domain name for "legacy" export formats</li>
   *       <li>encoded legacy domain tags, encoded as "byte0byte1byte2byte3byte4byte5byte6byte7:offset"</li>
   *       <li>format id for non-"legacy" export formats</li>
   *     </ul>
   *
   * @return the Properties, or <code>null</code> if the Properties could not be found
   * @exception UnknownExportFormatException if <code>formatKey</code> is not a valid export format tag, format ID, or domain name
   */
  @Override
  public Properties getOptions (String formatKey) throws UnknownExportFormatException
  {
    // Is it a new-style format ID?
    Properties props = reportDocument.getExportPropertiesFor(formatKey);
    // Options saved under the key as a format ID take precedence over any legacy options stored
    // for the same key.
    if (null != props) return props;

    // Is it a legacy domain name?
    ExportSupervisorEx.LegacyExportFormatTag tag = ExportSupervisorEx.getLegacyTag(formatKey);
    // A key that has no saved options and is not a legacy domain name gives null here rather than
    // an exception.
    if (null == tag) return null;

    // There's a tag for this domain name.  See if there are saved properties for it.
    props = reportDocument.getExportProperties(tag.getBytes(), tag.getOffset());
    // Legacy options are returned only after being resolved against the format defaults. New-style
    // options are returned as stored.
    if (null == props) return null;

    // We found saved properties.  Resolve them against the defaults.
    return supervisor.resolveLegacyProperties(formatKey, props);
  }



  /**
   * Saves properties for a given export format.
   *
   * formatKey Currently, three types of format keys are supported:
   *     <ul>
   *       <li>domain name for "legacy" formats</li>
   *       <li>encoded legacy domain tags, encoded as "byte0byte1byte2byte3byte4byte5byte6byte7:offset"</li>
   *       <li>format id for non-"legacy" formats</li>
   *     </ul>
   * @param formatKey specifies the export format for which properties are to be
   *  saved.
   * @param props specifies the properties to save for <code>formatKey</code>.
   * @exception UnknownExportFormatException if <code>formatKey</code> is not a valid export
   *             format tag, format ID, or domain name
   * @exception IllegalExportPropertyValueException if one of the properties contains an
   *             illegal value
   */
  @Override
  public void saveOptions (String formatKey, Properties props)
          throws UnknownExportFormatException, IllegalExportPropertyValueException
  {
    // Does the format exist?
    ICrystalExportFormatInfo formatInfo = supervisor.getFormatInfo(formatKey);

    // drop properties that are not to be saved
    removeUnsupportedProperties(formatInfo, props);

    // Validation runs after the removal, so the removed properties are never validated.
    supervisor.validateExportProperties(formatInfo, props, false);

    // save the new-style properties
    reportDocument.setExportPropertiesFor(formatKey, props);

    // is it a legacy domain name?
    ExportSupervisorEx.LegacyExportFormatTag tag =
            ExportSupervisorEx.getLegacyTag(formatKey);
    // For a legacy domain name the options are written twice: in full under the key, and as a
    // filtered set under its legacy tag.
    if (null != tag)
    {
      Properties legacyProps = supervisor.filterLegacyProperties(formatKey, props);
      reportDocument.setExportProperties(tag.getBytes(), tag.getOffset(), legacyProps);
    }

  }



  /**
   * Removes from the list of properties every key that the format info describes as
   * a property which is not required. Keys unknown to the format info are kept.
   * @param formatInfo the format info describing the properties
   * @param props the properties to filter in place
   */
  private void removeUnsupportedProperties(ICrystalExportFormatInfo formatInfo, Properties props)
  {
    // The iterator's remove is used so that keys can be dropped while iterating without a
    // ConcurrentModificationException. The caller's Properties object is changed.
    for (Iterator keys = props.keySet().iterator(); keys.hasNext();)
    {
      String key = keys.next().toString();

      IExportPropertyEntity entity = formatInfo.getEntity(key);
      // Keys the format does not describe are kept.
      if (entity == null) continue;

      // Only property entities that are not required are dropped. Other entity types stay.
      if (entity.getEntityType() == IExportPropertyEntity.EntityType.PROPERTY)
      {
        if (!((IExportProperty) entity).isRequired())
        {
          keys.remove();
        }
      }
    }
  }



  /** @return a non-null array of format IDs or domain names. */
  @Override
  public String[] getSavedFormatIds()
  {
    // gather format IDs (sorted)
    SortedSet formatIds = new TreeSet();
    List savedOptions = reportDocument.getExportFormatNames();

    for (int i = 0; i < savedOptions.size(); i++)
    {
      String option = (String) savedOptions.get(i);

      // encoded legacy domain tags, encoded as "byte0byte1byte2byte3byte4byte5byte6byte7:offset"
      if (option.indexOf(':') >= 0)
      {
        // The tag is always 8 bytes. Up to 8 characters before ':' are accepted, and unused bytes
        // stay zero. A ninth character throws ArrayIndexOutOfBoundsException. Each char keeps only
        // its low 8 bits.
        byte[] tag_bytes = new byte[8];
        int tag_index = 0;
        int offset = 0;

        for (int j = 0; j < option.length(); j++)
        {
          char c = option.charAt(j);
          if (':' == c)
          {
            // For example, "ABCDEFGH:3" gives the bytes of A through H and offset 3. Non-numeric
            // text after ':' throws NumberFormatException.
            offset = Integer.parseInt(option.substring(j + 1));
            break;
          }
          tag_bytes[tag_index++] = (byte) c;
        }

        // add the domain tag to the formatId
        option = ExportSupervisorEx.nameOfTag(tag_bytes, offset);
      }
      // domain name for "legacy" export formats
      else if (ExportSupervisorEx.isDomainName(option))
      {
      }
      // format id for non-"legacy" export formats
      else
      {
      }

      // add the formatId to the collection
      formatIds.add(option);
    }

    // The TreeSet returns the keys sorted and without duplicates, and gives an empty array when
    // nothing is saved.
    return (String[]) formatIds.toArray(new String[formatIds.size()]);
  }



  /**
   * Will remove saved options of the specified format.
   *
   * @param formatKey the format key of the saved options to remove.
   * @throws UnknownExportFormatException if the format key is invalid.
   */
  @Override
  public void clearOptions (String formatKey) throws UnknownExportFormatException
  {
      reportDocument.setExportPropertiesFor(formatKey, null);

      ExportSupervisorEx.LegacyExportFormatTag tag = ExportSupervisorEx.getLegacyTag(formatKey);
      if (null != tag)
      {
        reportDocument.setExportProperties(tag.getBytes(), tag.getOffset(), null);
      }
  }
}
