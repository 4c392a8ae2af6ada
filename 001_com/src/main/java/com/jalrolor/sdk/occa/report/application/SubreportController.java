/*
 * Manages the subreports of one report client document: it lists them, routes data-source and
 * table-location changes to each subreport's own database controller, edits subreport links, and
 * imports a subreport from a report file. Every per-subreport call finds the subreport by name
 * through the held client document, so setClientDocument or attachClientDocument must run before
 * any public method. Importing fills a property bag for an ImportSubreportAction, performs it
 * through the report definition controller, then sends a follow-up request and copies that
 * request's result entry back into the action's properties. Subreport objects in the definition
 * are found by scanning every subreport-kind report object for a matching name.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.IDataSet;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.data.IXMLDataSet;
import com.jalrolor.sdk.occa.report.definition.ISection;
import com.jalrolor.sdk.occa.report.definition.ISubreportObject;
import com.jalrolor.sdk.occa.report.definition.ReportObjects;
import com.jalrolor.sdk.occa.report.definition.SubreportLinks;
import com.jalrolor.sdk.occa.report.definition.SubreportObject;
import com.jalrolor.sdk.occa.report.document.IReportDocument;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.IStrings;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.Strings;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.sql.ResultSet;
import java.util.EventObject;

public class SubreportController extends ControllerBase
{
   SubreportController()
   {
   }

   /**
    * Forwards a mapping event to every registered listener, picking the callback from the numeric
    * value of the event kind. Values other than 3, 4, 5 and 10 call nothing, and events that are
    * not MappingEvent instances are dropped before any listener is touched. Each listener is cast
    * to IDatabaseControllerEventListener, so only listeners of that type may be registered here.
    */
   @Override
   void fireEvent(MappingEventType kind, EventObject event) throws ReportSDKException
   {
      if (event instanceof MappingEvent) {
         MappingEvent databaseEvent = (MappingEvent)event;

         for (int i = 0; i < this.getListeners().size(); ++i) {
            IDatabaseControllerEventListener listener = (IDatabaseControllerEventListener)this.getListeners().elementAt(i);
            switch (kind.getValue()) {
               case 3:
                  listener.onChanged(databaseEvent);
                  break;
               case 4:
                  listener.onChanging(databaseEvent);
                  break;
               case 5:
                  listener.onDataSourceChanged(databaseEvent);
                  break;
               case 10:
                  listener.onDataSourceChanging(databaseEvent);
            }
         }

      }
   }

   /**
    * Delegates to the named subreport's own database controller, so the result is that subreport's
    * database, not the main report's.
    */
   public IDatabase getSubreportDatabase(String subreportName) throws ReportSDKException
   {
      ISubreportClientDocument subreport = this.clientDocument.getSubreport(subreportName);
      return subreport.getDatabaseController().getDatabase();
   }

   /**
    * Plain alias for getSubreportNames, which reads the names straight from the client document.
    */
   public IStrings querySubreportNames() throws ReportSDKException
   {
      return this.getSubreportNames();
   }

   public IStrings getSubreportNames() throws ReportSDKException
   {
      return this.clientDocument.getSubreportNames();
   }

   /**
    * Both tables must be non-null; otherwise IllegalArgumentException is thrown before the
    * subreport is even looked up.
    */
   public void setTableLocation(String subreportName, ITable currentTable, ITable newTable) throws ReportSDKException
   {
      if (currentTable != null && newTable != null) {
         DatabaseController databaseController = this.clientDocument.getSubreport(subreportName).getDatabaseController();
         databaseController.setTableLocation(currentTable, newTable);
      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Each setDataSource overload only resolves the named subreport and passes its arguments
    * unchanged to that subreport's DatabaseController.
    */
   public void setDataSource(String subreportName, ResultSet resultSet, String tableName, String tableAlias) throws ReportSDKException
   {
      DatabaseController databaseController = this.clientDocument.getSubreport(subreportName).getDatabaseController();
      databaseController.setDataSource(resultSet, tableName, tableAlias);
   }

   public void setDataSource(String subreportName, IDataSet dataSet, String tableName, String tableAlias) throws ReportSDKException
   {
      DatabaseController databaseController = this.clientDocument.getSubreport(subreportName).getDatabaseController();
      databaseController.setDataSource(dataSet, tableName, tableAlias);
   }

   public void setDataSource(String subreportName, Object dataSource) throws ReportSDKException
   {
      DatabaseController databaseController = this.clientDocument.getSubreport(subreportName).getDatabaseController();
      databaseController.setDataSource(dataSource);
   }

   public void setDataSource(String subreportName, IXMLDataSet dataSet, String tableName, String tableAlias) throws ReportSDKException
   {
      DatabaseController databaseController = this.clientDocument.getSubreport(subreportName).getDatabaseController();
      databaseController.setDataSource(dataSet, tableName, tableAlias);
   }

   /**
    * setClientDocument and attachClientDocument make the same assignment; one of them must run
    * first, since every lookup goes through clientDocument.
    */
   void setClientDocument(ReportClientDocument document)
   {
      this.clientDocument = document;
   }

   void attachClientDocument(ReportClientDocument document)
   {
      this.clientDocument = document;
   }

   // Note that returned object is the client document for the imported subreport
   public ISubreportClientDocument importSubreport(String name, String reportPath, ISection section) throws ReportSDKException
   {
      // The section is checked here because its width and height are read before the full overload
      // runs; the subreport is placed at the section's top-left corner and sized to fill it.
      if (section == null) {
         throw new IllegalArgumentException();
      } else {
         return this.importSubreport(name, reportPath, section, 0, 0, section.getWidth(), section.getHeight());
      }
   }

   public ISubreportClientDocument importSubreport(String name,
                                                   String reportPath,
                                                   ISection section,
                                                   int left,
                                                   int top,
                                                   int width,
                                                   int height)
      throws ReportSDKException
   {
      // Name must be non-empty and section non-null; anything else is rejected with
      // IllegalArgumentException before any work is done.
      if (name != null && name.length() != 0 && section != null) {
         // The report definition must be loaded before the import action can be performed against
         // it.
         this.clientDocument.getReportDefController().ensureLoaded();
         // In the same process the report is passed by path under "ReportURI"; otherwise the file
         // is read here and shipped as bytes under "ByteArray".
         boolean inSameProcess = this.getRemoteAgent().getCommunicationChannel().getAdapter().isInSameProcess();
         byte[] bytes = null;
         ByteArray byteArray = null;
         // With a remote channel and a null or empty path, byteArray stays null, so the bag
         // carries neither a path nor bytes.
         if (reportPath != null && reportPath.length() > 0 && !inSameProcess) {
            try {
               bytes = FileUtils.readFileBytes(reportPath);
            } catch (Exception e) {
               // Any failure reading the file becomes a client-doc exception carrying the
               // localized invalid-path message and the original cause.
               ReportSDKClientDocException.throwReportSDKClientDocException(
                  -2147215358,
                  SDKResourceManager.getString("Error_InvalidFilePath", this.clientDocument.getLocale()),
                  e);
            }

            byteArray = new ByteArray(bytes);
         }

         ImportSubreportAction action = new ImportSubreportAction();
         action.setController(this);
         PropertyBag bag = new PropertyBag();
         // The host section is named in the bag only when it has a name.
         if (section.getName() != null) {
            bag.put("InsDelGeneric_HostName", section.getName());
         }

         bag.put("Name", name);
         if (inSameProcess) {
            bag.put("ReportURI", reportPath);
         } else if (byteArray != null) {
            bag.put("ByteArray", byteArray);
         }

         bag.put("Left", new Integer(left));
         bag.put("Top", new Integer(top));
         bag.put("Width", new Integer(width));
         bag.put("Height", new Integer(height));
         bag.put("InsDelGeneric_Index", new Integer(-1));
         // While the document has not yet fetched its subreport names, the action is also asked to
         // query them; restoreSubreport likewise fills the names only while they are still null.
         if (this.clientDocument.getSubreportNames() == null) {
            bag.putBooleanValue("QueryNames", true);
         }

         // setProperties clones the bag, so the bag cannot change the action's state after this point.
         action.setProperties(bag);
         ReportDefController reportDefController = this.clientDocument.getReportDefController();
         reportDefController.perform(action, true);
         Strings names = new Strings();
         names.add(name);
         // The follow-up request carries the new subreport's name and the flag 1 when in the same
         // process, 0 otherwise. Its result bag must hold "ByteArray" or else
         // "SubreportDocReference", checked in that order, and the entry found is copied into the
         // action's properties. A result that is not a PropertyBag is skipped without error.
         IXMLSerializable resultObj = this.sendRequest(323, inSameProcess ? 1 : 0, names).getResultObj();
         if (resultObj instanceof PropertyBag) {
            PropertyBag resultBag = (PropertyBag)resultObj;
            String key = "ByteArray";
            if (resultBag.containsKey(key)) {
               action.properties.put(key, resultBag.get(key));
            } else {
               key = "SubreportDocReference";
               if (resultBag.containsKey(key)) {
                  action.properties.put(key, resultBag.get(key));
               } else {
                  // Neither expected key is present, so an exception with an empty message is
                  // raised.
                  ReportSDKException.throwReportSDKException(-2147215357, "");
               }
            }
         }

         // The new subreport object is found again by name so the host section's height can be
         // adjusted around it.
         SubreportObject subreportObject = this.getSubreportObject(name);
         this.clientDocument
            .getReportDefController()
            .getReportObjectController()
            .adjustSectionHeightOnUpdateReportObject(section, subreportObject);
         // The returned document is fetched by name, so this relies on the perform step having
         // registered the subreport with the client document.
         return this.clientDocument.getSubreport(name);
      } else {
         throw new IllegalArgumentException();
      }
   }

   ReportClientDocument getClientDocument()
   {
      return this.clientDocument;
   }

   /**
    * Re-registers the subreport document stored in the bag under its subreport object's name,
    * first restoring the names list from the bag only if the document has none yet.
    */
   void restoreSubreport(PropertyBag bag) throws ReportSDKException
   {
      IReportDocument document = (IReportDocument)bag.get("Document");
      ISubreportObject subreportObject = (ISubreportObject)bag.get("InsDelGeneric_Object");
      if (this.clientDocument.getSubreportNames() == null) {
         IStrings names = (IStrings)bag.get("Names");
         this.clientDocument.setSubreportNames(names);
      }

      this.clientDocument.addSubreport(subreportObject.getSubreportName(), document);
   }

   /**
    * Counterpart of restoreSubreport: unregisters the subreport named by the bag's subreport
    * object.
    */
   void removeSubreport(PropertyBag bag) throws ReportSDKException
   {
      ISubreportObject subreportObject = (ISubreportObject)bag.get("InsDelGeneric_Object");
      this.clientDocument.removeSubreport(subreportObject.getSubreportName());
   }

   public ISubreportClientDocument getSubreport(String subreportName) throws ReportSDKException
   {
      return this.clientDocument.getSubreport(subreportName);
   }

   public SubreportLinks getSubreportLinks(String subreportName) throws ReportSDKException
   {
      // Returns null rather than failing when the report has subreports but none with this name.
      SubreportObject subreportObject = this.getSubreportObject(subreportName);
      return subreportObject != null ? subreportObject.getSubreportLinks() : null;
   }

   public void setSubreportLinks(String subreportName, SubreportLinks links) throws ReportSDKException
   {
      // The links are set on a clone(true) copy, which then replaces the original through the
      // report object controller's modify; an unknown name is silently ignored.
      SubreportObject subreportObject = this.getSubreportObject(subreportName);
      if (subreportObject != null) {
         SubreportObject modified = (SubreportObject)subreportObject.clone(true);
         modified.setSubreportLinks(links);
         this.clientDocument
            .getReportDefController()
            .getReportObjectController()
            .modify(subreportObject, modified);
      }

   }

   /**
    * Linear scan of all subreport-kind report objects, comparing names with equals, so matching is
    * case-sensitive. With no subreport objects at all an error is raised; with some but no match,
    * null is returned. For example, with subreports "A" and "B", looking up "C" gives null, while
    * the same lookup in a report without subreports raises the not-found error.
    */
   public SubreportObject getSubreportObject(String subreportName) throws ReportSDKException
   {
      ReportDefController reportDefController = this.clientDocument.getReportDefController();
      ReportObjects objects = reportDefController.findReportObjects(ReportObjectKind.subreport);
      if (objects != null && !objects.isEmpty()) {
         for (int i = 0; i < objects.size(); ++i) {
            SubreportObject object = (SubreportObject)objects.get(i);
            if (object.getSubreportName().equals(subreportName)) {
               return object;
            }
         }

         return null;
      } else {
         ReportSDKException.throwReportSDKException(
            -2147213285,
            SDKResourceManager.getString("Error_ReportObjectNotFound", this.clientDocument.getLocale()));
         return null;
      }
   }

   /**
    * Set by setClientDocument or attachClientDocument; null until one of them runs.
    */
   private ReportClientDocument clientDocument = null;
}
