package com.torvevia.reports.sdk;

import com.torvevia.reports.loader.ReportLoader;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.DocumentAccessMode;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.BusinessViewReportException;
import com.dranetor.reports.common.archive.CrystalQueryReportException;
import com.dranetor.reports.common.archive.DictionaryReportException;
import com.dranetor.reports.common.archive.FutureReportVersionException;
import com.dranetor.reports.common.archive.NativeReportVersionException;
import com.dranetor.reports.common.archive.NoSavedDataException;
import com.dranetor.reports.common.archive.ReportOlderThanVersion9Exception;
import com.dranetor.reports.common.archive.ServerGroupingException;
import com.dranetor.reports.common.archive.UniverseReportException;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.filemanagement.TemporaryFile;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads reports based on a relative path
 * set in the Engine Configuration file
 */
public class JRCReportLoader
{
  /**
   * Stays null when no reportlocation is configured. Reports are then looked up on the classpath,
   * or else as plain file paths.
   */
  private String reportRootPath = null;
  private Logger log =
    LogManager.getLogger("com.torvevia.reports.sdk.JRCCommunicationAdapter");

  /**
   * Constructor, finds the base path for reports based on the configuration
   * parameter
   */
  public JRCReportLoader()
  {
    // The root is fixed when the loader is built. Later changes to the configuration are not
    // picked up.
    loadReportLocation();
  }

  /**
   * Loads a report from the file system
   * @param sPath Path to a report file that is relative to the reportRoot path
   * @param loadLocale Locale to use when loading the report
   * @param loadFlags load flags; bit 0x800000 selects the discard-data access mode
   * @return loaded ReportDocument
   * @throws CrystalException
   */
  public ReportDocument loadReport(String sPath, Locale loadLocale, int loadFlags) throws CrystalException
  {
    return loadReport(sPath,loadLocale,loadFlags,false,DataSourceManagerFactory.createDataSourceManager());
  }

