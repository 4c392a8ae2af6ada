/*
 * Holds a named range criteria between two field references: columns picked by name from the
 * source reference go into the start range list, and columns from the target reference go into the
 * end range list, along with a join operator and a bind mode. Set the source and target references
 * first, since the name setters look columns up through them.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ICollectionBase;

public class RangeCriteria extends QueryBase implements RangeCriteriaSource
{

    /**Name of this criteria object.*/
    protected String name = null;
    /**Description of this criteria object.*/
    protected String description = null;
    
    /**Field whose columns the start range refers to.*/
    protected FieldRef sourceFormula = null;

    /**Field whose columns the end range refers to.*/
    protected FieldRef targetFormula = null;

    protected JoinType operator = JoinType.NONE;
    
    protected BindFlags mode = BindFlags.FLAG_OBJ_4;

    
    /**
     * Both lists are created and enabled in the constructor, and the getters hand out these same
     * lists, so changes made through them change this criteria.
     */
    protected com.dranetor.reports.queryengine.collection.ColumnList startRange = null;
    protected com.dranetor.reports.queryengine.collection.ColumnList endRange = null;

    
    public RangeCriteria(QuerySession session)
    {
        super(session);
        startRange = new com.dranetor.reports.queryengine.collection.ColumnList(true);
        endRange = new com.dranetor.reports.queryengine.collection.ColumnList(true);
        startRange.setEnabled(true);
        endRange.setEnabled(true);
    }
    
    public String getName()
    {
        return name;
    }
   
   public void setName(String sName)
   {
       this.name = sName;
   }
   
   public String getDescription()
   {
       return description;
   }

   public void setDescription(String sDescription)
   {
       this.description = sDescription;
   }
   
    public FieldRef getSourceFormula()
    {
        return sourceFormula;
    }

    public void setSourceFormula(FieldRef sourceFormula)
    {
        this.sourceFormula = sourceFormula;
    }
    
    public FieldRef getTargetFormula()
    {
        return targetFormula;
    }

    public void setTargetFormula(FieldRef targetFormula)
    {
        this.targetFormula = targetFormula;
    }
    
    public ICollectionBase getStartRange()
    {
        return startRange;
    }
    
    public void setStartFieldName(String startFieldName) 
        throws QueryEngineException
    {
        // With no source reference set the call does nothing, not even a lookup.
        if(sourceFormula != null)
        {
            // Looks the name up among the source reference's columns, and an unknown name throws
            // FieldNotFound with that name. Each successful call appends, so two calls with two
            // names build a two-column start range.
            ColumnDefinition field = (
                (ColumnDefinition)sourceFormula.getColumns().findByName(startFieldName));        
            if(field == null)
            {
                throw new QueryEngineException (QueryEngineResources.getFactory(),
                                                "FieldNotFound",
                                                startFieldName);
            }
            startRange.add(field);
        }
    }
    
    public ICollectionBase getEndRange()
    {
        return endRange;
    }
    
    public void setEndFieldName(String endFieldName) 
        throws QueryEngineException
    {
        // Mirrors setStartFieldName against the target reference and the end range; with no target
        // set it does nothing.
        if(targetFormula != null)
        {
            ColumnDefinition field =
                (ColumnDefinition)targetFormula.getColumns().findByName(endFieldName);
        
           if(field == null)
            {
                throw new QueryEngineException (QueryEngineResources.getFactory(),
                                                "FieldNotFound",
                                                endFieldName);
            }
           endRange.add(field);
        }
    }

    public JoinType getOperator()
    {
        return operator;
    }

    public void setOperator(JoinType operator) 
    {
        this.operator = operator;
    }
    
    public BindFlags getMode()
    {
        return mode;
    }

    public void setMode(BindFlags mode) 
    {
        this.mode = mode;
    }
}
