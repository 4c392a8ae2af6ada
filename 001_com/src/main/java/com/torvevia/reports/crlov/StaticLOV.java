/*
 * Supplies a factory for list-of-values data sources, objects and fields whose rows are held in
 * memory instead of being fetched. StaticLOVObject keeps the rows, checks that each row has one
 * item per field, and writes and reads them as Row elements under a Rows element. A fetch goes
 * from StaticLOVDataSource.getLOVRowset to the object's fetchRowset. That method builds a Filter
 * from the context's filter expression and evaluates it row by row through a Context that reads
 * each row item by its StaticLOVField's index. The kept rows are then wrapped, with the context's
 * sorts, in an LOVRowset. The data source also serves as the formula client and answers many of
 * its lookups with null or false.
 */
package com.torvevia.reports.crlov;

import com.torvevia.lov.ILOVContext;
import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.ILOVField;
import com.torvevia.lov.ILOVObject;
import com.torvevia.lov.ILOVRowset;
import com.torvevia.lov.LOVDataSource;
import com.torvevia.lov.LOVField;
import com.torvevia.lov.LOVObject;
import com.torvevia.lov.LOVRowset;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.crprompting.CRLOVFactory;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.dranetor.client.helper.CloneUtil;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.AdvancedFormulaFunction;
import com.dranetor.reports.formulas.CustomFunctionDefinition;
import com.dranetor.reports.formulas.ExpressionNode;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.FormulaVariableManager;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.ReportFunctionEvaluatorProvider;
import com.dranetor.sdk.occa.report.lib.ClonableList;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;
import com.priterio.reportformulacomponent.FunctionEvaluator;
import com.priterio.reportformulacomponent.NotFoundException;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFieldManager;
import com.priterio.reportformulacomponent.RFCFormulaClient;
import com.priterio.reportformulacomponent.RFCGroupNameFieldDefinition;
import com.priterio.reportformulacomponent.RFCSummaryFieldDefinition;
import com.priterio.sdk.enums.SummaryOperation;

import com.ibm.icu.text.Collator;
import java.io.IOException;
import java.util.Comparator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.xml.sax.Attributes;

/**
 * Utility class to create LOV objects that have static rows.
 * These objects are fetched by LOVDataSource, but instead of fetching
 * rows from a database, static rows are returned.
 *
 */

public class StaticLOV implements CRLOVFactory.IStaticLOVAbstractFactory {

    //  implementation  ............................................................................................................................

    /**
     * Get the factory class for static LOVs.
     */
    public CRLOVFactory.StaticLOVFactory getStaticLOVFactory () {
        // Every instance hands out the same factory, held in the static field below.
        return factory;
    }

    /**
     * Created once when the class loads and shared by every StaticLOV instance.
     */
    private static final StaticLOVFactoryImpl factory = new StaticLOVFactoryImpl ();

    private static class StaticLOVFactoryImpl extends CRLOVFactory.StaticLOVFactory {

        public ILOVDataSource makeLOVDataSource (UUID uuid, String enterpriseURI, String name, List<ILOVObject> objects) {
            // The constructor rejects any object that is not a StaticLOVObject, so the cast in
            // getLOVRowset holds for every object it looks up.
            return new StaticLOVDataSource (uuid, enterpriseURI, objects);
        }

        public ILOVField makeLOVField (UUID uuid, String name, String description, String qualifier, PromptValueType valuetype, int length, int attributes) {
            return new StaticLOVField (uuid, name, description, qualifier, valuetype, length, attributes);
        }

        public ILOVObject makeLOVObject (UUID uuid, String name, List<UUID> dependentUUIDs, ILOVContext.FilterType filterType, List<ILOVField> fields) {
            // Passing null rows gives an object that starts empty; rows can be added later through
            // addRow.
            return makeStaticLOVObject (uuid, name, dependentUUIDs, filterType, fields, null);
        }

        public ILOVObject makeStaticLOVObject (UUID uuid, String name, List<UUID> dependentUUIDs, ILOVContext.FilterType filterType, List<ILOVField> fields,
                                               List<IPromptValue.IPromptValueList> rows) {
            // The constructor stores and checks the fields before it adds the rows, because each
            // row is validated against the field count.
            return new StaticLOVObject (uuid, name, dependentUUIDs, filterType, fields, rows);
        }

    }
	
    /**
     * Evaluates the LOV filter expression of a context against rows.
     */
    private static class Filter {

