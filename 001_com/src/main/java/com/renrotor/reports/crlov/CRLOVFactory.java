/*
 * Creates LOV data sources, objects and fields through one of two implementations, chosen by
 * static accessors. getNullFactory returns one shared factory whose methods all return null.
 * forQueryDefinition returns a new factory that builds ReportLOVDataSource, ReportLOVObject and
 * LOVField instances and gives every object it creates the query definition it was built with.
 * Lists passed in are wrapped in new ClonableList instances, and a null list stays null.
 */
package com.renrotor.reports.crlov;

import com.renrotor.lov.FilterType;
import com.renrotor.lov.ILOVDataSource;
import com.renrotor.lov.ILOVField;
import com.renrotor.lov.ILOVObject;
import com.renrotor.lov.LOVField;
import com.renrotor.lov.SortOrder;
import com.renrotor.prompting.objectmodel.common.PromptValueType;
import com.jalrolor.sdk.occa.report.data.IQueryDefinition;
import com.jalrolor.sdk.occa.report.lib.ClonableList;

import java.util.List;
import java.util.UUID;

public abstract class CRLOVFactory {
    /**
     * One shared instance, returned by every call to getNullFactory; the class has no fields.
     */
    private static final CRLOVFactory nullFactory = new NullCRLOVFactory();

    /**
     * Every method returns null whatever its arguments, so this factory builds nothing.
     */
    private static class NullCRLOVFactory extends CRLOVFactory {
        public ILOVDataSource createDataSource(UUID id, String name, String enterpriseURI, List<ILOVObject> objects) {
            return null;
        }
        public ILOVField createLOVField(String name, String description, String uniqueName, String qualifier, PromptValueType type, int length, int attributes) {
            return null;
        }
        public ILOVObject createLOVObject(String name, UUID cuid, List<UUID> dependentCuids, FilterType compareType, SortOrder sortOrder, ILOVField lovField, List<ILOVField> siblingFields) {
            return null;
        }
    }
    
    private static class ReportQueryFactory extends CRLOVFactory {
        /**
         * Set on every ReportLOVObject this factory creates; ReportLOVDataSource later reads it
         * from its first object to resolve fields.
         */
        private final IQueryDefinition queryDefinition;
        private ReportQueryFactory( IQueryDefinition queryDefinition ) {
            this.queryDefinition = queryDefinition;
        }
        
        public ILOVDataSource createDataSource(UUID id, String name, String enterpriseURI, List<ILOVObject> objects) {
            ReportLOVDataSource dataSource = new ReportLOVDataSource( id );
            dataSource.setName( name );
			dataSource.setEnterpriseURI( enterpriseURI );
			// A null object list is kept as null rather than replaced by an empty list.
			dataSource.setObjects( objects == null ? null : new ClonableList<ILOVObject>( objects ) );
			return dataSource;
        }
        
        public ILOVField createLOVField(String name, String description, String uniqueName, String qualifier, PromptValueType type, int length, int attributes) {
            // Each argument is copied onto a new LOVField; length and attributes are stored as
            // given, without checks.
            ILOVField field = new LOVField();
            field.setName( name );
            field.setDescription( description );
            field.setUniqueName( uniqueName );
            field.setQualifier( qualifier );
            field.setType( type );
            field.setLength( length );
            field.setAttributes( attributes );
            return field;
        }
        
        public ILOVObject createLOVObject(String name, UUID cuid, List<UUID> dependentCuids, FilterType compareType, SortOrder sortOrder, ILOVField lovField, List<ILOVField> siblingFields) {
            ReportLOVObject lovObject = new ReportLOVObject();
            lovObject.setName( name );
            lovObject.setCuid( cuid );
            lovObject.setDependentCuids( dependentCuids == null ? null : new ClonableList<UUID>( dependentCuids ) );
            lovObject.setCompareType( compareType );
            lovObject.setSortOrder( sortOrder );
            lovObject.setLOVField( lovField );
            lovObject.setSiblingFields( siblingFields == null ? null : new ClonableList<ILOVField>( siblingFields ) );
            // All objects from one factory share the same query definition reference.
            lovObject.setQueryDefinition( queryDefinition );
            return lovObject;
        }
    }

    public static CRLOVFactory getNullFactory() {
        return nullFactory;
    }
    
    public static CRLOVFactory forQueryDefinition( IQueryDefinition queryDefinition ) {
        // Each call builds a new factory bound to the given definition; null is accepted and
        // stored as is.
        return new ReportQueryFactory( queryDefinition );
    }
    
    public abstract ILOVDataSource createDataSource( UUID id, String name, String enterpriseURI, List<ILOVObject> objects );
    public abstract ILOVObject createLOVObject( String name, UUID cuid, List<UUID> dependentCuids, FilterType compareType, SortOrder sortOrder, ILOVField lovField, List<ILOVField> siblingFields );
    public abstract ILOVField createLOVField( String name, String description, String uniqueName, String qualifier, PromptValueType type, int length, int attributes );
}
