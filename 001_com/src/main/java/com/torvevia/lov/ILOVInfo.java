/*
 * Declares the metadata of a list of values: its UUID, its kind (CRStatic, CRDynamic or DSL), its
 * columns, the index of the value column, sorts, a filter formula text and a hierarchy path index.
 * A row gives one value from the value column plus the values of the description columns.
 * Database-backed columns add a table alias, field name, length and attributes. ILOVMetadata adds
 * a maximum row count and flags for saved data and logon.
 */
package com.torvevia.lov;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.List;
import java.util.UUID;

public interface ILOVInfo extends IXMLSerializable, IClone 
{
    /**
     * Both sentinels are -1, so a not-hierarchical index and an uninitialized index cannot be told
     * apart by value alone.
     */
    int NotHierarchicalIndex = -1;
    int UninitializedIndex = -1;
    
    public final static int maxNumberOfColumns = 2;
    public final static String descriptionColumnSeparator = " - ";

    /**
     * A sort points at a column by index and carries a SortOrder.
     */
    public interface ISort extends IXMLSerializable, IClone
    {
        int getSortIndex();
        SortOrder getSortOrder();
    }

    public interface IRow extends IXMLSerializable, IClone  
    {
        IPromptValue.IDiscrete getValueFromValueColumn();
        List<IPromptValue.IDiscrete> getValuesFromDescriptionColumns();
    }

    /**
     * Visibility has an initial state and a separate flag for whether the user may change it.
     */
    public interface IColumn extends IXMLSerializable, IClone
    {
        UUID getUUID();
        String getLowerUUIDFullName();
        
        String getTitle();
        void setTitle(String title);
        
        PromptValueType getValueType();
        void setValueType(PromptValueType valueType);
        
        boolean isInitiallyVisible();
        void setUserAllowedToChangeVisibility(boolean userAllowedToChangeVisibility);
        boolean isUserAllowedToChangeVisibility();
        void setInitiallyVisible(boolean isInitiallyVisible);        
    }

    public interface IDBFieldColumn extends IColumn
    {
        public String getTableAlias();
        public void setTableAlias(String tableAlias);
        public String getFieldName();
        public void setFieldName(String fieldName);
        public String getFullName();
        
        int getLength();
        void setLength(int length);
        int getAttributes();
        void setAttributes(int attributes);
        boolean isMemberValueColumn();
        void setIsMemberValueColumn(boolean isMemberValueColumn);        
    }
    
    public enum Type
    {
      CRStatic,
      CRDynamic,
      DSL;
    }


    public interface ILOVMetadata extends ILOVInfo
    {
      public int getMaxRowCount();
      public boolean canUseSavedData();
      public boolean needsLogon();
    }
        
    UUID getUUID();
    
    Type getLOVType();
    
    List<IColumn> getColumns();
    void setColumns(List<? extends IColumn> columns);

    void mergeDescriptionColumnsIfNecessary();

    int getValueIndex();
    void setValueIndex(int index);
    
    List <ISort> getSorts();
    void setSorts(List<ISort> sorts);
    String getFilterFormulaText();
    void setFilterFormulaText(String filterText);
    
    boolean isHierarchical();    
    int getHierarchyPathIndex();
    void setHierarchyPathIndex(int index);
}
