package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.proxy.remoteagent.ResultInfo;
import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.sdk.occa.report.data.IDataSet;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.ITable;
import com.dranetor.sdk.occa.report.data.IXMLDataSet;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISubreportObject;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.SubreportLinks;
import com.dranetor.sdk.occa.report.definition.SubreportObject;
import com.dranetor.sdk.occa.report.document.IReportDocument;
import com.dranetor.sdk.occa.report.lib.ByteArray;
import com.dranetor.sdk.occa.report.lib.DoWithoutController;
import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.lib.ReportSDKClientDocException;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.undomanager.OpenParentState;

import java.sql.ResultSet;
import java.util.EventObject;

/**
 * Forwards subreport requests to the ReportClientDocument given through setClientDocument or
 * setDocument. Database calls go to the named subreport's own database controller, not to the main
 * report's.
 */
public class SubreportController extends ReportDocumentAction
{
	/**
	 * The constructor hands its argument only to the superclass, so this field stays null until
	 * setClientDocument or setDocument runs. Every public method below dereferences it.
	 */
	private ReportClientDocument clientDocument = null;
	
	SubreportController(ReportClientDocument clientDocument)
	{
		super(clientDocument);
	}
	
	@Override
	void dispatchEvent(ControllerEventType changeType, EventObject subject)
	throws ReportSDKException
	{
		// Only DatabaseControllerEvent subjects are dispatched. Any other subject returns without touching
		// the listeners.
		if ( !(subject instanceof DatabaseControllerEvent) )
			return;
		
		DatabaseControllerEvent table = (DatabaseControllerEvent)subject;
		// The listener count is read again on each pass rather than once before the loop.
		for ( int i = 0; i < getListeners().size(); i++)
		{
			// Every registered listener must implement IDatabaseControllerEventListener. Any other
			// type fails this cast, even when the change code matches no case below.
			IDatabaseControllerEventListener controller = (IDatabaseControllerEventListener)getListeners().get(i);
			
			// Codes 3, 4, 5 and 10 go to onChanged, onChanging, onDataSourceChanged and
			// onDataSourceChanging. Any other code notifies no one.
			switch ( changeType.value() )
			{
			case 3:
				controller.onChanged(table);
				break;
			case 4:
				controller.onChanging(table);
				break;
			case 5:
				controller.onDataSourceChanged(table);
				break;
			case 10:
				controller.onDataSourceChanging(table);			
				break;
			}
		}
	}
    
