package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.sdk.enterpriserepositoryservice.EnterpriseRepositoryAgent;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.enterpriserepository.CEURIUtil;
import com.dranetor.reports.enterpriserepository.EnterpriseSessionManager;
import com.dranetor.reports.enterpriserepository.ICMSInfo;
import com.dranetor.reports.enterpriserepository.IEnterpriseRepositorySession;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportPartBookmark;
import com.dranetor.reports.reportdefinition.Section;
import com.jalrolor.sdk.occa.report.application.ClientDocumentChangeType;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.priterio.sdk.enums.HyperlinkType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Handles repository refresh, logon/logoff and hyperlink ID conversion for one report document.
 * Every repository operation needs a logon first.
 */
public class EnterpriseRequestHandler extends BaseRequestHandler {

   /**  Internal handler for repository objects */
   private final ReportObjectRequestHandler reportObjectHandler;

   /**  Internal handler for repository formulas */
   private final FormulaRequestHandler formulaHandler;

   /**
    * Handler that is refreshed together with the objects and formulas.
    */
   private final ObjectRequestHandler refreshHandler;

   /**
    * Set only by logon and cleared by logoff. While it is null, every public repository operation
    * throws CMSConnectionNotEstablished.
    */
   private EnterpriseRepositoryAgent repositoryAgent = null;

   /**
    * Returns an instance of EnterpriseRequestHandler
    */
   public static EnterpriseRequestHandler create(final ReportDocument rdoc, ReportObjectRequestHandler roHandler, FormulaRequestHandler frHandler )
   {
      return new EnterpriseRequestHandler(rdoc, roHandler, frHandler);
   }
   
   /**
    * Constructs an EnterpriseRequestHandler
    * @param rdoc The re-targeted ReportDocument instance. 
    * @param roHandler Internal handler for repository objects
    * @param frHandler Internal handler for repository formulas
    */
   private EnterpriseRequestHandler(final ReportDocument rdoc, ReportObjectRequestHandler roHandler, FormulaRequestHandler frHandler )
   {
      super(rdoc);
      this.reportObjectHandler = roHandler;
      this.formulaHandler = frHandler;
      // Built from the same document so that refreshAll can update it together with the objects
      // and formulas.
      refreshHandler = ObjectRequestHandler.create(rdoc);
   }

   // Helper method to get the repo agent
   private void logon(String sessionString) throws CrystalException 
   {
      IEnterpriseRepositorySession aersCRDSession = null;

      // Attempt to acquire the repo session
      IEnterpriseRepositorySession aersSession = EnterpriseSessionManager.getInstance().deserializeSession(sessionString);
      
      // extract the CMSInfo from this session
      ICMSInfo infoCMS = aersSession.getCmsInfo();
      
      // Attach the CMSInfo to the DocumentInternal
      currentDocument.setCmsInfo(infoCMS);
      
      // Atach the repo agent directly
      repositoryAgent = EnterpriseRepositoryAgent.fromSession(aersSession);
   }

   /**
    * Refreshes a vector of objects that would be the input or resullt of another API call.
    */
   public IXMLSerializable refreshRepositoryObjects( PropertyBag request ) throws CrystalException {
      if ( repositoryAgent == null ) {
         throw new GeneralException("JRC00003428", "no active enterprise repository agent, maybe not logon yet?", JRCAdapterResources.getFactory(), "CMSConnectionNotEstablished" );
      }

      // Refreshing named objects counts as an import and leaves replica dimensions unconverted.
      // refreshAll always converts them.
      boolean fromImport = true;
      boolean convertReplicaDimensions = false;
      ReportSDKVector returnVector = null;
      // This is checked only when assertions are enabled. Otherwise a missing type fails with
      // NullPointerException at type.value().
      assert request.containsKey( "RepositoryRefreshObjectType" ) : "must provide an object type";
      ClientDocumentChangeType type = (ClientDocumentChangeType) request.get( "RepositoryRefreshObjectType" );
      // A missing entry gives null, which is passed to the handler unchanged.
      Strings strvNames = (Strings) request.get( "RepositoryRefreshObjectNames" ); // request vector
      
      // Dispatches on the change type (the SDK's RepositoryService sends these three): custom
      // functions (17) refresh formulas and report objects (13) refresh report objects. Tables (14)
      // throw, and any other value ends in IllegalArgumentException, or AssertionError when
      // assertions are on.
      switch ( type ) {
      case customFunction:            
         returnVector = formulaHandler.refreshCustomFunctions( strvNames, convertReplicaDimensions, fromImport, repositoryAgent ); 
         break;
      case reportObject:
         returnVector = reportObjectHandler.refreshObjects( strvNames, convertReplicaDimensions, fromImport, repositoryAgent );
         break;
      case table:            
         throw new RuntimeException( "not implemented" );
      default:
         assert false;
         throw new IllegalArgumentException();
      }
      return returnVector;
   }
   
