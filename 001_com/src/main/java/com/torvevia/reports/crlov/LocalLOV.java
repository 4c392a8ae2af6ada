/*
 * Builds LOV data sources whose rows come from querying the data of a local report document. A
 * factory bound to one ReportDocument creates data sources, fields and objects. A fetch goes from
 * the data source to the requested object, which lazily creates and registers a GeneralDataSource
 * with the report's data source manager. Each fetch resets that source, adds the fields of the
 * object and of every object it depends on, and compiles a record selection formula from the
 * context's filter. It then groups on the object's first field, optionally ordering groups by a
 * minimum summary of another field, and wraps the resulting rowset. Static helpers format prompt
 * values as text for a locale, showing whole numbers without decimal places.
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
import com.torvevia.lov.SortOrder;
import com.torvevia.prompting.exceptions.PromptingException;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.crprompting.CRLOVFactory;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.processingplan.ContextProcessingOptions;
import com.torvevia.reports.dpom.processingplan.DatabaseField;
import com.torvevia.reports.dpom.processingplan.Field;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.torvevia.reports.dpom.processingplan.Group;
import com.torvevia.reports.dpom.processingplan.GroupNameField;
import com.torvevia.reports.dpom.processingplan.GroupOptions;
import com.torvevia.reports.dpom.processingplan.Sort;
import com.torvevia.reports.dpom.processingplan.SummaryField;
import com.torvevia.reports.dpom.processingplan.TopNGroupInfo;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.MissingParameterValuesException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.Utils;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.GeneralDataSource;
import com.dranetor.reports.dataengine.IAdvancedDataSourceManager;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FormattedFieldValue;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IDataSourceManager;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.NullReportFormulaContext;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.SystemFieldProperties;
import com.dranetor.sdk.occa.report.lib.ClonableList;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.RoundingType;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.UUID;

//LOV that is generated from a local report document
public class LocalLOV implements CRLOVFactory.ILocalLOVAbstractFactory
{
	/**
	 * Each call returns a new factory bound to the given document; the factory's constructor
	 * rejects any document that is not a ReportDocument.
	 */
	public CRLOVFactory getLocalLOVFactory(CRLOVFactory.ILOVReportDocument reportDocument)
	{
		return new LocalLOVFactory(reportDocument);
	}
	
	/**
	 * Every data source this factory makes shares the one ReportDocument given at construction;
	 * the fields and objects it makes hold no document.
	 */
	private static final class LocalLOVFactory extends CRLOVFactory
	{
		private final ReportDocument reportDocument;

		private LocalLOVFactory(ILOVReportDocument reportDocument)
		{
			super();

			// Checked here so that the cast below, and later lookups of the data source manager
			// and field manager, can rely on a ReportDocument.
			if (!(reportDocument instanceof ReportDocument))
				throw new IllegalArgumentException("unsupported ILOVReportDocument type");
			
			this.reportDocument = (ReportDocument) reportDocument;
		}

		@Override
		public ILOVDataSource makeLOVDataSource(UUID lovDataSourceUUID, String name,
				String encodedEnterpriseCUID, List<ILOVObject> lovObjects)
		{
			return new LocalLOVDataSource(lovDataSourceUUID, name, encodedEnterpriseCUID, lovObjects, this.reportDocument);
		}

		@Override
		public ILOVField makeLOVField(UUID lovFieldUUID, String name,
				String description, String qualifierName,
				PromptValueType promptValueType, int length, int precision)
		{
			return new LocalLOVField(lovFieldUUID, name,
					description, qualifierName, promptValueType, length, precision);
		}

		@Override
		public ILOVObject makeLOVObject(UUID lovObjectUUID, String name,
				List<UUID> dependentLOVUUIDs, ILOVContext.FilterType filterType, List<ILOVField> fields)
		{
			return new LocalLOVObject(name, lovObjectUUID, dependentLOVUUIDs, filterType, fields);
		}
	}
	
	/**
	 * Holds only LocalLOVObjects and the report document they query. Java serialization skips the
	 * transient document field, so a deserialized instance has no document until one is copied in.
	 */
	public static final class LocalLOVDataSource extends LOVDataSource
			implements CRLOVFactory.ILocalLOVDataSource, SelectionFormulaBuilder.SelectionFormulaBuilderClient
	{
		private static final String dataSourceTypeName = "BusinessObjects.CRLocalLOVDataSource";
		private transient ReportDocument reportDocument;
		
		/**
		 * Used by clone, which fills the instance through copyTo.
		 */
		public LocalLOVDataSource()
		{
			
		}

		private LocalLOVDataSource(UUID lovDataSourceUUID, String name,
				String encodedEnterpriseCUID, List<ILOVObject> lovObjects, ReportDocument reportDocument)
		{
			super();

			super.setUUID(lovDataSourceUUID);
			super.setName(name);
			super.setEnterpriseURI(encodedEnterpriseCUID);

			this.reportDocument = reportDocument;

			this.m_objectTypeName = dataSourceTypeName;

			// Every object must be a LocalLOVObject because getLOVRowset casts the fetched object;
			// a null list is passed on as null.
			if (lovObjects != null)
			{
				for (ILOVObject lovObject : lovObjects)
					if (!(lovObject instanceof LocalLOVObject))
						throw new IllegalArgumentException("ILOVObject is not a local ILOVObject");
			}
			
			super.putLOVObjects(lovObjects == null ? null : new ClonableList<ILOVObject>(lovObjects));
		}
		
		@Override
		public ILOVRowset getLOVRowset(ILOVContext context) throws PromptingException
		{
			// Validation runs before the lookup; per the comment above, it is what calls
			// validateSorts with the context's sorts.
			validateContext(context);
			
			ILOVObject lovObject = this.getLOVObject(context.getFetchLOVUUID());
			return ((LocalLOVObject) lovObject).getRowset(context, this);
		}

		//ILOVDatasource validates ILOVContext.pfrom sorts and then call this method
		@Override
		protected void validateSorts(List<IPrompt.ISort> pfromSorts, ILOVObject fetchLOV)
		{
			super.validateSorts(pfromSorts, fetchLOV);
			
			// Only sorts.get(0) is read later by addGroup, so a second sort is refused; NoSort is
			// refused because addGroup needs a real direction.
			if (pfromSorts.size() > 1)
				throw new IllegalArgumentException("Only a single sort is supported");
			
			if (pfromSorts.get(0).getSortOrder() == SortOrder.NoSort)
				throw new IllegalArgumentException("SortOrder.NoSort is not supported");
		}
		
		/**
		 * Lets SelectionFormulaBuilder turn a filter's LOV field into a formula operand; the
		 * field's checked exception is rethrown as the unchecked GeneralException.
		 */
		public OperandField getOperandFieldFromLOVField(ILOVField lovField)
		{
			try
			{
				return ((LocalLOVField) lovField).getDatabaseField();
			}
			catch (CrystalException e)
			{
				throw new GeneralException("JRC99999999", "Exception thrown from localLOVField.getDPOMField ()", e);
			}
		}

		//ICloneable
		public Object clone(boolean freeze)
		{
			LocalLOVDataSource clone = new LocalLOVDataSource();
			copyTo(clone, freeze);
			return clone;
		}

		//ICloneable
		@Override
		public void copyTo(Object x, boolean freeze)
		{
			LocalLOVDataSource copy = (LocalLOVDataSource) x;
			super.copyTo(copy, freeze);

			// The document is not part of the base state, so it is copied by reference; the
			// original and the clone share one document.
			copy.reportDocument = this.reportDocument;
		}

		//ICloneable
		@Override
		public boolean hasContent(Object x)
		{
			// Only the type and the base content are compared; the document is not.
			if (!(x instanceof LocalLOVDataSource))
				return false;
			if (!super.hasContent(x))
				return false;
			return true;
		}
	}

	/**
	 * Describes one column by qualifier, name, value type and length, and lazily builds the
	 * DatabaseField that the report query reads it from.
	 */
	public static final class LocalLOVField extends LOVField
	{
		private static final String fieldTypeName = "BusinessObjects.CRLocalLOVField";

		private DatabaseField databaseField;

		public LocalLOVField()
		{
			
		}
		
		private LocalLOVField(UUID lovFieldUUID, String name, String description,
				String qualifierName, PromptValueType promptValueType, int length, int precision)
		{
			super();
			
			super.setUUID(lovFieldUUID);
			super.setName(name);
			super.setDescripiton(description);
			super.setQualifier(qualifierName);
			super.setValueType(promptValueType);
			super.setLength(length);
			super.setAttributes(precision);
			this.m_objectTypeName = fieldTypeName;
		}
		
		private DatabaseField getDatabaseField() throws DataProcessingException
		{
			// Built once and cached; later changes to name, qualifier or type are not reflected.
			// clone copies base state only, so a clone builds its own field on first use.
			if (this.databaseField == null)
			{
				ValueType crValueType = PromptingUtils.getCRValueType(this.getValueType());
				// Strings use the declared length; any other type uses the largest encoded size
				// for that value type.
				int nValueLength = crValueType.equals(ValueType.string) ? this.getLength() : Utils.getMaxEncodedSize(crValueType);
				
				// The third argument joins qualifier and name, so qualifier "Orders" and name
				// "Region" give "Orders.Region".
				this.databaseField = new DatabaseField(
						this.getQualifier(),
						this.getName(),
						this.getQualifier() + "." + this.getName(),
						this.getFormulaForm(),
						this.getDescription(),
						crValueType,
						nValueLength);
			}
			return this.databaseField;
		}
		
		//ICloneable
		@Override
		public Object clone(boolean freeze)
		{
			LocalLOVField v = new LocalLOVField();
			super.copyTo(v, freeze);
			return v;
		}

		//ICloneable
		@Override
		public boolean hasContent(Object x)
		{
			if (!(x instanceof LocalLOVField))
				return false;
			if (!super.hasContent(x))
				return false;
			return true;
		}
	}
	
	/**
	 * Groups ordered LOV fields, with field 0 as the data value, and owns the report data source
	 * that serves its fetches.
	 */
	public static final class LocalLOVObject extends LOVObject 
	{
		private static final String objectTypeName = "BusinessObjects.CRLocalLOVObject";
		/**
		 * Created on first fetch and reused afterwards; transient, so it is not serialized.
		 */
		private transient ReportLOVDataSource reportDataSource;

		public LocalLOVObject()
		{
			
		}
		
		private LocalLOVObject(String name, UUID lovObjectUUID,
				List<UUID> dependentLOVUUIDs, ILOVContext.FilterType filterType, List<ILOVField> fields)
		{
			super();
			
			super.putName(name);
			super.putUUID(lovObjectUUID);
			super.putDependentUUIDs(dependentLOVUUIDs);
			super.putFilterType(filterType);
			
			// At least one field is required because addGroup groups on field 0.
			if (fields == null || fields.isEmpty())
				throw new IllegalArgumentException("An LOV Object must have at least one ILOVField");

			for (ILOVField field : fields)
				if (!(field instanceof LocalLOVField))
					throw new IllegalArgumentException("ILOVField is not a local ILOVField");

			super.putFields(new ClonableList<ILOVField>(fields));

			this.m_objectTypeName = objectTypeName;
		}
		
		private ILOVRowset getRowset(ILOVContext context, LocalLOVDataSource lovDataSource) throws PromptingException
		{
			ReportLOVDataSource reportLOVDataSource = this.getReportDataSource(lovDataSource);
			return reportLOVDataSource.getLOVRowset(context);
		}
		
		private ReportLOVDataSource getReportDataSource(LocalLOVDataSource lovDataSource)
		{
			// Created and registered with the general data source manager only once; later calls
			// reuse it and ignore the lovDataSource argument.
			if (this.reportDataSource == null)
			{
				this.reportDataSource = new ReportLOVDataSource(this, lovDataSource);
				IAdvancedDataSourceManager advancedDataSourceManager = getAdvancedDataSourceManager(lovDataSource.reportDocument);
				advancedDataSourceManager.getCoordinator().getGeneralDataSourceManager().register(this.reportDataSource);
			}
			return this.reportDataSource;
		}
		
		//ICloneable
		@Override
		public Object clone(boolean freeze)
		{
			LocalLOVObject clone = new LocalLOVObject();
			super.copyTo(clone, freeze);
			return clone;
		}

		//ICloneable
		@Override
		public boolean hasContent(Object x)
		{
			if (!(x instanceof LocalLOVObject))
				return false;
			if (!super.hasContent(x))
				return false;
			return true;
		}
	}

	/**
	 * Both the report data source's query and its registration go through this manager, so a
	 * document without the advanced manager cannot serve fetches.
	 */
	private static IAdvancedDataSourceManager getAdvancedDataSourceManager(ReportDocument reportDocument)
	{
		IDataSourceManager dsManager = reportDocument.getDataSourceManager();
		if (!(dsManager instanceof IAdvancedDataSourceManager))
			throw new IllegalStateException("DataSourceManager is not an instanceof IAdvancedDataSourceManager");
		return (IAdvancedDataSourceManager) dsManager;
	}
	
	/**
	 * A GeneralDataSource on the report's query that is rebuilt for every fetch: fields, selection
	 * formula and grouping are all taken from the current LOV context.
	 */
	private static final class ReportLOVDataSource extends GeneralDataSource
	{
		private final ILOVObject lovObject;
		private final LocalLOVDataSource lovDataSource;
		private final IFieldManager fieldManager;
	
		/**
		 * Read once, when the class initializes, from configuration key MaxNSavedDataRecordsForLOV
		 * with 10000 as default; it caps the record count a saved-data fetch may return.
		 */
		static final int maxSavedRecords;
		static final boolean flagZero = false;
		static final boolean flagZ = false;
		static final boolean flagU = true;
		static final boolean flagFour = false;
		static final boolean flagX = false;
		static final boolean flagY = false;
		static final boolean flagThree = false;
		static final boolean flagTwo = false;
		
		static 
		{
			maxSavedRecords = Engine.getDefault().getConfigurationManager().getInt("MaxNSavedDataRecordsForLOV", 10000);
		}

		ReportLOVDataSource(ILOVObject lovObject, LocalLOVDataSource lovDataSource)
		{
			super(getAdvancedDataSourceManager(lovDataSource.reportDocument).getQuery());

			this.lovObject = lovObject;
			this.lovDataSource = lovDataSource;
			// The selection formula is stored in and looked up from this field manager of the
			// report definition.
			this.fieldManager = lovDataSource.reportDocument.getReportDefinition().getFieldManager();
		}
	
		public ILOVRowset getLOVRowset(ILOVContext context) throws PromptingException
		{
			assert(this.lovDataSource.getLOVObject(context.getFetchLOVUUID()) == lovObject): "Fetch LOV in context does not match LOV in ReportDataSource";
			try
			{
				// prepare must run before updateSource so the manager rebuilds the source with
				// this context's setup; only then are the plan flag and record count checked.
				this.prepare(context);

				this.getManager().updateSource(this);
				
				if (!context.isFetchLiveData())
				{
					// The plan has several context definitions only when it was combined with the
					// saved-data plan, i.e. when the saved data can serve this list.
					if (!this.hasMultiplePlansFlag())
						throw new PromptingException.NoAppropriateSavedDataException("JRC99999999");
					// A saved-data fetch with more records than maxSavedRecords fails instead of
					// returning a rowset, for example 10001 records against the default cap.
					if (this.getRecordCount() > maxSavedRecords)
						throw new PromptingException.ExceededMaxNSavedDataRecordsForLOVException("JRC99999999");
				}
				
				IRARowSet crRowSet = this.getRowSet(this.getBaseContext());
				return new Rowset(crRowSet);
			}
			catch (CrystalException e)
			{
				//error in LOV object or runtime parameters
				
				if (e.isCausedByA(LogonFailureException.class))
				{
					//missing logon info
				}
				
				if (e.isCausedByA(MissingParameterValuesException.class))
				{
					//missing value for another prompt that is using this object as the current field
				}
				
				// Whatever the cause, every CrystalException leaves this method as a
				// FetchLOVException with the original as its cause.
				throw new PromptingException.FetchLOVException("JRC99999999", "Failed to get rowset from GeneralDataSource", e);
			}
			catch (CrystalRuntimeException e)
			{
				throw new PromptingException.FetchLOVException("JRC99999999", "Failed to get rowset from GeneralDataSource", e);
			}
		}
	
		private void prepare(ILOVContext context) throws CrystalException
		{
			// A disabled source is not combined with the report's saved-data plan: it fetches live data.
			this.setDisabled(context.isFetchLiveData());
			// Options come before setUpDataSource, which compiles the selection formula with the
			// same locale and case rule.
			this.applyContextOptions(context);
			this.setUpDataSource(context);
		}
	
		private void applyContextOptions(ILOVContext context)
		{
			try
			{
				StringComparisonMethod comparison = context.isCaseInsensitive() ? StringComparisonMethod.caseInsensitive : StringComparisonMethod.caseSensitive;
				// Only the locale and the string comparison depend on the context; every other
				// option is a fixed argument.
				this.setContextProcessingOptions(new ContextProcessingOptions(
							context.getLocale(),
							comparison,
							false,
							false,
							true,
							false,
							false,
							false,
							false,
							false));
			}
			catch (DataProcessingException e)
			{
				throw new GeneralException("JRC99999999", "Failed to create ContextProcesingOptions", e);
			}
		}
	
		private void setUpDataSource(ILOVContext context) throws CrystalException
		{
			// Clearing first drops the fields, formula and group of the previous fetch; fields are
			// added before the filter and the group, which reference them.
			this.clearAndReset();
			this.addFieldsOfDependentObjects();
			this.applySelectionFormula(context);
			this.addGroup(context);
		}
	
		private void applySelectionFormula(ILOVContext context) throws CrystalException
		{
			ILOVContext.ILOVFilterExpression lovFilterExpression = context.getLOVFilterExpression();

			// One formula named LOVSelectionFormula is kept in the report's field manager; it is
			// created on first use, and its text is overwritten on every fetch.
			FormulaFieldDefinition selectionFormula = this.fieldManager.getFormulaField("LOVSelectionFormula", FormulaType.recordSelectionFormula);
			if (selectionFormula == null)
				selectionFormula = this.fieldManager.createFormulaField("LOVSelectionFormula", FormulaType.recordSelectionFormula);
			FormulaInfo selectionFormulaInfo = selectionFormula.getFormulaInfo();
			SelectionFormulaBuilder builder = new SelectionFormulaBuilder(this.lovDataSource, selectionFormulaInfo.getFormulaService(), context.getLocale());
			String selectionFormulaText = builder.getSelectionFormulaText(lovFilterExpression, FormulaInfo.Syntax.crystalSyntax);

			selectionFormulaInfo.setText(selectionFormulaText, FormulaInfo.Syntax.crystalSyntax);
			
			// Compiling through CompileContext makes the formula use the context's locale and case
			// rule rather than the report's.
			selectionFormula.compile(new CompileContext(this.lovDataSource.reportDocument, context));
			
			this.getDpomCollection().setRecordSelectionFormula(selectionFormula.getProcessingField());
			
			// Every field named in the filter is added to the query, including ones the object and
			// its dependents do not list.
			this.addFilterFields(lovFilterExpression);
		}
	
		private void addFieldsOfDependentObjects() throws DataProcessingException
		{
			List<ILOVField> fields;
			// Depth-first walk with an explicit stack: for A depending on B and C, A's fields are
			// added, B and C are pushed, then C's fields come before B's. A field reached twice is
			// passed to addField again.
			Stack<ILOVObject> stack = new Stack<ILOVObject>();
			stack.push(this.lovObject);

			while (!stack.isEmpty())
			{
				ILOVObject lovObject = stack.pop();
				List<UUID> dependentLOVIds = lovObject.getDependentUUIDs();
				for (UUID dependentLOVID : dependentLOVIds)
				{
					ILOVObject dependentLOV = this.lovDataSource.getLOVObject(dependentLOVID);
					stack.push(dependentLOV);
				}

				fields = lovObject.getFields();
				for (ILOVField field : fields)
					this.addField(field);
			}
		}

		private void addGroup(ILOVContext context) throws DataProcessingException
		{
			//grouping on the dataValue field
			LocalLOVField dataValueField = (LocalLOVField) this.lovObject.getFields().get(0);   
			Field field = dataValueField.getDatabaseField();
			
			//determine the sort type
			SortDirection sortDirection = SortDirection.ascendingOrder;
			List<IPrompt.ISort> sorts = context.getLOVSorts();
			// A sort on field 0 only changes the group direction; a sort on another field keeps
			// groups ascending and orders them through a summary on group 1.
			if (sorts != null && sorts.size() > 0)
			{
				IPrompt.ISort sort = sorts.get(0);
				if (sort.getSortIndex() == 0)
					sortDirection = toSortDirection(sort.getSortOrder()); 
				else
				{
					this.addSortSummary(sort, 1);
				}
			}
			
			//topNGroupInfo
			int nGroups = 0;
			TopNGroupInfo topNGroupInfo = new TopNGroupInfo(
					0,
					nGroups,
					false,
					false,
					null,
					null,
					false,
					0,
					0.0d);
			String groupNameFieldName = "LOVGroupNameField";
			
			// The group name field reads the grouped field and takes its value type and size.
			GroupNameField groupNameField = new GroupNameField(
					1,
					groupNameFieldName,
					"{" + groupNameFieldName + "}",
					field,
					null,
					"",
					field.getValueType(),
					field.getSize());
			
			GroupOptions groupOptions = new GroupOptions(
					1,
					field,
					0,
					sortDirection,
					null,
					"", //groupCondition,
					topNGroupInfo,
					groupNameField,
					null,
					null,
					false,
					null,
					null,
					null);

			// Group number 1 matches the nGroup of 1 given to addSortSummary, so the summary is
			// computed per group.
			Group group = new Group(groupOptions, 1);
			this.getDpomCollection().addGroup(group);
		}
		
		private void addSortSummary(IPrompt.ISort sort, int nGroup) throws DataProcessingException
		{
			// For example, sort index 2 Descending: records are sorted ascending on field 2, and
			// each group's minimum of field 2 is summarized. Groups are then ordered descending by
			// that minimum.
			LocalLOVField sortField = (LocalLOVField) this.lovObject.getFields().get(sort.getSortIndex());
			Field field = sortField.getDatabaseField();

			this.getDpomCollection().addRecordSort(new Sort(field, SortDirection.ascendingOrder));

			String summaryFieldName = "LOVSummaryField";
			SummaryField field2 = new SummaryField(
					summaryFieldName,
					"{" + summaryFieldName + "}",
					true,
					field,
					nGroup,
					SummaryOperation.MINIMUM,
					"",
					field.getValueType(),
					field.getFormulaValueType(),
					field.getSize());

			this.getDpomCollection().addField(field2);
			
			this.getDpomCollection().addGroupSort(new Sort(field2, toSortDirection(sort.getSortOrder())));
		}

		private void addField(ILOVField lovField) throws DataProcessingException
		{
			DatabaseField field = ((LocalLOVField) lovField).getDatabaseField();
			try
			{
				// The catch covers every DataProcessingException that addField throws here, not
				// only those for a field already present.
				this.getDpomCollection().addField(field);
			}
			catch (DataProcessingException ex)
			{
				//ignore fields that are added multiple times
			}
		}
		
		/**
		 * Walks nested compound filters recursively and adds the field of each simple filter it
		 * reaches.
		 */
		private void addFilterFields(ILOVContext.ILOVFilterExpression filterExpression) throws DataProcessingException
		{
			if (filterExpression instanceof ILOVContext.ILOVFilter)
			{
				ILOVContext.ILOVFilter lovFilter = (ILOVContext.ILOVFilter) filterExpression;
				this.addField(lovFilter.getFilterField());
			}
			else if (filterExpression instanceof ILOVContext.ILOVCompoundFilter)
			{
				ILOVContext.ILOVCompoundFilter compoundFilter = (ILOVContext.ILOVCompoundFilter) filterExpression;
				for (ILOVContext.ILOVFilterExpression exp : compoundFilter.getFilterExpressions())
					this.addFilterFields(exp);
			}
			else
			{
				// Any other expression is expected to be null, meaning no filter, which adds no
				// fields.
				assert (filterExpression == null): "Invalid instanceof ILOVFilterExpression";
			}
		}

		private static SortDirection toSortDirection(SortOrder sortOrder)
		{
			switch (sortOrder)
			{
				case Ascending:
					return SortDirection.ascendingOrder;
				case Descending:
					return SortDirection.descendingOrder;
				// validateSorts rejects NoSort, so this case is reached only by callers that skip
				// that check.
				case NoSort:
					return SortDirection.originalOrder;

				default:
					assert(false): "Unexpected SortOrder";
					return SortDirection.originalOrder;
			}
		}
	}
	
	/**
	 * Formula context used only to compile the selection formula; it reports the LOV context's
	 * locale and case rule instead of the defaults.
	 */
	private static final class CompileContext extends NullReportFormulaContext
	{
		private final ILOVContext lovContext;
		
		public CompileContext(ReportDocument reportDocument, ILOVContext lovContext)
		{
			super(reportDocument);
			this.lovContext = lovContext;
		}

		//NullReportFormulaContext
		@Override
		public Locale getLocale()
		{
			return this.lovContext.getLocale();
		}
		
		//NullReportFormulaContext
		@Override
		public StringComparisonMethod getStringComparisonMethod()
		{
			return this.lovContext.isCaseInsensitive() ? StringComparisonMethod.caseInsensitive : StringComparisonMethod.caseSensitive;
		}
	}

	/**
	 * Adapts the engine's rowset to ILOVRowset; getNRows, getRowN and next map to the engine
	 * methods named in the comments below.
	 */
	private static final class Rowset implements ILOVRowset
	{
		private final IRARowSet rowSet;
		
		private Rowset(IRARowSet rowSet)
		{
			this.rowSet = rowSet;
		}

		public void close()
		{
			// The engine rowset is disposed here, so the Rowset must not be used after close.
			this.rowSet.dispose();
		}

		public int getNRows()
		{
			// The data engine's rowset (SavedDataRowset) returns its row count from getRowIndex
			// and its cursor index from getRowCount.
			return this.rowSet.getRowIndex();
		}

		public ILOVRow getRow()
		{
			IRow row = this.rowSet.getCurrentRow();
			return new Row(row);
		}

		public int getRowN()
		{
			return this.rowSet.getRowCount();
		}

		public boolean isAfterLast()
		{
			return this.rowSet.isAtEnd();
		}

		public boolean isBeforeFirst()
		{
			return this.rowSet.isBeforeStart();
		}

		public boolean isFirst()
		{
			// True only when positioned on a row and that row's index is 0.
			return !this.isBeforeFirst() && !this.isAfterLast() && this.getRowN() == 0;
		}

		public boolean isLast()
		{
			// True only when positioned on the final row, for example index 4 when there are 5
			// rows.
			return !this.isBeforeFirst() && !this.isAfterLast() && this.getRowN() == this.getNRows() - 1;
		}

		public boolean next()
		{
			// SavedDataRowset moves one row forward in hasPrevious.
			return this.rowSet.hasPrevious();
		}

		public boolean seek(int rowIndex)
		{
			// After moving, the result tells whether the cursor is on a row rather than before the
			// start or past the end.
			this.rowSet.moveToRow(rowIndex);
			return !this.isBeforeFirst() && !this.isAfterLast();
		}
		
		/**
		 * Wraps one engine row and reads values by a LOV field's cached DatabaseField.
		 */
		private static final class Row implements ILOVRow
		{
			private final IRow row;
			
			private Row(IRow row)
			{
				this.row = row;
			}

			public IPromptValue getValue(ILOVField lovField)
			{
				// Only local fields carry the DatabaseField that identifies the column in the row.
				if (!(lovField instanceof LocalLOVField))
					throw new IllegalArgumentException("The field does not belong to this type of LOV Data Source");

				try
				{
					DatabaseField field = ((LocalLOVField) lovField).getDatabaseField();
					Object value = this.row.getValue(field);
					// The row value is expected to be a FormulaValue; any other type makes this
					// cast fail.
					FormulaValue formulaValue = (FormulaValue) value;
					return CRPromptValue.fromFormulaValue(formulaValue);
				}
				catch (CrystalException e)
				{
					throw new GeneralException("JRC99999999", "Failed to get value from IRow", e);
				}
			}
		}
	}

	/**
	 * Formats with group separators kept.
	 */
	public String getFormattedPromptValue(IPromptValue promptValue,	Locale locale)
	{
		FormulaValue formulaValue = CRPromptValue.getFormulaValue(promptValue);
		return getFormattedFormulaValue(formulaValue, locale, false);
	}
	
	public static String getFormattedFormulaValue(FormulaValue formulaValue, Locale locale, boolean noGroupSeparators)
	{
		// A null value gives an empty string, while a null result from FormattedFieldValue gives
		// null.
		if (formulaValue == null)
			return "";

		ValueType valueType = formulaValue.getValueType();
		// Starts from the export defaults for the value's type in this locale.
		FieldProperties fieldProperties = SystemFieldProperties.forExport(locale, valueType, new FieldProperties(false));

		NumericFieldProperties numericFieldProperties = getNumericFieldProperties(fieldProperties, valueType);
		
		if (formulaValue instanceof NumericValue)
		{
			NumericValue numericValue = ((NumericValue) formulaValue).getNormalizedNumericValue();
			// For a whole number such as 42.0, double and long agree, so it is formatted as int32s
			// and shows no decimal symbol.
			if (numericValue.getDouble() == numericValue.getLong())
			{
				// Since formulaValue will be formatted with
				// FormattedFieldValue, we change the properties for integer
				// here to remove all decimal digits and not display the
				// decimal symbol
				valueType = ValueType.int32s;
				fieldProperties = SystemFieldProperties.forExport(locale, valueType, new FieldProperties(false));
				numericFieldProperties = getNumericFieldProperties(fieldProperties, valueType);
			}
			else
			{
				//Number of decimal places = total number of decimal places of value
				int nDecimalPlaces = new BigDecimal(numericValue.getDouble()).round(new MathContext(15)).stripTrailingZeros().scale();
				if (nDecimalPlaces > 0)
				{
					// Decimal places are set to the value's own scale, so it is shown without
					// padding or cutting its digits.
					numericFieldProperties.setRoundingType(RoundingType.toTenBillionth);
					numericFieldProperties.setDecimalPlaces(nDecimalPlaces);
				}
			}		
		}
		
		// the currency symbol is not wanted, so it is set to none
		numericFieldProperties.setCurrencySymbolType(CurrencySymbolType.none);
		// Separators are turned off only on request; getFormattedPromptValue always keeps them.
		if (noGroupSeparators)
			numericFieldProperties.setUseThousandsSeparators(false);
		// Only fieldProperties is passed, so the numeric edits above take effect through the
		// properties object they were read from.
		FormattedFieldValue fieldValue = FormattedFieldValue.create(formulaValue, valueType, fieldProperties, null, locale, true);
		return fieldValue == null ? null : fieldValue.getFormattedText();
	}
	
	private static NumericFieldProperties getNumericFieldProperties(FieldProperties fieldProperties, ValueType valueType)
	{
		// Number types use the numeric properties; any other type uses the currency field
		// properties.
		return valueType.isNumber() ? fieldProperties.getNumericProperties() : fieldProperties.getCurrencyFieldProperties();
	}
}