        /**
         * The filter expression is parsed once here, using the LOV object as the builder client
         * that maps filter fields to operand fields. After that, accepts only evaluates the
         * prepared tree for each row.
         */
        private Filter (ILOVContext context, FormulaService formulaService, SelectionFormulaBuilder.SelectionFormulaBuilderClient client) {

            this.context = context;
            this.formulaService = formulaService;
            expression = new SelectionFormulaBuilder (client, formulaService, context.getLocale ()).geExpressionNodeFromLOVFilterExpression (context.getLOVFilterExpression ());
        }

        private boolean accepts (IPromptValue.IPromptValueList row){

            // A missing or empty expression keeps every row without evaluating anything.
            if (acceptsAll ()) return true;

            try {
                // The expression must reduce to a BooleanValue; the Context supplies this row's
                // items for the fields it mentions.
                return ((BooleanValue) formulaService.simplifyToValue (expression, new Context (row, context))).getBoolean ();
            } catch (FormulaException e) {
                // A formula error trips the assertion when assertions are enabled; otherwise the
                // row is kept, so a failing evaluation lets rows through instead of dropping them.
                assert false : e;
                return true;
            }

        }

        public boolean acceptsAll () {
            // filterRows checks this first, so it can skip numbering the fields and return the
            // rows unfiltered.
            return  expression == null || expression.isEmptyExpression ();
        }

        private final ILOVContext context;
        private final FormulaService formulaService;
        private final ExpressionNode expression;
    }

    /**
     * Formula context for a single row: field operands resolve to that row's items, while case
     * handling and locale come from the LOV context.
     */
    private static class Context implements FormulaContext {

        private Context (IPromptValue.IPromptValueList row, ILOVContext context) {
            this.row = row;
            this.context = context;
        }

        public FormulaValue getCurValue (OperandField operandField) throws FormulaClientException {
            // Works only for StaticLOVField operands whose index filterRows has set. The index is
            // the field's position in the object's field list, so for example the third field
            // reads row item 2.
            return CRPromptValue.getFormulaValue (row.get (((StaticLOVField) operandField).getIndex ()));
        }

        public DateTimeValue getDateTime () {
            // Formulas evaluated against static rows get no current date-time.
            return null;
        }

        /**
         * No global formula state is offered.
         */
        public FormulaState getGlobalFormulaState () {
            return null;
        }

        public boolean isCurValueNull (OperandField operandField) throws FormulaClientException {
            return getCurValue (operandField) == null;
        }

        public StringComparisonMethod getStringComparisonMethod () {
            return context.isCaseInsensitive () ?  StringComparisonMethod.caseInsensitive : StringComparisonMethod.caseSensitive;
        }

        public Locale getLocale () {
            return context.getLocale ();
        }

        private final IPromptValue.IPromptValueList row;
        private final ILOVContext context;

    }

    //  implementation - LOVDataSource  ............................................................................................................

    /**
     * Implementation of the DataSource interface for static LOV
     */
    public static final class StaticLOVDataSource extends LOVDataSource implements CRLOVFactory.IStaticLOVDataSource, RFCFormulaClient  {

        public  StaticLOVDataSource () {
            /* No-argument constructor, also used by clone */
        }

        /**
         * Stores the UUID and always clears the enterprise URI, whatever the arguments are.
         */
        private StaticLOVDataSource (UUID uuid, String name, List<ILOVObject> objects) {
            super.setUUID (uuid);
            super.setEnterpriseURI (null);
            m_objectTypeName = objectTypeName;

            if (objects != null) {
                for (ILOVObject object : objects) {
                    // Every object must be static, because getLOVRowset casts the looked-up object
                    // to StaticLOVObject.
                    if (!  (object instanceof StaticLOVObject)) 
                        throw new IllegalArgumentException ("ILOVObject is not a static ILOVObject");
                }
            }

            // The objects are wrapped in a ClonableList; a null list is passed on as null.
            super.putLOVObjects (objects == null ? null : new ClonableList<ILOVObject> (objects));
        }

        /**
         * Fetch the rowset for the underlying LOVObject with the specific context. Passing the filter and sort information if required by the object.
         */
        public ILOVRowset getLOVRowset (ILOVContext context) {

            // The base class checks the context before the object is looked up by the context's
            // fetch UUID.
            validateContext (context);

            StaticLOVObject object = (StaticLOVObject) getLOVObject (context.getFetchLOVUUID ()) ;

            // The data source is passed along so the object can reach its formula service for
            // filtering.
            return object.fetchRowset (context,this);
        }

        public FormulaService getFormulaService () {
            // Created lazily with this source as its client. A new source, including one made by
            // clone, starts without a service and builds it on the first call.
            if (formulaService == null) formulaService = new FormulaService (this);
            return formulaService;
        }

