/*
 * Adapts a group name field definition to the record-content-model interface by forwarding the
 * name, formula text, group number and group type queries to the wrapped definition.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMGroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.GroupType;

class GroupNameFieldDefinitionModel extends RCMFieldDefinition<GroupNameFieldDefinition> implements IRCMGroupNameFieldDefinition
{
    GroupNameFieldDefinitionModel( final GroupNameFieldDefinition groupNameFieldDefinition ) {
        super( groupNameFieldDefinition );
    }
    
    @Override
    public String getGroupName() {
        return this.getDefinition().getName();
    }
    
    @Override
    public String getGroupNameFormula() {
        // The group name formula is taken from the definition's formula field, and its text is
        // returned rather than the field object itself.
        return this.getDefinition().getFormulaField().getFormulaText();
    }
    
    @Override
    public int getGroupN() {
        // Reports the definition's group number.
        return this.getDefinition().getGroupNum();
    }
    
    @Override
    public GroupType getGroupType() {
        return this.getDefinition().getGroupType();
    }
}
