package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordType;
import com.dranetor.reports.common.archive.IInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class QueryConstants
{
	/**
	 * Flags passed to the writer for every record and collection written here.
	 */
	static final int persistFlags = 2304;
  

  /**
   * Object kinds use ids 1 to 30 and collection kinds start at 1001, so the two ranges cannot
   * collide; new kinds should stay inside their range and keep ids distinct.
   */
  static final RecordType sessionKind 			        = new RecordType(1, "Session");
  static final RecordType connectionKind 		      = new RecordType(2, "Connection");
  static final RecordType tableKind 			          = new RecordType(3, "Table");
  static final RecordType databaseFieldKind 	      = new RecordType(4, "DatabaseField");
  static final RecordType expressionFieldKind 	    = new RecordType(5, "ExpressionField");
  static final RecordType summaryFieldKind 	      = new RecordType(6, "SummaryField");
  static final RecordType parameterKind 		        = new RecordType(7, "Parameter");
  static final RecordType indexKind 			          = new RecordType(8, "Index");
  static final RecordType propertyKind 		        = new RecordType(9, "Property");
  static final RecordType linkKind 			          = new RecordType(10, "Link");
  static final RecordType valueKind 			          = new RecordType(11, "Value");
  static final RecordType singleValueKind 		      = new RecordType(12, "SingleValue");
  static final RecordType rangeValueKind 		      = new RecordType(13, "RangeValue");
  static final RecordType multipleValuesKind 	    = new RecordType(14, "MultipleValues");
  static final RecordType defaultValueKind 	      = new RecordType(15, "DefaultValue");
  static final RecordType rowsetKind 			        = new RecordType(16, "Rowset");
  static final RecordType rowsetInfoKind 		      = new RecordType(17, "RowsetInfo");
  static final RecordType rowsetColumnKind 	      = new RecordType(18, "RowsetColumn");
  static final RecordType rowsetDataKind 		      = new RecordType(19, "RowsetData");
  static final RecordType rowKind 				        = new RecordType(20, "Row");
  static final RecordType rowsetDataEndKind 	      = new RecordType(21, "RowsetDataEnd");
	
  
	/**
	 * Kind for QueryInfo objects
	 */
	static final RecordType queryInfoKind 		      = new RecordType(22, "QueryInfo");
	
 /**
   * Kind for SortField objects
   */
  static final RecordType sortFieldKind 		        = new RecordType(23, "SortField");
  
  /**
   * Kind for RangeInfoNode objects
   */
  static final RecordType rangeInfoNodeKind 	      = new RecordType(24, "RangeInfoNode");
  
  /**
   * Kind for ParameterValue objects
   */
  static final RecordType parameterValueKind 	    = new RecordType(25,"ParameterValue");
  
  /**
   * Kind for RangeInfo objects
   */
  static final RecordType rangeInfoKind 		        = new RecordType(26, "RangeInfo");
  
  
 /**
   * Kind for GroupRangeInfo objects
   */
  static final RecordType groupRangeInfoKind 	    = new RecordType(27, "GroupRangeInfo");
  
  
 /**
   * Kind for QueryOptions objects
   */
  static final RecordType queryOptionsKind 	    = new RecordType(28, "QueryOptions");
  
  
 /**
   * Kind for QueryModifications objects
   */
  static final RecordType queryModificationsKind 	    = new RecordType(29, "QueryModifications");


  /**
   * Marks the end of a session.
   */
  static final RecordType sessionEndKind           = new RecordType(30, "SessionEnd");
  
  
  // special pseudo/collection kinds
  
  static final RecordType connectionsKind		      = new RecordType(1001, "Connections"); 
  static final RecordType propertiesKind 		      = new RecordType(1002, "Properties");
  static final RecordType logonPropertiesKind 	    = new RecordType(1003, "LogonProperties"); 
  static final RecordType tablesKind 			        = new RecordType(1004, "Tables");
  static final RecordType qualifiersKind			      = new RecordType(1005, "Qualifiers");
  static final RecordType fieldsKind 			        = new RecordType(1006, "Fields");
  static final RecordType parametersKind		        = new RecordType(1007, "Parameters");
  static final RecordType indexesKind			        = new RecordType(1008, "Indexes");
  static final RecordType expressionFieldsKind	    = new RecordType(1009, "ExpressionFields");
  static final RecordType summaryFieldsKind	      = new RecordType(1010, "SummaryFields"); 
  static final RecordType valuesKind			          = new RecordType(1011, "Values");
  static final RecordType linksKind 			          = new RecordType(1012, "Links");
	static final RecordType rowsetColumnsKind	      = new RecordType(1013, "RowsetColumns");
  static final RecordType columnValuesKind	        = new RecordType(1014, "ColumnValues");
	
  /**
   * Special pseudo/collection kind used to persis the QueryInfo objects
   */
  static final RecordType queryInfosKind			       = new RecordType(1015, "QueryInfos");
	
  /**
   * Special pseudo/collection kind used to persis the required field objects
   */
  static final RecordType requiredFieldsKind   =  new RecordType(1016, "RequiredFields");
	
	/**
	 * Special pseudo/collection kind used to persist the SortField objects
	 */
	static final RecordType sortFieldsKind       =  new RecordType(1017,"SortFields");
	
	/**
	 * Specific pseudo/collection kind used to persis the GroupField objects
	 */
	static final RecordType groupFieldsKind      =  new RecordType(1018,"GroupFields");
	
	/**
	 * Specific pseudo/collection kind used to persis the DetailField objects
	 */
	static final RecordType detailFieldsKind     =  new RecordType(1019,"DetailFields");
  
  
	/**
	 * Special pseudo/collection kind used to persist the RangeNode objects
	 */
	static final RecordType rangeInfoNodesKind = new RecordType(1020,"RangeInfoNodes");
	
	/**
	 * Special pseudo/collection Kind Used to persist the ParameterValue objects
	 */
	static final RecordType parameterValuesKind = new RecordType(1021,"ParameterValues");

	/**
	 * Holds only static helpers and constants, so it is never instantiated.
	 */
	private QueryConstants()
	{
	}

	/**
	 * Save all objects in the given collection.
	 * <P>
	 * The number of objects is written first.  If qualifyingOnly is true, only
	 * the objects registered with the tracker are counted and saved.
	 *  
	 */
	static void saveCollection(
		Collection objects,
		DependencyTracker ref,
		RecordType collectionKind,
		boolean qualifyingOnly)
		throws SaveLoadException, ArchiveException, QueryEngineException
	{
		// Two passes over the collection. The first computes the count that goes ahead of the
		// elements, and the second serializes them. Both passes use the same qualifying test, so
		// the count always equals the number serialized. Example: 5 objects, 3 registered,
		// qualifyingOnly true gives n = 3, and only those 3 are serialized.
		IOutputRecordArchive writer = ref.getOwner();
		int n = 0;
		// A null collection still gets a header with count 0 and the closing call.
		if (objects != null)
		{
			if (qualifyingOnly)
			{
				Iterator i;
				i = objects.iterator();
				while (i.hasNext())
				{
					Object o = i.next();
					if (!(o instanceof Dependent))
						throw new SaveLoadException(
							QueryEngineResources.getFactory(),
							"ObjectCannotBePersisted");
					// count only the dependents registered with the tracker
					if (ref.isRegistered((Dependent) o))
						n++;
				}
			}
			else
				n = objects.size();
		}
		// In the non-qualifying path, a non-Dependent is only detected after this header has gone
		// out. In the qualifying path, the first loop rejects it before anything is written.
		writer.startCollection(collectionKind, n, QueryConstants.persistFlags);
		// iterate over the object collection and save the objects
		if (objects != null)
		{
			Iterator iter = objects.iterator();
			while (iter.hasNext())
			{
				Object o = iter.next();
				if (!(o instanceof Dependent))
					throw new SaveLoadException(
						QueryEngineResources.getFactory(),
						"ObjectCannotBePersisted");
				Dependent dependent = (Dependent) o;
				// if we are qualifying objects to be persisted, only
				// persist the ones registered with the tracker
				if (qualifyingOnly && !ref.isRegistered(dependent))
					continue;
				dependent.serialize(ref);
			}
		}
		// Pairs with the call at 276. Skipping it leaves the collection open for whatever is
		// written next.
		writer.endCollection();
	}

    /**
   * Helper routine that collects the record ids the tracker assigned to the
   * objects in the given collection.
   */
  static List saveObjectIds(Collection objects, DependencyTracker ref)
    throws SaveLoadException, ArchiveException, QueryEngineException
  {
    List results = new ArrayList();
    // A null collection yields an empty list, so saveIdCollection writes a count of 0.
    if (objects == null)
      return results;
    
    Iterator i = objects.iterator();
    while (i.hasNext())
    {
      Object o = (i.next());
      if (!(o instanceof Dependent))
        throw new SaveLoadException(   QueryEngineResources.getFactory(),
          "ObjectCannotBePersisted");

      // lookup the record id to which this item is assigned; 0 means none.
      int n = ref.indexOf(((Dependent)o));
      // Every object must already have a nonzero id from the tracker. One unassigned object fails
      // the whole save.
      if (n == 0) 
      {
        CrystalAssert.ASSERT(false);
        throw new SaveLoadException( QueryEngineResources.getFactory()
                       ,"ErrorSavingCollection");
      }
      results.add(new Integer(n));
    }
    return results;
  }
  
  

 static void saveIdCollection(
		Collection objects,
		DependencyTracker ref,
		RecordType collectionKind,
		String refName)
		throws SaveLoadException, ArchiveException, QueryEngineException
	{
    // Ids are resolved before anything is written, so an unregistered object aborts before the
    // collection header reaches the writer.
    List ids = saveObjectIds(objects,ref);
    IOutputRecordArchive writer = ref.getOwner();
		writer.startCollection(collectionKind, ids.size(), QueryConstants.persistFlags);

    Iterator values = ids.iterator();
    while (values.hasNext())
    {
      Integer val =  (Integer)values.next();
      // Each id is written under refName, and loadCollection must be given the same name to read
      // it back.
      writer.storeInt32(refName, val.intValue());
    }
    
		// all done with the list
		writer.endCollection();
	}

  
 /**
  * Passes the tracker to each object in the given collection so that it
  * can restore its state.
  */
 static void restoreObjects(Collection objects, DependencyTracker ref)
   throws SaveLoadException, ArchiveException, QueryEngineException
 {
   // A null collection is a no-op. If a non-Dependent is met, the objects before it have already
   // been restored when the exception is thrown.
   if (objects != null)
     for (Iterator i = objects.iterator(); i.hasNext(); )
     {
       Object o = i.next();
       if (!(o instanceof Dependent))
         throw new SaveLoadException(QueryEngineResources.getFactory(),
                       "ObjectCannotBePersisted");

       ((Dependent) o).accept(ref);
     }
 }  

	static void loadCollection(
		Collection target,
		LoadContext ref,
		IInputRecordArchive reader,
		RecordType collectionKind,
		String refName)
		throws SaveLoadException, ArchiveException, QueryEngineException
	{
		// All n ids are read and the collection closed before any lookup, so references to items
		// restored later in the stream can still resolve.
		int n = reader.loadCollection(collectionKind);
		int[] ids = new int[n];
		// perform one pass to retrieve all numeric id references
		for (int i = 0; i < n; i++)
			ids[i] = reader.loadInt32(refName);
		reader.skipRestOfCollection();
		// perform another pass to resolve object references
		for (int i = 0; i < n; i++)
		{
			// Every id must map to an item in the LoadContext. Items added before a missing one
			// stay in target. Order and duplicates follow the saved ids.
			Object o = ref.getItem(ids[i]);
			if (o == null)
			{
        CrystalAssert.ASSERT(false);
  			throw new SaveLoadException( QueryEngineResources.getFactory(),
          "ErrorLoadingCollection");
      }
			target.add(o);
		}
	}

	
	/**
	 * Saves the given value as a Value record.
	 * @param value may be an array, a range or a single value
	 */
	static void saveValue(Object value, QuerySession session, DependencyTracker ref, IOutputRecordArchive writer)
		throws SaveLoadException, ArchiveException, QueryEngineException
	{
		saveTypedValue(value, session, ref, writer, QueryConstants.valueKind); 
	}

	/**
	 * Saves the given value wrapped in a record of the given kind.
	 */
	static void saveTypedValue(Object value, QuerySession session, DependencyTracker ref, IOutputRecordArchive writer, RecordType th)
		throws SaveLoadException, ArchiveException, QueryEngineException
	{
		// Outer record of kind th, which is closed at 458. Value must not be null, or getClass
		// throws NullPointerException.
		writer.startRecord(th, QueryConstants.persistFlags, 4, 0);
		// Byte arrays are excluded here, so they fall through to the single-value branches.
		if (value.getClass().isArray() && !QueryValues.isByteArray(value))
		{
			Object[] values = QueryValues.toBoxedArray(value);
			CrystalAssert.ASSERT(values != null);
			// If toBoxedArray gives null, an empty Values collection is still written.
			int n = values == null ? 0 : values.length;
			writer.startRecord(multipleValuesKind, QueryConstants.persistFlags, 4, 0);
			writer.startCollection(valuesKind, n, QueryConstants.persistFlags);
			// Elements always nest as valueKind records, whatever th is; loadTypedValue reads them
			// back with loadValue to match. Example: {1, 2} gives th > MultipleValues > Values(2)
			// > two Value records, each holding a SingleValue.
			for (int i = 0; i < n; i++)
              //Recursive call
			  saveValue(values[i], session, ref, writer);
			// The first call closes the Values collection, and the second closes MultipleValues.
			writer.endCollection();
			writer.endRecord();
		}
		else if (value instanceof RangeValue)
		{
			RangeValue range = (RangeValue) value;
			writer.startRecord(rangeValueKind, QueryConstants.persistFlags, 4, 0);
			writer.storeValue("StartValue", range.getStartValue(), ref);
			writer.storeBoolean("StartInclusive", range.getIncludeStart());
			writer.storeValue("EndValue", range.getEndValue(), ref);
			writer.storeBoolean("EndInclusive", range.getIncludeEnd());
			writer.endRecord();
		}
		else if ( (value instanceof Dependent) && ref.isRegistered( (Dependent) value))
		{
			// registered dependents are written through the tracker
			writer.startRecord(singleValueKind, QueryConstants.persistFlags, 4, 0);
			writer.storeValue("Value", value, ref);
			writer.endRecord();
		}
		else
		{
			// otherwise the value is written as plain data
			writer.startRecord(singleValueKind, QueryConstants.persistFlags, 4, 0);
			writer.storeValue("Value", value, null);
			writer.endRecord();
		}
		writer.endRecord();
	}

    static CrystalValue loadValue(QuerySession session, LoadContext ref, IInputRecordArchive reader)
    throws SaveLoadException, ArchiveException, QueryEngineException
    {
    	return loadTypedValue(session, ref, reader, QueryConstants.valueKind);
    }

	static CrystalValue loadTypedValue(QuerySession session, LoadContext ref, IInputRecordArchive reader, RecordType th)
		throws SaveLoadException, ArchiveException, QueryEngineException
	{
		CrystalValue queryValue = null;
		// Must mirror saveTypedValue: the th record first, then the inner kind record.
		RecordType kind = reader.loadAnyRecord(reader.loadRecord(th));
		if (kind.equals(singleValueKind))
			queryValue = reader.loadValue("Value", ref);
		else if (kind.equals(rangeValueKind))
		{
			// Both range endpoints must load as FormulaValue, or the cast throws
			// ClassCastException.
			FormulaValue s = (FormulaValue) reader.loadValue("StartValue", ref);
			boolean startInclusive = reader.loadBoolean("StartInclusive");
			FormulaValue e = (FormulaValue) reader.loadValue("EndValue", ref);
			boolean endInclusive = reader.loadBoolean("EndInclusive");
			queryValue =
                        RangeValue.fromStartAndEndValues(s, e, startInclusive, endInclusive);
		}
		else if (kind.equals(multipleValuesKind))
		{
			int n = reader.loadCollection(valuesKind);
			FormulaValue[] values = new FormulaValue[n];
			for (int i = 0; i < n; i++)
              //Recursive call
              values[i] = (FormulaValue) loadValue(session, ref, reader);
			queryValue = ArrayValue.fromArray(values);
			// Pairs with the Values collection opened at 485.
			reader.skipRestOfCollection();
		}
		else
		{
			// Any kind other than single, range or multiple aborts the load.
			CrystalAssert.ASSERT(false);
			throw new SaveLoadException( QueryEngineResources.getFactory(),"ErrorLoadingValues");
    }
		// Two closings match the inner kind record and the outer th record written by
		// saveTypedValue.
		reader.skipRestOfRecord();
		reader.skipRestOfRecord();
		return queryValue;
	}
	

}
