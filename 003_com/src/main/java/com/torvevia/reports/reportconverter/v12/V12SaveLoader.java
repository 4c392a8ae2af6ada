/*
 * Loads a version 12 report file and converts it into a document of the other report library, and
 * converts such a document back into a version 12 file. loadReport reports progress in stages,
 * loads and times the file, maps each loader exception to its counterpart, checks
 * configuration-driven conditions, then builds a new document and runs a ReportConversion into it.
 * The converter field is shared state: loadReport and saveReport replace it, and getMessages,
 * isSuccessful, hasErrors and getFirstError read it, so those only make sense after one of them
 * has reached the conversion step. Each document taken with acquire is released in a finally
 * block, except the one loadLegacyReport hands back.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.performancemonitoring.ProcessingTimerEvent;
import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConversionException;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.torvevia.reports.reportconverter.ReportSaveLoader;
import com.dranetor.reports.common.LocalizableMessage;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.NoSavedDataException;
import com.dranetor.reports.common.archive.ServerGroupingException;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.progress.JRCStatusKeys;
import com.dranetor.reports.common.progress.ProgressManager;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.jalrolor.reports.common.InvalidReportFileException;
import com.jalrolor.reports.common.archive.BusinessViewReportException;
import com.jalrolor.reports.common.archive.CrystalQueryReportException;
import com.jalrolor.reports.common.archive.DictionaryReportException;
import com.jalrolor.reports.common.archive.FutureReportVersionException;
import com.jalrolor.reports.common.archive.ReportOlderThanVersion9Exception;
import com.jalrolor.reports.common.archive.UniverseReportException;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class V12SaveLoader implements ReportSaveLoader {
   /**
    * Starts null and is replaced by every conversion, so the accessors below describe only the
    * most recent load or save.
    */
   ReportConversion converter;

   /**
    * Delegates straight to the converter, so calling this before any conversion has been created
    * throws NullPointerException.
    */
   public List<Message> getMessages() {
      return converter.getMessageList();
   }

   public boolean isSuccessful() {
      return converter.isConversionSuccessful();
   }
   
   public boolean hasErrors() {
      return converter.hasConversionErrors();
   }   

   /**
    * Loads without converting; the document is returned already acquired and is not released here,
    * so releasing it is left to the caller.
    */
   public ReportDocument loadLegacyReport(File file, Locale locale, boolean savedDataEnabled, 
                                          WorkerProgress progress) throws FileNotFoundException, SaveLoadException {                                                                     
      try {
         ReportDocument doc = ReportLoaderV12.load(file.getPath(), false, savedDataEnabled, locale, progress);
                                                   
         doc.acquire();
         
         return doc;
      } 
      catch (com.jalrolor.reports.common.SaveLoadException e) {
         throw new ReportConversionException("JRC00003448",null,ReportConverterResources.getLoader(),"loadFailed",e);
      }
   } 
   
   /**
    * Checks the main report first, then subreports from index 0 upward, stopping at the first one
    * using server grouping; with zero subreports only the main report decides.
    */
   private boolean hasPushDownGrouping(ReportDocument doc) {
      if(doc.getDataSourceManager().isUsingServerGrouping())
         return true;
        
      int nSubreports = doc.getNSubreportDocuments();
        
      for(int i=0; i<nSubreports; i++) {
         ReportDocument sub = doc.getNthSubreportDocument(i);
            
         if(sub.getDataSourceManager().isUsingServerGrouping())
            return true;
      }
      
      return false;
   }
      
   /**
    * Declares four progress stages but begins only stages 0 and 1 here.
    */
   public com.dranetor.reports.reportdefinition.ReportDocument loadReport(File file, Locale locale, boolean savedDataEnabled, ProgressManager manager) throws FileNotFoundException, SaveLoadException {
      manager.setStatus(JRCStatusKeys.TOTAL_STAGES, 4);
      
      manager.beginStage();
      manager.setStatus(JRCStatusKeys.CURRENT_STAGE, 0);
      manager.setStatus(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(ReportConverterResources.getLoader(),"loadingReport"));
        
      Engine engine = Engine.getDefault();
        
      ConfigurationManager configManagerCR = engine.getConfigurationManager();
      // Reads the setting from this engine (false if absent) and copies it to the version 12
      // engine before loading, so both engines agree on universe report support.
      boolean supportUniverseCR = configManagerCR.getBoolean("SupportUniverseReport", false);
        
      com.jalrolor.reports.common.engine.ConfigurationManager configManagerV12 = com.jalrolor.reports.common.engine.Engine.getDefault().getConfigurationManager();
                
      configManagerV12.setProperty("SupportUniverseReport", supportUniverseCR);

      // Started before the try so that the finally below stops it whether the load succeeds or
      // throws.
      manager.getTimer().start(ProcessingTimerEvent.LOADING_REPORT);
        
      ReportDocument docV12;        
        
      // Each catch rethrows the loader's exception as the like-named exception of the other
      // library, keeping the original as the cause.
      try {
         docV12 = ReportLoaderV12.load(file.getPath(), false, savedDataEnabled, locale, manager);
      }
      catch (ReportOlderThanVersion9Exception e) {
         throw new com.dranetor.reports.common.archive.ReportOlderThanVersion9Exception("JRC00003449", null, e);
      }
      catch (FutureReportVersionException e) {
         throw new com.dranetor.reports.common.archive.FutureReportVersionException("JRC00003450", null, e);
      }
      catch (BusinessViewReportException e) {
         throw new com.dranetor.reports.common.archive.BusinessViewReportException("JRC00003451", null, e);
      }
      catch (UniverseReportException e) {
         throw new com.dranetor.reports.common.archive.UniverseReportException("JRC00003452", null, e);
      }
      catch (DictionaryReportException e) {
         throw new com.dranetor.reports.common.archive.DictionaryReportException("JRC00003453", null, e);
      }
      catch (CrystalQueryReportException e) {
         throw new com.dranetor.reports.common.archive.CrystalQueryReportException("JRC00003454", null, e);
      }
      catch (InvalidReportFileException e) {
         throw new com.dranetor.reports.common.InvalidReportFileException("JRC99999999",null,ReportConverterResources.getLoader(),"loadFailed",e);
      }
      catch (com.jalrolor.reports.common.SaveLoadException e) {
         throw new ReportConversionException("JRC00003455",null,ReportConverterResources.getLoader(),"loadFailed",e);
      }   
      finally {
         manager.getTimer().stop(ProcessingTimerEvent.LOADING_REPORT);
      }          
        
      com.dranetor.reports.reportdefinition.ReportDocument docCR = null;
        
      try {
         docV12.acquire();
                  
         IReportDefinition mrpt = docV12.getReportDefinition();
         
         // Example: with the flag on, a report with no database fields and zero tables gets false
         // here and may load without saved data; with one table it gets true.
         boolean savedDataRequired = configManagerCR.getBoolean("OnlyReportWithSavedDataCanLoad", false) && (mrpt.usesDatabaseFields() || mrpt.getDatabase().getTableCount() > 0);
                                 
         if(savedDataRequired) {
            boolean hasSavedData = docV12.getDataSourceManager().hasSavedData();
            
            if(!hasSavedData) 
               throw new NoSavedDataException("JRC00003456", null);            
         }
                
         // Runs before the new document is created, so a rejected report costs no conversion work.
         boolean disallowServerGroups = configManagerCR.getBoolean("DisallowReportsUsingPushDownGroupingToLoad", false);

         if(disallowServerGroups && hasPushDownGrouping(docV12))
            throw new ServerGroupingException("JRC00003457", null);                
                
         manager.beginStage();
         manager.setStatus(JRCStatusKeys.CURRENT_STAGE, 1);
         manager.setStatus(JRCStatusKeys.CURRENT_ACTIVITY, new LocalizableMessage(ReportConverterResources.getLoader(),"initializingNewReport"));
                                 
         // The new document takes its settings from the loaded one and shares the same progress
         // manager.
         docCR = com.dranetor.reports.reportdefinition.ReportDocument.createReport(DataSourceManagerFactory.getDefault(), locale, docV12.getDocumentSettings(), manager);
                
         try {
            // The version 12 document is the first argument here and in saveReport; the direction
            // comes from calling prepare here versus execute there.
            converter = new ReportConversion(docV12, docCR, manager);

            converter.prepare();                                                      
                                                
            // The formula compilation check runs only when this flag is set, after prepare has
            // done its work.
            if(configManagerCR.getBoolean("AllFormulasMustCompileAtLoadTime", false)) {
               ReportConversionException.FormulaCompilationFailure compileError = converter.checkFormulaCompilation();
            
               if(compileError != null)
                  throw compileError;
            }            
            
            // Checked in order: saved data conversion, then subreport links, then whether the
            // converted document ended up with saved data; the first failure is thrown.
            if(savedDataRequired) {
               ReportConversionException.SavedDataConversionFailure savedDataError = converter.checkSavedDataConversion();
               
               if(savedDataError != null) 
                  throw savedDataError;
                                    
               ReportConversionException.SubreportLinksFailure subreportLinkError = converter.checkSubreportLinks();
                  
               if(subreportLinkError != null) 
                  throw subreportLinkError;               
               
               if(!docCR.getDataManager().hasSavedData())
                  throw new NoSavedDataException("JRC00003458", null);               
            }
         } 
         finally {      
            // a document whose conversion failed is discarded
            if(!converter.isConversionSuccessful()) {
               // Nulling the variable makes the method return null when conversion fails without
               // throwing.
               docCR.dispose();
               docCR = null;
            }
         }                  
      }
      finally {
         // The loaded document is released on every path once conversion has finished or failed.
         docV12.release();
      }          
        
      // Null when the converter reported failure without raising an exception.
      return docCR;                     
   }    
         
   /**
    * Uses savedDataEnabled set to true as the default.
    */
   public com.dranetor.reports.reportdefinition.ReportDocument loadReportWithDefaults(File file, Locale locale, ProgressManager manager) throws FileNotFoundException, SaveLoadException {
      return loadReport(file, locale, true, manager);
   }      
      
   /**
    * Converts in the reverse direction: an empty version 12 document is created, with the worker
    * progress wrapped in V12Progress, and filled by the converter.
    */
   public void saveReport(com.dranetor.reports.reportdefinition.ReportDocument srcDoc, File destFile, WorkerProgress progress) throws ReportConversionException {      
      ReportDocument dstDoc = ReportDocument.CreateSimpleReport(com.jalrolor.reports.dataengine.DataSourceManagerFactory.getDefault(), srcDoc.getLocale(), new V12Progress(progress));
                
      dstDoc.acquire();
      
      try {
         converter = new ReportConversion(dstDoc, srcDoc, progress);
                        
         converter.execute();
                        
         // A failed conversion is reported using the exception carried by the first error message.
         if(!converter.isConversionSuccessful())
            throw new ReportConversionException("JRC99999999",null,ReportConverterResources.getLoader(),"failed",getFirstError().getException());
                        
         // Saved data conversion is checked only when the source document has saved data.
         if(srcDoc.hasSavedData()) {
            ReportConversionException.SavedDataConversionFailure savedDataError = converter.checkSavedDataConversion();
               
            if(savedDataError != null) 
               throw savedDataError;
         }                        
                 
         try {
            // A save that returns false and one that throws both become ReportConversionException,
            // with different message keys.
            if(!dstDoc.saveDocument(destFile.getPath()))
               throw new ReportConversionException("JRC00003459",null,ReportConverterResources.getLoader(),"didntSave");
         }
         catch(com.jalrolor.reports.common.SaveLoadException error) {
            throw new ReportConversionException("JRC00003460",null,ReportConverterResources.getLoader(),"failedToSave",error);
         }
      }
      finally {
         // Released whether conversion or saving failed or succeeded.
         dstDoc.release();
      }		                       
   }
        
   /**
    * Scans messages in list order and returns the first of type ERROR; for [warning, error A,
    * error B] it returns error A, and it returns null for a null or empty list or one with no
    * errors.
    */
   public Message getFirstError() {
      List list = getMessages();
        
      if(list != null && list.size() > 0) {
         for(Iterator it = list.iterator(); it.hasNext(); ) {
            Message message = (Message)it.next();
                
            if(message.getType() == Message.Type.ERROR)
               return message;
         }
      }
        
      return null;
   }
   
   /**
    * Always throws, so this loader cannot be used to test whether a file is supported.
    */
   public boolean isSupportedFile(File file) throws IOException {
      throw new UnsupportedOperationException();
   }
      
   /**
    * A fixed, non-localized description.
    */
   public String getDescription() {
      return "Crystal Reports Version 12 Save/Loader";
   }   
}