        public OperandField getFieldByFormulaForm (String name) {

            // Searches the fields of every object in order and returns the first field whose
            // formula form equals the name. Each field is cast to OperandField, which
            // StaticLOVField implements.
            for (ILOVObject object : getLOVObjects ()) {
                for (ILOVField field : object.getFields ()) {
                    if (name.equals (((OperandField) field).getFormulaForm ())) return (OperandField) field;
                }
            }

            // Reached only when no field matches. With assertions enabled this fails; otherwise
            // the method returns null.
            assert false : "getFieldByFormulaForm () failed";
            return null;
        }


        public FormulaVariableManager getGlobalVariableManager () {
            return null;
        }

        public CustomFunctionDefinition getCustomFunctionDefinitionByName (String name) {
            return null;
        }

        public String getExternalFunctionLibraryIdentifier (String name) {
            return null;
        }

        /**
         * A static list of values belongs to no report, so its formulas use the default locale
         * and that locale's collation.
         */
        public Locale getLocale () {
            return Locale.getDefault ();
        }

        public Comparator getStringComparison () {
            // An ICU collator for the default locale orders strings in formulas.
            return Collator.getInstance (getLocale ());
        }

        public <T extends AdvancedFormulaFunction> FunctionEvaluator<T> getFunctionEvaluator (final Class<T> cls) {
            // Function evaluators come from the shared report provider, unlike most other lookups
            // in this client.
            return ReportFunctionEvaluatorProvider.getInstance ().getEvaluator (cls);
        }

        public RFCFieldManager getFieldManager () {
            return null;
        }

        public boolean hasAlertWithName (String name) {
            return false;
        }

        public RFCGroupNameFieldDefinition getGroupNameField (RFCFieldDefinition field, int level) throws NotFoundException {
            return null;
        }

        public RFCSummaryFieldDefinition getSummaryField (SummaryOperation summaryOperation, int level, RFCFieldDefinition field, RFCFieldDefinition evaluationField) {
            return null;
        }

        public RFCSummaryFieldDefinition getSummaryField (SummaryOperation operator, RFCFieldDefinition field, RFCFieldDefinition onField, int level, RFCFieldDefinition evaluationField, int evaluationTime) throws NotFoundException {
            return null;
        }

        public RFCSummaryFieldDefinition getSummaryField (SummaryOperation summaryOperation, boolean yesOrNo, int level, RFCFieldDefinition field, RFCFieldDefinition evaluationField, RFCFieldDefinition anotherField, int x) throws NotFoundException {
            return null;
        }

        //  CCloneable  .............................................................................................................................

        public Object clone (boolean deep) {
            // Built through the no-argument constructor and then filled by copyTo.
            StaticLOVDataSource result = new StaticLOVDataSource ();
            copyTo (result, deep);
            return result;
        }

        public void copyTo (Object p1, boolean deep) {
            // The cast makes any target that is not a StaticLOVDataSource fail with a
            // ClassCastException before copying starts.
            super.copyTo ((StaticLOVDataSource) p1, deep);
        }

        public boolean hasContent (Object p1) {
            // Equal content requires the same concrete type as well as matching base-class
            // content.
            if (! (p1 instanceof StaticLOVDataSource)) return false;
            if (! super.hasContent ((StaticLOVDataSource) p1)) return false;
            return true;
        }

        /**
         * The type name that the constructor records in m_objectTypeName.
         */
        private static final String objectTypeName = "BusinessObjects.CRStaticLOVDataSource";

        private transient FormulaService formulaService;

    }

    //  implemenation - OperandField  ..............................................................................................................

    public static final class StaticLOVField extends LOVField implements OperandField {

        public StaticLOVField () {
         /* No-argument constructor, also used by clone */
        }

        /**
         * Copies each argument into the base LOVField. The index stays -1 until filterRows numbers
         * the fields.
         */
        private StaticLOVField (UUID uuid, String name, String description, String qualifier, PromptValueType valuetype, int length, int attributes) {
                super.setUUID (uuid);
                super.setName (name);
                super.setDescripiton (description);
                super.setQualifier (qualifier);
                super.setValueType (valuetype);
                super.setLength (length);
                super.setAttributes (attributes);
                m_objectTypeName = objectTypeName;
            }
        	
        /**
         * Get the index  of this field
         */
         public int getIndex () {
             // The position of this field in its object's field list, or -1 if filterRows has not
             // numbered it yet.
             return index;
         }

         /**
          * Set the index  of this field
          */
          public void setIndex (int i) {
              // filterRows sets this before each filtered fetch, and Context uses it to pick the
              // row item.
              index = i;
          }

