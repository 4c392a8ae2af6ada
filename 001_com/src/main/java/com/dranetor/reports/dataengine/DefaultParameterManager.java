package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.IParameterManager;
import com.dranetor.reports.reportdefinition.ParameterException;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The default implementation of IParameterManager.
 */
class DefaultParameterManager implements IParameterManager {

      /**
       * The document that want to use this class.
       */
    private ReportDocument document = null;

      /**
       * The collection of parameters objects.
       */
    private List<ParameterFieldDefinition> parameters = null;

      /**
       * Is this object modified?
       */
    private boolean modified = false;

      /**
       * 
       * The default constructor.
       * 
       * @param doc 
       *            The actual ReportDocument that want to use this parameter mgr.
       * 
       */
    public DefaultParameterManager( ReportDocument doc ) {
        super();
        parameters = new ArrayList<ParameterFieldDefinition>();
        document = doc;
    }   

      /**
       * 
       * Returns all the values available for the given parameter name.
       * 
       * @param parameterName 
       *           the parameter name reference.
       * @return 
       *           the List containing the values of the given parameter, or an
       *           empty List if no values are available.
       * @throws ParameterException 
       *           if no parameter of that name exists.
       * 
       */
    public List<CrystalValue> getParameterValues( String parameterName ) throws ParameterException {
        // An unknown name throws, while a known parameter without available values gives an empty
        // list.
        ParameterFieldDefinition param = document.getReportDefinition().getFieldManager()
                .findParameterField( parameterName );
          if ( param == null ) {
            String[] args = { parameterName };
            ParameterException pe = new ParameterException( "JRC00000231",
                                                            "",
                                                            DataEngineResources.getFactory(),
                                                            "InvalidParameterName",
                                                            args );
              throw pe;
        }

          DataSourceManager dataSourceManager = (DataSourceManager) document.getDataSourceManager();
          SavedDataRegistry registry = dataSourceManager.getSavedDataRegistry();

        // The saved context is looked up for this document first; a subreport then falls back to
        // its main report's context.
        ReportProcessingContext rpc = registry.findContext( document );
          if (rpc == null && ! document.isMainReport() ) {  
            // For a subreport, get the context from the main report
              rpc = registry.findContext( document.getMainReport() );
        }      
          // When the context or its parameters are missing, a new, modifiable empty list is
          // returned each time.
          if (rpc == null) {
            return new ArrayList<CrystalValue>();       
        }
          
          DataSourceParameters dsps = rpc.getViewStateContext().getDataSourceParameters( document );
          if ( dsps == null ) {
            return new ArrayList<CrystalValue>();
        }
        List<CrystalValue> result = dsps.getValues( param );       
          return result;
    }

      /**
       * 
       * Removes a specific parameter from the collection of parameters.
       * 
       * @param param 
       *            The parameter object.
       * 
       */
    void removeParameter( ParameterFieldDefinition param ) {
        // Removes the first equal entry and does nothing if there is none. The modified flag is
        // not touched here or in add and set.
        parameters.remove( param );
    }

      /**
       * Adds a specific parameter to the collection of parameters.
       * 
       * @param param 
       *            The parameter object.
       */
    void addParameter( ParameterFieldDefinition param ) {
        // Duplicates are not checked and are kept.
        parameters.add( param );
    }

      /**
       * 
       * Return true if the manager has parameters.
       * 
       * @return true if the manager has parameters, false otherwise.
       */
    public boolean hasParameters() {
          return parameters.size() > 0;
    }

      /**
       * 
       * Returns the collection of parameters available in this manager.
       * 
       * @return An unmodifiable List containing the parameters.
       * 
       */
    public List<ParameterFieldDefinition> getParameters() {
        // The view reflects later add and remove calls. After setParameters it still shows the
        // list that was replaced.
        return Collections.unmodifiableList( parameters );
    }

      /**
       * 
       * @param newParams 
       *        The list of parameter fields that will be used as parameters
       */
    void setParameters( List<ParameterFieldDefinition> newParams ) {
        // The input is copied, so later changes to newParams are not seen. A null list throws
        // NullPointerException.
        parameters = new ArrayList<ParameterFieldDefinition>( newParams );
    }
    
    /**
     * Clears the list of parameter fields.
     */
    void clearParameters() {
        parameters.clear();
        // Only clearParameters and setModified change the flag.
        modified = false;
    }

    /**
     * Sets the modified status of the parameters list
     * @param val modified status
     */
    void setModified(boolean val) {
        modified = val;
    }

    /**
     * Tells if the parameters list has been modified.
     * @return true if the list is modified, false else.
     */
    boolean isModified() {
        return modified;
    }
}