    /**
     * Gets the database for a subreport.
     * @param subreportName the name of the subreport.
     */
    public IDatabase getSubreportDatabase(String subreportName)
    throws ReportSDKException
    {
        ISubreportClientDocument r = clientDocument.getSubreport(subreportName);
        return r.getDatabaseController().getDatabase();
    }
    /**
     *  Returns a collection of strings containing the names of all subreports in the document.<br>
     *  <br>
     *  If the request is invalid, an exception will be thrown.<br>
     *  @return collection containing subreport names
     */
    public IStrings querySubreportNames() throws ReportSDKException
    {
        return getSubreportNames();
    }     
    /**
     *  Returns a collection of strings containing the names of all subreports in the document.
     *  If the request is invalid, an exception will be thrown.
     *  @return collection containing subreport names
     */
    public IStrings getSubreportNames()
           throws ReportSDKException
    {
        return clientDocument.getSubreportNames();
    }
    /**
     *  Changes an oldTable to a newTable in the subreport client document.<br>
    *  <br> 
    *  This method requires the following parameters.
    *  @param subreportName                 Name of the subreport.
    *  @param clonedOldTable                original report table to be replaced.
    *  @param clonedNewTable                new table to be used.
     */
    public void setTableLocation(String subreportName, ITable clonedOldTable, ITable clonedNewTable)
           throws ReportSDKException
    {
        // Both tables are checked before the subreport is looked up, so a null table fails before
        // any request is made.
        if ( clonedOldTable == null || clonedNewTable == null )
            throw new IllegalArgumentException();

        ISubreportClientDocument r = clientDocument.getSubreport(subreportName);
        r.getDatabaseController().setTableLocation(clonedOldTable, clonedNewTable); 
    }    
    /**
     *  Sets the new resultset to subreport.
     *  @param subreportName      Name of the subreport.
     *  @param resultSet          JDBC resultset to be used.
     *  @param tableName          Name of the table to be used.
     *  @param alias              Alias name for the table.
     */
    public void setDataSource(String subreportName, ResultSet resultSet, String tableName, String alias)
           throws ReportSDKException
    {
        // Java picks the overload from the static type of resultSet. A bare null argument does not
        // compile against these overloads without a cast.
        ISubreportClientDocument r = clientDocument.getSubreport(subreportName);        
        r.getDatabaseController().setDataSource(resultSet, tableName, alias);    

    }        
    /**
     *  Sets the new resultset to subreport.
     *  @param subreportName      Name of the subreport.
     *  @param resultSet          Crystal resultset to be used.
     *  @param tableName          Name of the table to be used.
     *  @param alias              Alias name for the table.
     */
    public void setDataSource(String subreportName, CrystalResultSet resultSet, String tableName, String alias)
           throws ReportSDKException
    {
        ISubreportClientDocument r = clientDocument.getSubreport(subreportName);        
        r.getDatabaseController().setDataSource(resultSet, tableName, alias);    

    }       
    /**
     *  Sets the new resultset to subreport.
     *  @param subreportName      Name of the subreport.
     *  @param resultSet          IDataSet result to be used.
     *  @param tableName          Name of the table to be used.
     *  @param alias              Alias name for the table.
     */
    public void setDataSource(String subreportName, IDataSet resultSet, String tableName, String alias)
           throws ReportSDKException
    {
        ISubreportClientDocument r = clientDocument.getSubreport(subreportName);        
        r.getDatabaseController().setDataSource(resultSet, tableName, alias);    

    }       
    /**
     *  Sets the new dataset to subreport.
     *  @param subreportName      Name of the subreport.
     *  @param dataSet            Java object to be used as the data source.
     */
    public void setDataSource(String subreportName, Object dataSet)
           throws ReportSDKException
    {
        // A ResultSet held in a variable of static type Object lands here, not in the JDBC
        // overload.
        ISubreportClientDocument r = clientDocument.getSubreport(subreportName);        
        r.getDatabaseController().setDataSource(dataSet);    

    }           
    /**
     *  Sets the new resultset to subreport.
     *  @param subreportName      Name of the subreport.
     *  @param resultSet          IXMLDataSet result to be used.
     *  @param tableName          Name of the table to be used.
     *  @param alias              Alias name for the table.
     */
    public void setDataSource(String subreportName, IXMLDataSet resultSet, String tableName, String alias)
           throws ReportSDKException
    {
        ISubreportClientDocument r = clientDocument.getSubreport(subreportName);        
        r.getDatabaseController().setDataSource(resultSet, tableName, alias);    

    }       
   
    /**
     * This and setDocument both assign the same field; either one makes the controller usable.
     */
    void setClientDocument(ReportClientDocument clientObj)
    {
    	clientDocument = clientObj;
    }
        
    void setDocument( ReportClientDocument clientDocument)
    {
        this.clientDocument = clientDocument;
    }
    
    /**
     *  Imports a subreport into the client document.<br>
     *  <br>
     *  If the subreport object cannot be imported successfully, an exception will be thrown.<br>
     *  @param  subreportName the subreport name.
     *  @param  fileName reference main report name or file path
     *  @param  section specifies where to place this subreport
     *  @return   the imported subreport client document object
     */
    public ISubreportClientDocument importSubreport(String subreportName, String fileName, ISection section)
              throws ReportSDKException
    {
        // Checked first because the section's width and height are read for the defaults below.
        if ( section == null )
            throw new IllegalArgumentException();
        
        // Without explicit bounds the subreport sits at 0,0 and spans the whole section. For
        // example, an 11520 by 500 section gives width 11520 and height 500.
        return importSubreport(subreportName, fileName, section, 0, 0, section.getWidth(), section.getHeight());
    }    

