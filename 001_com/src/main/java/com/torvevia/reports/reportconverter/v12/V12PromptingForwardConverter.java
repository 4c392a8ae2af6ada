/*
 * Converts the prompting model held by a report's prompt manager into the newer prompting object
 * model: list-of-values data sources, LOV networks and their prompts, default and current values,
 * pick-list sorts, hidden columns and pick-list rows. Construction does all the work. Data sources
 * are converted first and stored by ID. Each network is then converted and looks its source up in
 * that map, so the order of the two load calls matters. A network with no data source gets a
 * static source built from its hierarchical prompts, and building it writes new LOV UUIDs back
 * onto those prompts before the prompts themselves are converted.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.lov.ILOVContext;
import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.ILOVField;
import com.torvevia.lov.ILOVObject;
import com.torvevia.lov.SortOrder;
import com.torvevia.prompting.exceptions.PromptingException;
import com.torvevia.prompting.objectmodel.common.ILOVNetworks;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.LOVNetworks;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.reports.crprompting.CRLOVFactory;
import com.torvevia.reports.crprompting.CRPromptValue;
import com.torvevia.reports.crprompting.Prompt;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.crprompting.ValueConverter;
import com.renrotor.lov.ILOVDataSources;
import com.renrotor.prompting.objectmodel.common.IDiscreteValue;
import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.prompting.objectmodel.common.IPrompt;
import com.renrotor.prompting.objectmodel.common.IPromptPickList;
import com.renrotor.prompting.objectmodel.common.IPromptPickListColumn;
import com.renrotor.prompting.objectmodel.common.IRangeValue;
import com.renrotor.prompting.objectmodel.common.IValue;
import com.renrotor.prompting.objectmodel.common.IValues;
import com.renrotor.prompting.objectmodel.common.PromptSortType;
import com.renrotor.prompting.objectmodel.common.RangeValueBoundType;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.jalrolor.reports.reportdefinition.IPromptManager;
import com.jalrolor.sdk.occa.report.lib.ClonableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class V12PromptingForwardConverter {
	private final IPromptManager promptManager;
	private final ILOVNetworks lovNetworks = new LOVNetworks();
	/**
	 * Keyed by the old data source's ID, which the converted source also keeps. A later source
	 * with the same ID replaces the earlier entry.
	 */
	private final HashMap<UUID, ILOVDataSource> dataSourcesById = new HashMap<UUID, ILOVDataSource>();
	private final ReportDocument reportDocument;

	/**
	 * All conversion runs here, so a constructed instance already holds its results and the
	 * getters only read them.
	 */
	V12PromptingForwardConverter(IPromptManager promptManager, ReportDocument reportDocument) {
		this.promptManager = promptManager;
		this.reportDocument = reportDocument;
		// Must run before loadNetworks, because findDataSource resolves a network's source from
		// dataSourcesById and would find nothing in an empty map.
		loadDataSources();
		loadNetworks();
	}
	
	public ILOVNetworks getNetworks() {
		return lovNetworks;
	}
	
	/**
	 * Returns the map's live values view rather than a copy, so its order is the HashMap's, not
	 * the prompt manager's.
	 */
	public Collection<ILOVDataSource> getDataSources() {
		return dataSourcesById.values();
	}

	/**
	 * A null collection and null entries are skipped. Each remaining source is converted by a
	 * fresh LovConverter whose factory depends on that source's enterprise URI.
	 */
	private void loadDataSources() {
		ILOVDataSources dataSources = promptManager.getDataSources();
		if (dataSources != null) {
			for (com.renrotor.lov.ILOVDataSource dataSource : dataSources) {
				if (dataSource != null) {
					ILOVDataSource source = LovConverter.convertDataSource(dataSource, this);
					dataSourcesById.put(dataSource.getID(), source);
				}
			}
		}	
	}	

	/**
	 * Null networks are skipped, and each converted network is added in the order the prompt
	 * manager yields them.
	 */
	private void loadNetworks() {
		com.renrotor.prompting.objectmodel.common.ILOVNetworks oldNetworks = promptManager.getNetworks();
		if (oldNetworks != null) {
			for (com.renrotor.prompting.objectmodel.common.ILOVNetwork oldNetwork : oldNetworks) {
				if (oldNetwork != null) {
					lovNetworks.add(convertNetwork(oldNetwork));
				}
			}
		}
	}

	private com.torvevia.prompting.objectmodel.common.ILOVNetwork convertNetwork(com.renrotor.prompting.objectmodel.common.ILOVNetwork oldNetwork) {
		try {
			// The data source must be resolved before the prompts are converted. For a network
			// without a source, building the static source assigns new LOV UUIDs to its
			// hierarchical prompts, and convertPrompt then copies each prompt's LOV UUID.
			// Reversing the two calls would copy the UUIDs from before that assignment.
			ILOVDataSource newDataSource = findDataSource(oldNetwork);
			List<com.torvevia.prompting.objectmodel.common.IPrompt> newPrompts = convertPrompts(oldNetwork.getAllPrompts());
			
			// The factory is chosen apart from the data source, so an enterprise network uses the
			// enterprise factory even though dataSourceForNetwork gave it a static source.
			CRLOVFactory lovFactory = getLovFactory(oldNetwork);
			return lovFactory.makeLOVNetwork(oldNetwork.getID(), oldNetwork.getName(), oldNetwork.getEnterpriseURI(),
					oldNetwork.getDescription(), newDataSource, newPrompts);
			
		} catch (PromptingException.InvalidNetworkException e) {
			// Should never happen
			assert false : "Failed to convert LOV Network with excepttion: " + e;
		}
		// Reached only after InvalidNetworkException is caught with assertions disabled.
		return null;
	}

	/**
	 * Returns null when the network names a source whose ID was not among the prompt manager's
	 * data sources.
	 */
	private ILOVDataSource findDataSource(com.renrotor.prompting.objectmodel.common.ILOVNetwork oldNetwork) {
		ILOVDataSource source = null;
		
		com.renrotor.lov.ILOVDataSource oldSource = oldNetwork.getLOVDataSource();
		if (oldSource == null) {
			source = LovConverter.dataSourceForNetwork(oldNetwork);
		} else {
			source = dataSourcesById.get(oldSource.getID());
		}
		
		return source;
	}

	/**
	 * Each old prompt yields exactly one new Prompt, in the same order, even when convertPrompt
	 * leaves it unfilled.
	 */
	private List<com.torvevia.prompting.objectmodel.common.IPrompt> convertPrompts(Collection<com.renrotor.prompting.objectmodel.common.IPrompt> oldPrompts) {
		List<com.torvevia.prompting.objectmodel.common.IPrompt> newPrompts = new ArrayList<com.torvevia.prompting.objectmodel.common.IPrompt>();
		
		for (IPrompt oldPrompt : oldPrompts) {
			Prompt newPrompt = new Prompt();
			convertPrompt(oldPrompt, newPrompt);
			newPrompts.add(newPrompt);
		}
		return newPrompts;
	}
	
	/**
	 * Only old prompts of the concrete renrotor Prompt class are copied; any other IPrompt leaves
	 * newPrompt as freshly constructed. The value type is converted first because the boolean
	 * check, the defaults, min, max and current values all depend on it.
	 */
	private void convertPrompt(IPrompt oldPrompt, com.torvevia.prompting.objectmodel.common.IPrompt newPrompt) {
		if (oldPrompt instanceof com.renrotor.prompting.objectmodel.common.Prompt) {
			com.renrotor.prompting.objectmodel.common.Prompt oldValue = (com.renrotor.prompting.objectmodel.common.Prompt) oldPrompt;
			
			PromptValueType valueType = V12Primitives.convertPromptValueType(oldValue.getValueType());
			newPrompt.setValueType(valueType);
			newPrompt.setName(oldValue.getName());
			newPrompt.setUUID(oldValue.getUUID());
			newPrompt.setDefaultPromptText(oldValue.getDefaultPromptText());
			// Boolean prompt does NOT allow custom values
			newPrompt.setAllowCustomValue((valueType == PromptValueType.bool) ? false : oldValue.getAllowCustomValue());
			newPrompt.setAllowDiscreteValue(oldValue.getAllowDiscreteValue());
			newPrompt.setAllowMultipleValues(oldValue.getAllowMultipleValues());
			newPrompt.setAllowRangeValue(oldValue.getAllowRangeValue());

			// When the old prompt has no default values, setDefaultValues is not called, so the
			// new prompt keeps whatever it starts with rather than getting an empty list.
			IValues defaultValues = oldValue.getDefaultValues();
			if (defaultValues != null) {
				PromptValueList values = new PromptValueList();
				convertValues(valueType, defaultValues, values);
				newPrompt.setDefaultValues(values);
			}

			newPrompt.setEditMask(oldValue.getEditMask());
			newPrompt.setIsPassword(oldValue.getIsPassword());

			newPrompt.setLOVObjectUUID(oldValue.getLOVUUID());
			// Min and max are converted with the already converted value type, through the same
			// ValueConverter call used for discrete values.
			newPrompt.setMax(ValueConverter.getPromptValue(valueType, oldValue.getMax()));
			newPrompt.setMin(ValueConverter.getPromptValue(valueType, oldValue.getMin()));
			newPrompt.setNullable(oldValue.getNullable());

			// LOV sorts
			List<Prompt.ISort> sorts = new ArrayList<Prompt.ISort>();
			// Hidden fields
			List<Integer> hiddenFields = new ArrayList<Integer>();
			IPromptPickList pickList = oldValue.getPickList();
			if (pickList != null) {
				PromptSortType sortType = pickList.getSortingType();
				// The version-12 sort types beyond these three (numeric and date-time orders) are
				// not in the built PromptSortType, so no remapping before toSortOrder is needed.
				// Only one sort, taken from the pick list's sorting index, is produced. With no
				// pick list the sort list stays empty rather than null.
				sorts.add(new Prompt.Sort(pickList.getSortingIndex(), toSortOrder(sortType)));
				// Positions are the pick list's own column indexes, so a null column leaves a gap.
				// With columns 0 and 2 present and column 1 null, the hidden indexes and field-ID
				// keys use 0 and 2.
				for (int i = 0; i < pickList.getColumnCount(); i++) {
					IPromptPickListColumn col = pickList.getColumn(i);
					if (col != null) {
						if (!col.getVisible()) {
							hiddenFields.add(Integer.valueOf(i));
						}
						// The metadata key is derived from the column index, which pairs each
						// column's field ID with its position.
						String key = PromptingUtils.getFieldIDKey(i);
						String value = col.getFieldID();
						newPrompt.setMetadataProperty(key, value);
					}
				}
			}
			// Both lists are always set, and they are empty when there is no pick list.
			newPrompt.setLOVSorts(sorts);
			newPrompt.setLOVHiddenFields(hiddenFields);

			// The old list object itself is passed on, and the setter is skipped when it is null.
			ClonableList reqPrompts = oldValue.getRequiredPromptCUIDs();
			if (reqPrompts != null) {
				newPrompt.setRequiredPromptCUIDs(reqPrompts);
			}

			newPrompt.setValueRequired(oldValue.getValueRequired());

			// Current values follow the same rules as defaults: they are converted with the
			// prompt's value type and left unset when absent.
			IValues values = oldValue.getValues();
			if (values != null) {
				PromptValueList promptValues = new PromptValueList();
				convertValues(valueType, values, promptValues);
				newPrompt.setValues(promptValues);
			}
		}
	}

	/**
	 * Maps by numeric code rather than by constant: 0 is no sort, 1 ascending and 2 descending.
	 */
	private static SortOrder toSortOrder(PromptSortType sortType) {
		switch (sortType.getCode()) {
		case 0:
			return SortOrder.NoSort;
		case 1:
			return SortOrder.Ascending;
		case 2:
			return SortOrder.Descending;
		// An unknown code trips the assertion when assertions are enabled; otherwise the prompt
		// gets NoSort.
		default:
			assert false : "Unrecognized PromptSortType";
			return SortOrder.NoSort;
		}
	}

	/**
	 * Appends to newValues in input order. Null entries, and values that are neither discrete nor
	 * range, are dropped, so the result can be shorter than the input. The local named oldValue
	 * holds the converted value.
	 */
	private void convertValues(PromptValueType valueType, IValues values, IPromptValue.IPromptValueList newValues) {
		for (IValue interim : values) {
			if (interim != null) {
				IPromptValue oldValue;
				if (interim instanceof IDiscreteValue) {
					oldValue = convertDiscreteValue(valueType, (IDiscreteValue)interim);
				} else if (interim instanceof IRangeValue) {
					oldValue = convertRangeValue(valueType, (IRangeValue)interim);
				} else {
					continue;
				}
				
				newValues.add(oldValue);
			}
		}
	}
	
	
	/**
	 * A null argument gives null, while a range flagged as null gives the shared
	 * CRPromptValue.NULL.
	 */
	private IPromptValue convertRangeValue(PromptValueType valueType, IRangeValue rangeValue) {
		if (rangeValue == null) {
			return null;
		}

		if (rangeValue.getIsNull()) {
			return CRPromptValue.NULL;
		} else {

			// An UNBOUNDED side becomes a null bound, and the bound value stored for it is
			// ignored.
			FormulaValue lowerBound = (rangeValue.getLowerBoundType().equals(RangeValueBoundType.UNBOUNDED)) ? null : ValueConverter.getFormulaValue(valueType, rangeValue.getLowerBound());
			FormulaValue upperBound = (rangeValue.getUpperBoundType().equals(RangeValueBoundType.UNBOUNDED)) ? null : ValueConverter.getFormulaValue(valueType, rangeValue.getUpperBound());
			// Only INCLUSIVE counts as included, so any other bound type, unbounded among them,
			// gives false. For example, lower INCLUSIVE 5 and upper UNBOUNDED produce bounds 5 and
			// null with flags true and false.
			boolean lowerLimitIncluded = (rangeValue.getLowerBoundType().equals(RangeValueBoundType.INCLUSIVE));
			boolean upperLimitIncluded = (rangeValue.getUpperBoundType().equals(RangeValueBoundType.INCLUSIVE));

			RangeValue oldRange = RangeValue.fromStartAndEndValues(lowerBound, upperBound, lowerLimitIncluded, upperLimitIncluded);

			return CRPromptValue.fromFormulaValue(oldRange);
		}

	}

	/**
	 * Static so that the static nested LovConverter can reuse it for pick-list cells. The value
	 * type decides how ValueConverter reads the raw value.
	 */
	private static IPromptValue convertDiscreteValue(PromptValueType valueType, IDiscreteValue discreteValue) {
		if (discreteValue == null) {
			return null;
		}

		if (discreteValue.getIsNull()) {
			return CRPromptValue.NULL;
		} else {
			return ValueConverter.getPromptValue(valueType, discreteValue.getValue());
		}
	}

	// No enterprise session is available to this converter
	private IEnterpriseSession getEnterpriseSession() {
		return null;
	}

	/**
	 * Picks one of three factories. An enterprise URI recognized by isEorUri selects the
	 * enterprise factory, built with the session from getEnterpriseSession. Otherwise a network
	 * without a data source gets the static factory, and one with a source gets the local factory
	 * bound to this report document.
	 */
	private CRLOVFactory getLovFactory(ILOVNetwork oldNetwork) {
		String enterpriseUri = oldNetwork.getEnterpriseURI();
		boolean isEnterpriseNetwork = com.jalrolor.reports.reportdefinition.PromptingUtils.isEorUri(enterpriseUri);
		return isEnterpriseNetwork ? 
				CRLOVFactory.getCELOVFactory(getEnterpriseSession()) : 
				(oldNetwork.getLOVDataSource() == null) ? CRLOVFactory.getStaticLOVFactory() : CRLOVFactory.getLocalLOVFactory(reportDocument);
	}

	/**
	 * Applies the same rules as getLovFactory to a data source: null gives the static factory, a
	 * recognized enterprise URI gives the enterprise factory, and anything else gives the local
	 * factory for this report.
	 */
	private CRLOVFactory getLovFactoryForSource(com.renrotor.lov.ILOVDataSource oldSource) {
		if (oldSource == null) {
			return CRLOVFactory.getStaticLOVFactory();
		}

		String enterpriseUri = oldSource.getEnterpriseURI();
		boolean isEnterpriseSource = com.jalrolor.reports.reportdefinition.PromptingUtils.isEorUri(enterpriseUri);
		return isEnterpriseSource ? CRLOVFactory.getCELOVFactory(getEnterpriseSession()) : CRLOVFactory.getLocalLOVFactory(this.reportDocument);
	}

	/**
	 * Builds new LOV data sources, objects and fields. An instance converts one existing data
	 * source through a factory fixed at construction, and the static methods build a static data
	 * source for a network that has none.
	 */
	private static class LovConverter {
		private final CRLOVFactory lovFactory;
		
		/**
		 * Creates a converter just for this source, so the factory is chosen per source and
		 * nothing is shared between calls.
		 */
		public static ILOVDataSource convertDataSource(com.renrotor.lov.ILOVDataSource oldDataSource, V12PromptingForwardConverter main) {
			LovConverter converter = new LovConverter(oldDataSource, main);
			return converter.convertSourceObject(oldDataSource);
		}
		
		/**
		 * Both branches end in createStaticDataSource, so the enterprise URI only changes which
		 * helper is entered.
		 */
		public static ILOVDataSource dataSourceForNetwork(com.renrotor.prompting.objectmodel.common.ILOVNetwork oldNetwork) {
			boolean isEnterpriseNetwork = com.jalrolor.reports.reportdefinition.PromptingUtils.isEorUri(oldNetwork.getEnterpriseURI());
			return isEnterpriseNetwork ? createEnterpriseDataSource(oldNetwork) : createStaticDataSource(oldNetwork);
		}
		
		private static ILOVDataSource createEnterpriseDataSource(
				com.renrotor.prompting.objectmodel.common.ILOVNetwork oldNetwork) {
			// Enterprise networks fall back to a static data source
			return createStaticDataSource(oldNetwork);
		}
		
		public static ILOVDataSource createStaticDataSource(ILOVNetwork oldNetwork)
		{
			CRLOVFactory staticFact = CRLOVFactory.getStaticLOVFactory();
			List<ILOVObject> objects = buildHierarchicalObjects(oldNetwork);
			// Each call gets a random UUID and no enterprise URI, so converting the same network
			// twice yields sources with different IDs.
			return staticFact.makeLOVDataSource(UUID.randomUUID(), oldNetwork.getName(), null, objects);
		}
		
		/**
		 * Uses the outer instance only to reach getLovFactoryForSource and, through it, the report
		 * document.
		 */
		private LovConverter(com.renrotor.lov.ILOVDataSource oldSource, V12PromptingForwardConverter main) {
			lovFactory = main.getLovFactoryForSource(oldSource);
		}
		
		/**
		 * The new source keeps the old source's ID, name and enterprise URI; only its objects are
		 * rebuilt.
		 */
		private ILOVDataSource convertSourceObject(com.renrotor.lov.ILOVDataSource oldSource) {
			return lovFactory.makeLOVDataSource(oldSource.getID(), oldSource.getName(), oldSource.getEnterpriseURI(), convertObjects(oldSource.getObjects()) );
		}
		
		/**
		 * A null object list stays null rather than becoming empty, and null entries are dropped.
		 */
		private List<ILOVObject> convertObjects(List<com.renrotor.lov.ILOVObject> oldObjects) {
			if (oldObjects == null) {
				return null;
			}

			List<ILOVObject> newObjects = new ArrayList<ILOVObject>();
			for (com.renrotor.lov.ILOVObject oldObject : oldObjects) {
				if (oldObject != null) {
					newObjects.add(convertObject(oldObject));
				}
			}
			return newObjects;
		}

		private ILOVObject convertObject(com.renrotor.lov.ILOVObject oldObject) {
			if (oldObject == null) {
				return null;
			}

			List<com.renrotor.lov.ILOVField> oldFields = new ArrayList<com.renrotor.lov.ILOVField>();
			// The object's primary field comes first, followed by its remaining fields. A null
			// primary field is added here and then dropped by convertFields.
			oldFields.add(oldObject.getField());

			ClonableList rest = oldObject.getFields();
			if (rest != null) {
				oldFields.addAll(rest);
			}
			return lovFactory.makeLOVObject(oldObject.getObjectID(), oldObject.getName(),
					oldObject.getNodeIDs(), V12Primitives.convertFilterType(oldObject.getFilterType()), 
					convertFields(oldFields)
				);
		}
	
		/**
		 * Each converted field gets a new random UUID, so field IDs are not carried over from the
		 * old field.
		 */
		private ILOVField convertField(com.renrotor.lov.ILOVField oldField) {
			if (oldField == null) {
				return null;
			}
			
			return lovFactory.makeLOVField(
					UUID.randomUUID(), 
					oldField.getDescription(),
					oldField.getName(), 
					oldField.getQualifier(), 
					V12Primitives.convertPromptValueType(oldField.getType()), 
					oldField.getLength(), 
					oldField.getAttributes());
		}
		
		/**
		 * Handles null the same way as convertObjects: a null list returns null and null entries
		 * are skipped.
		 */
		private List<ILOVField> convertFields(List<com.renrotor.lov.ILOVField> oldFields) {
			if (oldFields == null)
				return null;
	
			List<ILOVField> newFields = new ArrayList<ILOVField>();
			for (com.renrotor.lov.ILOVField oldField : oldFields) {
				if (oldField != null) {
					newFields.add(convertField(oldField));
				}
			}
			
			return newFields;
		}

		/**
		 * Converts hierarchical prompts one by one, in order. An IllegalStateException from
		 * getColumnType is not caught here and propagates out of the converter's constructor.
		 */
		private static List<ILOVObject> buildHierarchicalObjects(ILOVNetwork oldNetwork) {
			List<ILOVObject> lovObjects = new ArrayList<ILOVObject>();

			try {
				for (IPrompt hierObject : oldNetwork.getHierarchicalPrompts()) {
					ILOVObject lovObject = createLovObject(hierObject, oldNetwork);
					lovObjects.add(lovObject);
				}
			} catch (com.renrotor.prompting.exceptions.PromptingException e) {
				// Keep the objects collected so far
			}

			return lovObjects;
		}

		/**
		 * Every object gets a fresh random UUID and the EQUAL_TO filter type. Its required-prompt
		 * UUIDs, fields and rows all come from the old prompt.
		 */
		private static ILOVObject createLovObject(IPrompt hierObject, ILOVNetwork oldNetwork) {
			List<UUID> requiredPromptUuids = getRequiredPromptUuids(hierObject, oldNetwork);
			List<ILOVField> fields = createLovFields(hierObject);

			CRLOVFactory.StaticLOVFactory lovFactory = CRLOVFactory.getStaticLOVFactory();
			ILOVObject result = lovFactory.makeStaticLOVObject(UUID.randomUUID(), hierObject.getName(), requiredPromptUuids, ILOVContext.FilterType.EQUAL_TO, fields, getPickListRows(hierObject));
			// Writes the new object's UUID back onto the old prompt. convertPrompt later copies it
			// into the new prompt, and getRequiredPromptUuids reads it for prompts handled after
			// this one.
			hierObject.setLOVUUID(result.getUUID());
			return result;
		}

		/**
		 * Each required entry is cast to UUID and resolved through the network. The result holds
		 * that prompt's LOV UUID at this moment, which is the new one only if the prompt was
		 * handled earlier in the hierarchical loop.
		 */
		private static List<UUID> getRequiredPromptUuids(IPrompt hierObject, ILOVNetwork oldNetwork) {
			List<UUID> result = new ArrayList<UUID>();
			List cuids = hierObject.getRequiredPromptCUIDs();
			if (cuids != null) {
				for (Object name : cuids) {
					UUID id = (UUID) name;
					IPrompt prompt = oldNetwork.getPrompt(id);
					result.add(prompt.getLOVUUID());
				}
			}
			return result;
		}

		/**
		 * Makes one field for each non-null pick-list column, all through the static factory.
		 */
		private static List<ILOVField> createLovFields(IPrompt hierObject) {
			List<ILOVField> fields = new ArrayList<ILOVField>();
			IPromptPickList pickList = hierObject.getPickList();
			if (pickList != null) {
				for (int i = 0; i < pickList.getColumnCount(); ++i) {
					IPromptPickListColumn col = pickList.getColumn(i);
					if (col != null) {
						CRLOVFactory lovFactory = CRLOVFactory.getStaticLOVFactory();
						// Arguments follow convertField's order, so the column name fills the
						// description position, the prompt's name fills the qualifier position,
						// and length and attributes are zero.
						ILOVField field =
							lovFactory.makeLOVField(
									UUID.randomUUID(), 
									col.getName(), 
									"", 
									hierObject.getName(), 
									getColumnType(hierObject, i), 
									0, 0);
						fields.add(field);
					}
				}
			}
			return fields;
		}

		/**
		 * Only two column positions are supported: 0 takes the prompt's converted value type and 1
		 * is always string. For example, a pick list with columns 0, 1 and 2 throws for index 2
		 * while its fields are being built.
		 */
		private static PromptValueType getColumnType(IPrompt hierObject, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return V12Primitives.convertPromptValueType(hierObject.getValueType());
				
			case 1:
				return PromptValueType.string;
				
			default:
				throw new IllegalStateException("Illegal column index: " + columnIndex);
			}
		}

		/**
		 * Builds one typed value list per pick-list row. Column types come only from non-null
		 * columns, in order, and each row's cells are matched to them by position.
		 */
		private static List<IPromptValue.IPromptValueList> getPickListRows(IPrompt hierObject) {
			List<IPromptValue.IPromptValueList> pickListRows = new ArrayList<IPromptValue.IPromptValueList>();
			IPromptPickList pickList = hierObject.getPickList();
			if (pickList != null) {
				List<PromptValueType> fieldsValueTypes = new ArrayList<PromptValueType>();
				for (int i = 0; i < pickList.getColumnCount(); ++i) {
					IPromptPickListColumn col = pickList.getColumn(i);
					if (col != null) {
						PromptValueType type = getColumnType(hierObject, i);
						fieldsValueTypes.add(type);
					}
				}

				for (int rowIndex = 0; rowIndex < pickList.getRowCount(); ++rowIndex) {
					IValues oldRow = pickList.getRow(rowIndex);
					if (oldRow != null) {
						// A row whose cell count differs from the number of non-null columns is
						// skipped, with an assertion failure when assertions are enabled. For
						// example, two non-null columns and a three-cell row produce no entry for
						// that row.
						if (oldRow.size() != fieldsValueTypes.size()) {
							assert false : "row size is different than the number of columns in PickList";
						} else {
							PromptValueList pickListRowsEntry = new PromptValueList();
							int columnIndex = 0;
							// Cells are read as discrete values and converted with the type at the
							// same position, and a cell flagged as null becomes
							// CRPromptValue.NULL.
							for (IValue oldUntypedValue : oldRow) {
								IDiscreteValue oldValue = (IDiscreteValue)oldUntypedValue;
								PromptValueType type = fieldsValueTypes.get(columnIndex);
								++columnIndex;
								IPromptValue newValue = V12PromptingForwardConverter.convertDiscreteValue(type, oldValue);
								pickListRowsEntry.add(newValue);
							}
							pickListRows.add(pickListRowsEntry);
						}
					}
				}
			}
			return pickListRows;
		}
	}
}
