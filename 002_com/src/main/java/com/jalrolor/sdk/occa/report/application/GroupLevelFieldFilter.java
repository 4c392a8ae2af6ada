package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.data.FieldKind;
import com.jalrolor.sdk.occa.report.data.Groups;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IGroupNameField;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.sdk.occa.report.data.ISummaryField;

/**
 * <p>The <code>GroupLevelFieldFilter</code> filters fields based on a criterion.
 * Only those fields for the specified group will be returned.
 */
class GroupLevelFieldFilter implements IFieldFilter {

  /**
   * -1 accepts every field. Any other value is the level being filtered, with 0 for details.
   */
  private int m_nGroupLevel = -1;

  private Groups m_Groups = null;

  /**
   * Constructor
   * @param parent IDataDefinition for this filter. This is used to retrieve the Groups object.
   * @param groupPath An <code>IGroupPath</code> object that includes the group names.
   *                        A null groupPath will enable filtering on all group levels.
   */
  GroupLevelFieldFilter(IDataDefinition parent, IGroupPath groupPath)
  {
    m_Groups = parent.getGroups();
    if (groupPath != null)
    {
      // A non-null group path sets the level to its length, so a path of two names filters at
      // level 2.
      m_nGroupLevel = groupPath.size();
    }
  }

  /**
    * Constructor
    * @param parent IDataDefinition for this filter. This is used to retrieve the Groups object.
    * @param groupPath An <code>IGroupPath</code> object that includes the group names.
    *       This taken in priority of groupPathLevel - A null groupPath will enable
    *       filtering on all group levels.
    * @param groupPathLevel the level wiuth respect to groupPath we want to filter on:
    *         Right now, we have:
    * <ul>
    * <li>0 -> Details fields
    * <li>1 -> First group level corresponding to groupPath.Item(0)
    * <li>...
    * <li>groupPath.size() -> Last group level (corresponding to groupPath.Item(size-1))
    * <li>-1 -> All group levels (default)
    * </ul>
    */
 GroupLevelFieldFilter(IDataDefinition parent, IGroupPath groupPath, int groupPathLevel)
 {
   m_Groups = parent.getGroups();
   m_nGroupLevel = groupPathLevel;
   // A non-null groupPath overrides groupPathLevel.
   if (groupPath != null) {m_nGroupLevel = groupPath.size();}
 }


  /**
   * @see com.jalrolor.sdk.occa.report.application.IFieldFilter#accept
   */
  public boolean accept(IField field)
  {
    // This check comes before any use of m_Groups, which the switch below dereferences.
    if (m_nGroupLevel == -1)
    {
      return true;
    }

    FieldKind kind = field.getKind();
    // update the group level of the field
    long nLevel = 0; // Defaults to Details level (0).
    long nNumOfGroups = 0;
    if ( m_Groups != null )
    {
      nNumOfGroups = m_Groups.size();
    }

    switch (kind.value())
    {
       // Kind 6 is cast to IGroupNameField and kind 5 to ISummaryField. A group not found in the
       // collection leaves the level at 0.
       case 6:
          // Update the group level of the group name field.
          IGroup groupNameFieldGroup = ((IGroupNameField) field).getGroup();
          int nIndex = m_Groups.indexOf(groupNameFieldGroup);
          if (nIndex >= 0)
          {
            nLevel = nIndex + 1; // Add 1 to indicate that this is a group
                                 // level field
          }
          break;
      case 5:
        // Update the group level of the summary field.
        IGroup summaryFieldGroup = ((ISummaryField) field).getGroup();
        if (summaryFieldGroup != null)
        {
          nIndex = m_Groups.findIndexOf(summaryFieldGroup); // Update nIndex
                                                            // value
          if (nIndex >= 0)
          {
             nLevel = (nIndex + 1); // Plus 1 to indicate that this is a group
                                    // level field
          }
        }
        break;
       case 3:
           nLevel = 0;
           break;
       case 4:
          nLevel = 0;
          break;
       case 1:
       case 2:
       case 7:
          // look for whether those fields are also group on fields, and update
          // group level appropriately
          ReturnBoolIntHelper helper = new ReturnBoolIntHelper();
          isGroupConditionField(field, helper);
           nLevel = helper.intVal;
          if (!helper.boolVal)  // that means it is not a group on field, so baptize it to whole report.
          {
             // A field that is no group's condition field goes one level past the last group. With
             // 3 groups it gets level 4, which only a filter level of 3 accepts. With no groups it
             // stays at 0, the details level.
             if (nNumOfGroups > 0)
             {
                nLevel = (nNumOfGroups + 1);
             }
          }
          break;

       default:
           break;
    }

    // Filtering on details also accepts level 1, so fields of the first group pass along with
    // details fields.
    if (m_nGroupLevel == 0) // if m_nGroupLevel is details level
    {
       // Accept details level fields and any group level field whose Group is empty.
       return ( (nLevel == 0) || (nLevel == 1) );
    }
    else // if m_nGroupLevel indicates group levels
    {
       // Example: a filter level of 2 accepts only fields at level 3.
       return ( (m_nGroupLevel + 1) == nLevel ); // Plus 1 as m_nGroupLevel starts from 0
                                                 //                    while nLevel starts from 1
    }
  }

  // intVal is the output that tells the level corresponding to that field.
  // boolVal tells whether the field is a group on field
  private void isGroupConditionField(IField field,ReturnBoolIntHelper output)
  {
    int nNumOfGroups = 0;
    if ( m_Groups != null )
    {
      nNumOfGroups = m_Groups.size();
    }

    IField group_field;
    // The first matching group wins; matching uses IField.equals.
    for (int i=0; i<nNumOfGroups; i++)
    {
       group_field = m_Groups.getGroup(i).getConditionField();
       // skip groups without a condition field
       if ( group_field != null && group_field.equals(field) )
       {
          output.intVal = i+1; // Plus 1 to indicate that this is a group level field
          output.boolVal = true;
          return;
       }
    }

    output.intVal = 0;
    output.boolVal = false;
  }

}