        //  OperandField  ...........................................................................................................................

        public FormulaValueType getFormulaValueType () {

            PromptValueType ropetoryValueType = getValueType ();

            // Maps the prompt value type to the report value type and then to the formula value
            // type, so the formula engine knows the type of this field's operand.
            return PromptingUtils.getCRValueType (ropetoryValueType).convertToFormulaValueType ();
        }

        //  CCloneable  .............................................................................................................................

        public Object clone (boolean deep) {
            StaticLOVField result = new StaticLOVField ();
            // Only the base copy is made; the private index is not carried over, so the clone
            // starts at -1.
            super.copyTo (result, deep);
            return result;
        }

        public boolean hasContent (Object p1) {
            if (! (p1 instanceof StaticLOVField)) return false;
            if (! super.hasContent (p1)) return false;
            return true;
        }

        //  CLogicalStorageObject  ..................................................................................................................

        private static final String objectTypeName = "BusinessObjects.CStaticLOVField";

        /**
         * Transient, with -1 meaning the field has not been numbered.
         */
        private transient int index = -1;

    }
	
    
	   //  implemenation - LOVObject  ..............................................................................................................

		public static final class StaticLOVObject extends LOVObject implements ILOVObject.IStaticLOVObject, SelectionFormulaBuilder.SelectionFormulaBuilderClient {
			
	    /**
	     * Implementation of IStaticLOVObject. An object that contains the rowset of values.
	     */
		
		
	    public  StaticLOVObject () {
	    	/* No-argument constructor, also used by clone */
	    }

	    /**
	     * Fields are stored before rows are added, because addRow compares each row's size with
	     * the field count and updateFields refuses to run once rows exist.
	     */
	    private StaticLOVObject (UUID uuid, String name, List<UUID> dependentUUIDs, ILOVContext.FilterType filterType, List<ILOVField> fields,  List<IPromptValue.IPromptValueList> rows ) {
	        super.putUUID (uuid);
	        super.putName (name);
	        // A null dependency list stays null; any other list is wrapped in a ClonableList.
	        super.putDependentUUIDs (dependentUUIDs == null ? null : new ClonableList<UUID> (dependentUUIDs));
	        super.putFilterType (filterType);
	        m_objectTypeName = objectTypeName;
	        updateFields (fields);

	        if (rows != null) {
	            for (IPromptValue.IPromptValueList row : rows)
	                addRow (row);
	        }
	    }	    

	    /**
	     * Returns all the rows as a list.
	     * returns  unmodifiable list of each row
	     */
	    public List<IPromptValue.IPromptValueList> getRows () {
	        // Returns a read-only view. Callers see later changes but must change rows through
	        // addRow and removeRows.
	        return  Collections.unmodifiableList (rows);
	    }

	    /**
	     * Adds the row to the object.
	     * The row must hold one item for each field of the object.
	     *
	     */
	    public void addRow (IPromptValue.IPromptValueList row) {
	        if (row == null) throw new IllegalArgumentException ("The row cannot be null");
	        // For example, with three fields a row of two items is rejected. Items are matched to
	        // fields by position.
	        if (row.size () != getFields().size ()) throw new IllegalArgumentException ("Number of items in the row is not the same as the number of fields");
	        rows.add (row);
	    }

	    /**
	     * Removes all the rows for the object.
	     */
	    public void removeRows () {
	       rows.clear ();
	    }

	    /**
	     * add the fields that are present in the object
	     *
	     * @param fields the fields of the object
	     */
	    private void updateFields (List<ILOVField> fields) {
	        // Changing the fields while rows exist could leave rows whose width no longer matches,
	        // so the rows must be cleared first.
	        if (! rows.isEmpty ()) throw new IllegalArgumentException ("Rows must be removed before fields can be updated ");
	        // A null list is treated as no fields.
	        if (fields == null) fields = Collections.emptyList ();
	        for (ILOVField field : fields) {
	            if (!  (field instanceof StaticLOVField)) throw new IllegalArgumentException ("ILOVField is not a static ILOVField");
	        }

	        // Every field has passed the static check before the list is stored.
	        super.putFields (new ClonableList<ILOVField> (fields));
	    }
	    
	    public void putFields (ClonableList<ILOVField> fields) {
	        // Sends base-class field updates through the same checks, so the rows must be empty
	        // and every field must be static.
	        updateFields(fields);
	    }
     