  /**
   * Loads a report from the file system
   * @param sPath Path to a report file that is relative to the reportRoot path
   * @param loadLocale Locale to use when loading the report
   * @param loadFlags load flags; bit 0x800000 selects the discard-data access mode
   * @param discardData passed on to the report loader
   * @param dataSourceManager the data source manager the loaded report is built on
   * @return loaded ReportDocument
   * @throws CrystalException
   */
  public ReportDocument loadReport(
    String sPath,
    Locale loadLocale,
    int loadFlags,
    boolean discardData,
    IDataSourceManager dataSourceManager)
    throws CrystalException
  {
    // This start time feeds the load-time message logged in the finally block.
    long timeStarted = System.currentTimeMillis();

    String sFilePath = "";

    TemporaryFile tFile = null;
    InputStream resourceStream = null;
    OutputStream tmpResourceStream = null;

    try
    {
      // This marks that the report was copied from a classpath resource into a temporary file.
      boolean bResource = false;

      if (reportRootPath != null)
      {
        //strip a leading separator and resolve against the reportRoot Path
        if ((sPath.length() > 1) &&
          ((sPath.charAt(0) == '\\') ||
          (sPath.charAt(0) == '/')))
        {
          sPath = sPath.substring(1);
        }
        // reportRootPath always ends in "/", so simple concatenation gives a valid path.
        sFilePath = reportRootPath + sPath;
        // Paths whose ".." segments would climb above the report root are refused as not found.
        // For example, "a/../../x" goes to depth -1.
        if (!staysBelowRoot(sPath))
        {
          throw new FileNotFoundException(sFilePath);
        }
      }
      else
      {
          //first, try to load the report as a resource through the current
          //thread's context ClassLoader, so it may be located anywhere on
          //the classpath
          ClassLoader loader = Thread.currentThread().getContextClassLoader();
          resourceStream = loader.getResourceAsStream(sPath);
          if (resourceStream != null)
          {
            bResource = true;
            // The loader is given a File, so the resource is first copied into a temporary .rpt
            // file.
            tFile = new TemporaryFile("jrc_tmp_", ".rpt");
            tmpResourceStream =
              new FileOutputStream(tFile.getPath());

            DataPump.pump(resourceStream, tmpResourceStream);

            if (log.isDebugEnabled())
            {
              log.debug("Loaded report " + sPath + " as resource stream");
            }

            sFilePath = tFile.getPath();
          }
          else
          {
            //if that didn't work, lets assume the relative path is just
            // a regular file.
            sFilePath = sPath;
          }
      }

      DocumentAccessMode accessMode =
        (loadFlags & 8388608) == 0 ?
        DocumentAccessMode.READ_ONLY :
        DocumentAccessMode.READ_ONLY_DISCARD_DATA;

      ReportLoader.ReportLoadResult ret =
        ReportLoader.loadReport(
          new File(sFilePath),
          loadLocale,
          accessMode,
          discardData,
          dataSourceManager);

      if (! ret.isComplete())
      {
        Throwable e = ret.getError();
        // A failed load result is reported with the path as the message argument and the loader's
        // exception as the cause.
        throw new JRCAdapterSDKException("JRC00000651",
          "",
          JRCAdapterResources.getFactory(),
          "ErrorLoadingReport",
          sPath,
          e,
          -2147215356);
      }

      ReportDocument rep = ret.getDocument();
      // Tells the document whether it came from a temporary copy. That copy is deleted in finally
      // once this method returns.
      rep.setFromTemporaryFile(bResource); // marks whether the report was loaded from a temporary copy
      return rep;
    }
    catch (FileNotFoundException e)
    {
      log.error("The report file was not found");
      String args[] = { sFilePath };
      throw new JRCAdapterSDKException("JRC00000651",
        "",
        JRCAdapterResources.getFactory(),
        "ReportNotFound",
        args,
        e,
        -2147215356);
    }
    catch(ServerGroupingException e)
    {
      log.error("Server Grouping not supported,",e);
      throw e;
    }
    catch (ReportOlderThanVersion9Exception e)
    {
      log.error("Report older than version 9,", e);
      throw e;
    }
    catch(FutureReportVersionException e)
    {
      log.error("Future Reports Not Supported,", e);
      throw e;
    }
    catch (NoSavedDataException e)
    {
      log.error("Cannot open reports without saved data,", e);
      throw e;
    }
    catch (BusinessViewReportException e)
    {
      log.error("Cannot open BusinessView reports,", e);
      throw e;
    }
    catch (UniverseReportException e)
    {
      log.error("Cannot open Universe reports,", e);
      throw e;
    }
    catch (DictionaryReportException e)
    {
      log.error("Cannot open Dictionary reports,", e);
      throw e;
    }
    catch (CrystalQueryReportException e)
    {
      log.error("Cannot open Crystal Query reports,", e);
      throw e;
    }
    catch (NativeReportVersionException e)
    {
      log.error("Cannot open post XI R3 reports,", e);
      throw e;
    }
    catch (CrystalException e)
    {
      log.error("Error loading report,", e);
      String args2[] = { e.getLocalizedMessage() };
      throw new JRCAdapterSDKException("JRC00000652",
        "",
        JRCAdapterResources.getFactory(),
        "ErrorLoadingReport",
        args2,
        e,
        -2147215356);
    }
    catch (IOException e)
    {
      log.error("IOException occured while trying to load the report");
      String args3[] = { e.getLocalizedMessage() };
      throw new JRCAdapterSDKException("JRC00000653",
        "",
        JRCAdapterResources.getFactory(),
        "ErrorLoadingReport",
        args3,
        e,
        -2147215356);
    }
    finally
    {
        // This runs on success and on failure, so the load time is logged either way.
        long timeEnded = System.currentTimeMillis();
        if (log.isInfoEnabled())
        {
            log.info("Time to load report " + sFilePath + " took " + (timeEnded - timeStarted) + " ms");
        }
        /* clean up the streams we might have opened to a temporary file */
        try
        {
            // The streams are closed before the temporary file is deleted. An IOException from
            // close skips the rest of the cleanup.
            if (resourceStream != null)
                 resourceStream.close();
            if (tmpResourceStream != null)
                 tmpResourceStream.close();
            if (tFile != null)
                 tFile.delete();
        }
        catch (IOException e)
        {}
    }
  }

  /**
   * Loads the base path to load report information
   *
   *  This function looks for a configuration parameter named reportlocation.
   *  If it is set, its path segments are resolved against the WEB-INF/lib
   *  folder of the application that holds JRCCommunicationAdapter.class:
   *  ".." strips one segment, "." is ignored and every other segment is appended.
   *  An empty value stands for the current folder.
   */
  private void loadReportLocation()
  {
    // This method leaves reportRootPath null when the key is absent, which switches loadReport to
    // classpath lookup.
    Engine engine = Engine.getDefault();
    String reportPath = engine.getConfigurationManager().getString("reportlocation");

    if (reportPath == null)
    {
       //no report location path was set in the configuration file -- this is fine a default
        //value will be assumed
        return;
    }

    //Trim surrounding white space
    reportPath = reportPath.trim();

    // A blank value resolves to the WEB-INF/lib folder itself.
    if(reportPath.equals(""))
    {
        //just use a path to the current folder
        reportPath = ".";
    }

    //Attempt to resolve the path into a URL that is valid
    this.reportRootPath = resolveReportPath(reportPath);
  }