   /**
    * Refreshes all formulas and objects.
    */
   public void refreshAll( boolean fromImport ) throws CrystalException {

      if ( repositoryAgent == null ) {
         throw new GeneralException("JRC00003429", "no active enterprise repository agent, maybe not logon yet?", JRCAdapterResources.getFactory(), "CMSConnectionNotEstablished" );
      }      

      // Null will cause agent to iterate over all names.
      reportObjectHandler.refreshObjects( null, true, fromImport, repositoryAgent );
      formulaHandler.refreshCustomFunctions( null, true, fromImport, repositoryAgent );
      
      // update the refresh handler as well
      refreshHandler.refresh( true, repositoryAgent );
   }

   // Helper method to get the repo agent
   private void logonWithSessionString(String sessionString) throws CrystalException 
   {
      
      logon( sessionString );
      
   }

   // Logs off the enterprise session attached to the document, if any
   private void logoff()
   {
      // Extract the CMSInfo from the DocumentInternal
      ICMSInfo infoCMS = currentDocument.getCmsInfo();
      // Null CMS info means no session is attached, so calling logoff again does nothing.
      if ( infoCMS == null ) {
         // if this is already logged off just return
         return;
      }
      // get the session
      assert (infoCMS.getSession() != null) : "a valid CMSInfo instance should always contain a valid enterprise session instance";
      IEnterpriseRepositorySession ersSession = infoCMS.getSession();
      // Logoff the ERS session
      ersSession.logoff();
      // Remove the CMSInfo reference from the classic document
      currentDocument.setCmsInfo( (ICMSInfo)null );
      // nullify the repo agent (that we own)
      repositoryAgent = null;
   }   

   /**
    * An empty or missing session string logs off. Any other value logs on and replaces the CMS
    * info and agent without calling logoff on a session attached earlier.
    */
   public void applySessionString( PropertyBag sessionInfo ) throws CrystalException
   {
      String sessionString;

      sessionString = sessionInfo.getStringValue( "enterprisesessionstring" );
      
      if ( sessionString == null || sessionString.length() == 0) 
      {
         // If no sessionString, then this indicates a logoff is being performed.
           logoff();  
      }
      else
      {
         logonWithSessionString( sessionString );
      }            
   }
   
   /**
    * Translates the IDs of enterprise hyperlinks in the report from RUIDs to CUIDs.
    *
    * @param translationJob bag holding the report package ID
    * @throws CrystalException
    */
   public void convertHyperlinkIds(PropertyBag translationJob) throws CrystalException
   {
      // First a few basic checks
      if (repositoryAgent == null)
      {
         throw new GeneralException("JRC00003430", "no active enterprise repository agent, maybe not logon yet?", JRCAdapterResources.getFactory(), "CMSConnectionNotEstablished" );
      }      

      // If parent ID is missing, then we aren't translating hyperlinks
      if( ! translationJob.containsKey( "RepositoryReportPackageID" ) )
      {
         return;
      }      
      
      // The package ID is the parent under which the agent resolves the collected RUIDs.
      int parentId = translationJob.getIntValue( "RepositoryReportPackageID" );

      // Collect the RUIDs of all report-object hyperlinks in the report
      Set ruids = new HashSet();
      
      // Walks every report object in every section. Only report-object hyperlink types with a
      // non-empty relative bookmark add an RUID.
      IReportDefinition rdef = currentDocument.getReportDefinition();
      Iterator it = rdef.getSections().iterator();
      while ( it.hasNext() )
      {
         Section section = (Section)it.next();
         Iterator rosIt = section.getReportObjects().iterator();
         while ( rosIt.hasNext() )
         {
            ReportObject ro;
            Object someObj = rosIt.next();
            ro = (ReportObject)someObj;
            
            HyperlinkType hyperlinkType = ro.getObjectProperties().getHyperlinkType();
            if ( hyperlinkType == HyperlinkType.reportObject
               || hyperlinkType == HyperlinkType.reportObjectAbsolute
               || hyperlinkType == HyperlinkType.reportObjectRelative )
            {
               ReportPartBookmark bookmark = ro.getBookmark();
               if (bookmark != null && !bookmark.isEmpty())
               {
                  String bookmarkString = bookmark.getReportUri();

                  // Bookmarks that are not relative hyperlinks are left out, so their fields are
                  // never renamed.
                  if( bookmarkString != null && CEURIUtil.isCeruid(bookmarkString) )
                  {
                     String strRUID = CEURIUtil.stripCeruidPrefix(bookmarkString);
                     // The set removes duplicates, so an RUID shared by several objects is sent
                     // once.
                     ruids.add( strRUID );
                  }
               }
            }
         }
      }
      
      // Map of<RUID, CUID>.
      Map ruid2CuidMap = repositoryAgent.getObjectsByType(parentId, ruids);
      
      // Using the ruid-cuid map, rename each field to be the new cuid
      Iterator cuidt = ruid2CuidMap.entrySet().iterator();
      while ( cuidt.hasNext() )
      {
         Map.Entry pairs = (Map.Entry)cuidt.next();
         // Only RUIDs present in the returned map are renamed. Fields whose RUID is missing from
         // the map keep their names.
         rdef.renameField( (String) pairs.getKey(), (String) pairs.getValue());
      }
   }
   
}  // end of  class EnterpriseRequestHandler