    /**
     *  Imports a subreport into the client document.<br>
     *  <br>
     *  If a null section is specified, an exception will be thrown.<br>
     *  If the subreport object cannot be imported successfully, an exception will be thrown.<br>
     *  @param  subreportName the subreport name.
     *  @param  fileName reference main report name or file path
     *  @param  section specifies where to place this subreport
     *  @param left x-position of the object.
     *  @param top y-position of the object.
     *  @param width width of the object.
     *  @param height height of the object.     
     *  @return   the imported subreport client document object
     */
    public ISubreportClientDocument importSubreport(String subreportName, String fileName, ISection section,
        int left, int top, int width, int height)
           throws ReportSDKException
    {    	
        // The name must be non-null and non-empty. fileName may be null or empty, in which case no
        // file bytes are sent.
        if ( subreportName == null || subreportName.length() == 0 || section == null)
            throw new IllegalArgumentException();    	
        ReportDefController reportController = clientDocument.getReportDefController();
        // Checked before any file is read or any request is sent, so a read-only document fails
        // without side effects.
        reportController.checkDesignRights();
        // With report URIs, fileName goes to the server as "ReportURI" and is never read locally.
        // Otherwise its bytes are read and sent as "ByteArray".
        boolean isUri = ClientDocument.isCeisOrCecuidUri(fileName);

        byte[] imageBuffer = null;
        ByteArray imageBufferArray = null;
        if ( fileName != null && fileName.length() > 0 && !isUri )
        {
            try
            {
                imageBuffer = FileUtil.readAllBytes(fileName);
            }
            catch (Exception e)
            {
                // A read failure is reported with the invalid-file-path message, and the cause is
                // kept.
                ReportSDKClientDocException.throwReportSDKClientDocException(-2147215358, 
                    SDKResourceManager.getString("Error_InvalidFilePath",clientDocument.getLocale()), e);
            }
            imageBufferArray = new ByteArray( imageBuffer );
        }	    
        ImportSubreportAction actionObj = new ImportSubreportAction();
        actionObj.setController(this);      
        PropertyBag propertyBag = new PropertyBag();
        
        // The host section's name is sent only when the section has one.
        if(section.getName() != null)
        {
             propertyBag.put("InsDelGeneric_HostName", section.getName());
        }

        propertyBag.put("Name", subreportName);

        if(isUri)
        {
        	  propertyBag.put("ReportURI",  fileName);
        }
        else
        {
            if( imageBufferArray != null )
               propertyBag.put("ByteArray",  imageBufferArray);
        }
            
        propertyBag.put("Left", new Integer(left));
        propertyBag.put("Top", new Integer(top));
        propertyBag.put("Width", new Integer(width));
        propertyBag.put("Height", new Integer(height));
        propertyBag.put("InsDelGeneric_Index", new Integer(-1));
        
        //check if subreport names have been obtained
        IStrings names = clientDocument.getSubreportNamesField();
        // The server is asked for the subreport names only while none are held locally.
        // insertSubreport stores the returned "Names" under the same condition.
        if ( names == null )
        	propertyBag.putBooleanValue("QueryNames", true); 
        
        //send insert request to server
        actionObj.setProperties(propertyBag);
        // The insert request must complete before the import request below, which asks for the
        // document of the subreport just inserted.
        reportController.recordAction(actionObj, true);
        
        //import subreport document
        Strings subreportNames = new Strings();
        subreportNames.add(subreportName);
        PropertyBag importBag = new PropertyBag();
        // Options is 1 for URI-based imports and 0 for byte-array imports, matching how the
        // subreport was supplied above.
        importBag.putIntValue("Options", isUri? 1 : 0 );
        importBag.put("Names", subreportNames );
        ResultInfo result = sendRequest(323, 0, importBag);
        IXMLSerializable obj = result.getResultObj();
        if ( obj instanceof PropertyBag )
        {
            PropertyBag bag = (PropertyBag)obj;
            // If the reply carries both keys, ByteArray wins. deleteSubreport keys off the name
            // SubreportDocReference, so these key names must stay in step.
            if ( bag.containsKey("ByteArray") )
                actionObj.properties.put("ByteArray", bag.get("ByteArray"));
            else if ( bag.containsKey("SubreportDocReference") )
                actionObj.properties.put("SubreportDocReference",  bag.get("SubreportDocReference"));        		    
        }                
        
        // This throws if the report holds no subreport objects, and returns null if none carries
        // this name.
        final SubreportObject obj3 = getSubreportObject(subreportName);
        // Copied into final locals so the anonymous class below can capture them.
        final ISection finalPlaceSection = section;
        DoWithoutController goWithoutController = new DoWithoutController(obj3) 
        {
			@Override
			protected void main () throws ReportSDKException
			{
				// Placement happens only after both the insert and import requests have completed.
				clientDocument.getReportDefController().getReportObjectController().adjustSectionHeight( finalPlaceSection,   obj3);				
			}
        };
        goWithoutController.run();   
        return clientDocument.getSubreport(subreportName);         
    }
    