  /**
   * Resolves reportPath against the WEB-INF/lib folder that holds the adapter class. The result
   * always ends in "/".
   */
  private String resolveReportPath(String reportPath)
  {
    //Find the application root for the product by first determine which class
    //represents the entry point
    String classNameEntry = "com/torvevia/reports/sdk/JRCCommunicationAdapter.class";

    //The URL that will be used to resolve the application root for the product
    URL urlEntry = null;

    // Without a context loader urlEntry stays null, and that is reported as an error below.
    ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

    //Logic to determine the URL to the root of the application
    if (classLoader != null)
        urlEntry = classLoader.getResource(classNameEntry);


    // This is thrown when the adapter class cannot be found through the context loader.
    if (urlEntry == null)
    {
      //We were unable to find a URL representing the root of the application
      throw new GeneralException("JRC00000654",
      "",
      JRCAdapterResources.getFactory(),
      "ErrorDeterminingRelativePath",
      Integer.valueOf(-2147217395));
    }
    else
    {
      //Get the path as a string from the URL resolved above
      String applicationRoot = urlEntry.getPath();

      //Decode any encoded spaces
      applicationRoot = StringUtil.replace(applicationRoot, "%20", " ");
      // Replace any "\" with "/" that might exist
      applicationRoot = StringUtil.replace(applicationRoot, "\\", "/");

      // Jar URLs have a path starting with "file:", and that prefix is removed so the result is a
      // plain path.
      if (applicationRoot.startsWith("file:"))
      {
        applicationRoot =
          applicationRoot.substring("file:".length());
      }

      //Convention assumes that the string below exists
      String libFolderString = "WEB-INF/lib";

      //Determine the application root by looking for the libFolderString in the path
      int idx = applicationRoot.indexOf(libFolderString);

      // Paths outside a WEB-INF/lib layout cannot be resolved.
      if (idx == -1)
      {
        //unable to resolve the root of the application
        throw new GeneralException("JRC00000655",
          "",
          JRCAdapterResources.getFactory(),
          "ErrorDeterminingRelativePath",
          Integer.valueOf(-2147217395));
      }
      else
      {
        // Everything after "WEB-INF/lib" is cut off. For example, "/app/WEB-INF/lib/x.jar!/..."
        // becomes "/app/WEB-INF/lib".
        applicationRoot =
          applicationRoot.substring(
          0,
          idx + libFolderString.length());
      }

      //Swizzle through the relative path pieces
      StringTokenizer tokens =
        new StringTokenizer(reportPath, "\\/", false);
      StringBuilder sb = new StringBuilder();

      while (tokens.hasMoreTokens())
      {
        String currentToken = tokens.nextToken();

        // ".." always removes a segment from the application root, even when it comes after a
        // normal segment. So "a/../b" gives root-parent/a/b.
        if (currentToken.equals(".."))
        {
          applicationRoot =
            stripLastSegment(applicationRoot, "/");
        }
        else
        {
          if (!currentToken.equals("."))
          {
            sb.append("/").append(currentToken);
          }
        }
      }

      //Construct the new path
      StringBuilder builder = new StringBuilder();
      builder.append(applicationRoot);

      if (sb.length() > 0)
      {
          builder.append(sb.toString());
      }

      //Normalize the path as a directory path
      if(builder.charAt(builder.length() - 1) != '/')
          builder.append("/");

      return builder.toString();
    }
  }

  /**
   * Checks that a relative path does not climb above the folder it is
   * resolved against.
   */
  private static boolean staysBelowRoot(String relativePath)
  {
    // Both slash and backslash count as separators. Empty tokens are not produced.
    StringTokenizer tokens =
      new StringTokenizer(relativePath, "\\/", false);
    int depth = 0;
    while (tokens.hasMoreTokens())
    {
      String token = tokens.nextToken().trim();
      if (token.equals(".."))
      {
        depth--;
        if (depth < 0)
        {
          return false;
        }
      }
      else if (!token.equals(".") && token.length() > 0)
      {
        depth++;
      }
    }
    return true;
  }

  /**
   * Removes the last segment, including its delimiter.
   */
  static String stripLastSegment(String str, String segDelimiter)
  {
    return stripLastSegments(str, segDelimiter, 1);
  }

  /**
   * Strips the last <code>numToStrip</code> segments off the given
   * <code>str</code>. Segments are separated by the segment
   * <code>segDelimiter</code>.
   * <p>
   * E.g. Given "urn/server/j2ee/family", "/", and <code>numToStrip</code>=2,
   * the result is "urn/server" (both "/family" and "/j2ee" have been
   * removed). Another example, given "c:/temp", "/" and
   * <code>numToStrip</code>=1, the result is "c:" ("/temp" was stripped.)
   *
   * @param str
   *            Full string that gets stripped
   * @param segDelimiter
   *            Delimiter to look for
   * @param numToStrip
   *            Number of segments to strip. A negative value is equivalent to
   *            using zero.
   * @return String Returns the new string
   */
  public static String stripLastSegments(
    String str,
    String segDelimiter,
    int numToStrip)
  {
    while (numToStrip > 0)
    {
      // If the delimiter is missing, lastIndexOf returns -1 and substring throws
      // StringIndexOutOfBoundsException.
      int indexToStrip = str.lastIndexOf(segDelimiter);
      str = str.substring(0, indexToStrip);
      numToStrip--;
    }

    return str;
  }
}