	    /**
	     * Get the ILOVRowSet with a particular context, passing fields that are considered
	     */
	    private ILOVRowset fetchRowset (ILOVContext context, StaticLOVDataSource dataSource) {
	        // Keeps the source used for this fetch.
	        this.dataSource = dataSource;
	        // The rows that pass the filter are handed to an LOVRowset together with the object's
	        // fields and the context's sort order.
	        return  new LOVRowset (getFields (), filterRows (new Filter (context, this.dataSource.getFormulaService (), this)) , context.getLOVSorts ());
	    }
	    
	    public OperandField getOperandFieldFromLOVField (ILOVField lovField) {
	        for  (ILOVField field : getFields ()) {
	            // Fields are matched by UUID, so a filter field with the same UUID resolves to
	            // this object's field even if it is a different instance.
	            if  (Objects.equals (field.getUUID (), lovField.getUUID ())) return (OperandField) field;
	        }

	        // Thrown when the filter names a field that has no UUID match in this object.
	        throw new IllegalArgumentException ("Filter refers to a field which has no match in the fetch ILOVObject");
	    }
	    
	    private List<IPromptValue.IPromptValueList>  filterRows (Filter filter) {

	        // When no filtering is needed, returns the object's own row list itself rather than a
	        // new list.
	        if (filter.acceptsAll ()) return  rows;

	        int i = 0;
	        // Numbers the fields 0, 1, 2 and so on in list order, so Context reads each field's
	        // item at the matching row position. This must happen before any row is evaluated.
	        for (ILOVField field : getFields ()) {
	            ((StaticLOVField) field).setIndex (i++);
	        }

	        List<IPromptValue.IPromptValueList> result = new ArrayList<IPromptValue.IPromptValueList> ();
	        for (IPromptValue.IPromptValueList row : rows) {
	            // Kept rows stay in their stored order; sorting is left to the rowset.
	            if (filter.accepts (row)) result.add (row);
	        }
	        return result;
	    }
	    
	    //  CLogicalStorageReadableObject  ..........................................................................................................
	    
	    public Object createMember (String memberName, Attributes attributes, XMLSerializationContext context, Map<Object,Object> storage, boolean[] supressCleanup) {
	         // The base class creates the member. A created Row is also appended to the rows,
	         // which reads back what saveContents writes.
	         Object result = super.createMember (memberName, attributes, context, storage, supressCleanup);

	         if (memberName.equals (rowElement) && result != null)  rows.add ((IPromptValue.IPromptValueList) result);

	         return result;
	     }

	    //  CLogicalStorageWritableObject  ..........................................................................................................

	    public void saveContents (XMLWriter writer, XMLSerializationContext context) throws IOException {
	        super.saveContents (writer, context);
	        // Rows are written after the base contents, wrapped in one Rows element with one Row
	        // element per row; this is the form createMember reads back.
	        writer.writeStartElement (rowsElement, null);
	        for (IPromptValue.IPromptValueList row : rows) {
	            writer.writeObjectElement (row, rowElement, context);
	        }
	        writer.writeEndElement (rowsElement);
	    }

	    //  CCloneable  .............................................................................................................................

	    public Object clone (boolean deep) {
	        StaticLOVObject result = new StaticLOVObject ();
	        copyTo (result, deep);
	        return result;
	    }

	    
	    public void copyTo (Object value, boolean deep) {
	        super.copyTo (value, deep);

	        StaticLOVObject result = (StaticLOVObject) value;

	        // A deep copy puts the rows into the target's existing list when CloneUtil allows it,
	        // and otherwise replaces that list with a deep clone. A shallow copy makes both
	        // objects share one row list.
	        if  (rows != null && deep) {
	            if  (CloneUtil.canCopyTo (rows, result.rows)) rows.copyTo (result.rows, deep);
	            else result.rows = (ClonableList<IPromptValue.IPromptValueList>) rows.clone (deep);				
			    } 
    		else result.rows = rows;


	    }

	    public boolean hasContent (Object value) {
	        if (! (value instanceof StaticLOVObject)) return false;
	        if (! super.hasContent (value)) return false;
	        // Row lists are compared through CloneUtil, in addition to the type and base-content
	        // checks.
	        if (! CloneUtil.hasContent (rows, ((StaticLOVObject) value).rows)) return false;
	        return true;
	    }

	    private static final String objectTypeName = "BusinessObjects.CRStaticLOVObject";

	    private static final  String rowsElement = "Rows";
	    private static final  String rowElement = "Row";

	    /**
	     * Starts empty for every instance, so updateFields in the constructor finds no rows.
	     */
	    private ClonableList<IPromptValue.IPromptValueList> rows = new ClonableList<IPromptValue.IPromptValueList> ();
	    /**
	     * Transient; each fetchRowset call sets it.
	     */
	    private transient StaticLOVDataSource dataSource;		
		

	}


}