    ReportClientDocument getClientDocument()
    {
    	return clientDocument;
    }
    
    void insertSubreport(PropertyBag pb) throws ReportSDKException
    {
        // The bag must carry "Document" and "InsDelGeneric_Object". A missing entry yields null
        // here.
        IReportDocument clonedSubreportDoc = (IReportDocument)pb.get("Document");
       
        ISubreportObject subreportObj = (ISubreportObject)pb.get("InsDelGeneric_Object");
        
        IStrings names = clientDocument.getSubreportNamesField();
        // Names are taken from the bag only on the first insert. Once cached, later inserts leave
        // the list as it is.
        if ( names == null )
        {
        	names = (IStrings)pb.get("Names");
        	clientDocument.setSubreportNames(names);
        }
        clientDocument.addSubreport(subreportObj.getSubreportName(), clonedSubreportDoc);
    }
    
    void deleteSubreport(PropertyBag pb)
    throws ReportSDKException
    {
    	ISubreportObject subreportObj = (ISubreportObject)pb.get("InsDelGeneric_Object");
    	clientDocument.removeSubreport(subreportObj.getSubreportName());
    	
        // Only a removal whose bag carries SubreportDocReference keeps the undo history. Without
        // it, discardFrom(null) is called on the undo manager (a disabled one holds no history and refuses it).
        if ( !pb.containsKey("SubreportDocReference") && getUndoManager().getOpenParentState() != OpenParentState.DISABLED )
        {
        	getUndoManager().discardFrom(null);
        }        
    }

    /**
     *  Gets a subreport from the report document.<br>
     *  <br>
     *  @param subreportName Name of the subreport
     *  @return subreport client document
     */
    public ISubreportClientDocument getSubreport(String subreportName)
           throws ReportSDKException
    {
    	//get subreport from client doc
        return clientDocument.getSubreport(subreportName);
    }
    
    /**
     *  Gets the subreport links between the subreport data definition and the main report data definition.<br>
     *  <br>
     *  @param subreportName the subreport name
     *  @return subreport links
     */
    public SubreportLinks getSubreportLinks(String subreportName)
           throws ReportSDKException
    {
        //find subreport object
        final SubreportObject subreportObj = getSubreportObject(subreportName);
        // Returns null for an unknown name. getSubreportObject still throws when the report has no
        // subreports at all.
        return subreportObj != null ? subreportObj.getSubreportLinks() : null;
    }
    
    /**
     *  Sets the subreport links between the subreport data definition and the main report data definition.
     *  @param subreportName the subreport name
     *  @param subreportLinks specifies the subreport links
     */
    public void setSubreportLinks(String subreportName, SubreportLinks subreportLinks)
           throws ReportSDKException
    {
        SubreportObject modifiedObject = null;
        SubreportObject subreportObj = getSubreportObject(subreportName);
        if(subreportObj != null)
        {
          // The live object is not edited. A deep clone carries the new links, and modify receives
          // both old and new.
          modifiedObject = (SubreportObject)subreportObj.clone(true);
          modifiedObject.setSubreportLinks(subreportLinks);
          ReportDefController reportController = clientDocument.getReportDefController();
          // An unknown subreport name skips this, so the call does nothing and raises no error.
          reportController.getReportObjectController().modify(subreportObj,modifiedObject);
        }
    }
    

    public SubreportObject getSubreportObject(String subreportName)
    throws ReportSDKException
    {
        //get the list of subreports in the report file
        ReportDefController reportController = clientDocument.getReportDefController();
        ReportObjects subreportObjects = reportController.getObjectsOfKind(ReportObjectKind.subreport);
        // An empty or missing subreport list throws, while a list without a match returns null.
        // Callers must handle both outcomes.
        if ( subreportObjects == null || subreportObjects.isEmpty() )
        	ReportSDKException.throwReportSDKException(-2147213285, SDKResourceManager.getString("Error_ReportObjectNotFound",clientDocument.getLocale()));

        //find subreport object
        for ( int i = 0; i < subreportObjects.size(); i++)
        {
            SubreportObject subreportObj = (SubreportObject)subreportObjects.get(i);
            // The name match is exact and case-sensitive. The first match in list order is
            // returned.
            if ( subreportObj.getSubreportName().equals(subreportName))
                return subreportObj;
        }
        
        return null;
    }    
}
