package com.dranetor.reports.exportinterface2;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Sub-interfaces add the processing call, which goes between initializeExportJob and
 * finalizeExportJob. After a failed run, pass false to finalizeExportJob so the exporter does its
 * cleanup. The caller owns the output stream the whole time: no method here closes it, so the
 * caller must close it after finalizing, on both the success and the failure path. The name
 * resolver lets legacy property names be translated before the properties are validated and set.
 */
public interface ICrystalExporter
{
  /*
   * This method gives information that is common across multiple implementations of this interface. For example the
   * MimeType
   */
  ICrystalExportFormatInfo getFormatInfo();

  /*
   * As we move forward with this interface, we naturally must take into account legacy support (e.g. export interface v1).
   * This interface forces various implentations of this interface to support a name resolution mechanism.
   */
  ILegacyExporterNameResolver getNameResolver();

  /*
   * Sets the logger service to use.
   */
  void setLoggerService(ILoggerService loggerService);

  /**
   * This method basically validates the given properties as supported by this formatter. This includes verifying the valid property names and property
   * values.
   *
   * @param properties - The properties to validate
   * @param ignoreUnknown - <code>false</code> to throw a {@link com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException}
   * if the properties contain any unknown properties (e.g. properties not supported by this reporting engine). <code>true</code> otherwirse.
   *
   * @throws com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException
   *   If anything is invalid
   */
  void validateAndFilterExportProperties(Properties properties, boolean ignoreUnknown) throws IllegalExportPropertyValueException;

  /**
   * Sets the export properties. The list of available properties can be found in {@link ICrystalExportFormatInfo} via
   * the {@link ICrystalExportFormatInfo#getPropertyNames()} method.
   *
   * @param properties - The properties to set
   *
   * @see {@link #getFormatInfo()}
   * @see {@link #validateAndFilterExportProperties(Properties, boolean)}
   *
   * @throws com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException
   *   If anything is invalid
   */
  void setExportProperties(Properties properties) throws IllegalExportPropertyValueException;

  /**
   * Starts an export job. This creates a job for exporting. It knows about the host report, as well an output stream.
   * All output is sent directly to this stream. When the job is complete, the
   * user must call {@link #finalizeExportJob}
   *
   * <P> NOTE: <b>you are responsible for cleaning up the outputstream. This interface will newer close it</b>
   *
   * @param reportInfo - Info about the report we are exporting
   * @param outputStream - The output stream to write to
   *
   * @throws IOException If a problem occurs
   * @throws ExportException  If an export exception occurrs
   */
  void initializeExportJob(IReportInfoForExportJob reportInfo, OutputStream outputStream) throws IOException, ExportException;

  /**
   * Finalizes an export job. This basically tells the exporter job is complete.
   *
   * <P> NOTE: <b>you are responsible for cleaning up the outputstream. This interface will never close it</b>
   *
   * @param ok - if <code>true</code> then job finalized to a known state. If not, then the state is not known, and the
   *  method will do any appropriate cleanup.
   *
   * @throws IOException If a problem occurs
   * @throws ExportException  If an export exception occurrs
   *
   * @see {@link #initializeExportJob(IReportInfoForExportJob, OutputStream)}
   */
  void finalizeExportJob(boolean ok) throws IOException, ExportException;
  
  
}
