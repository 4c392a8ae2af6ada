/*
 * Exposes a report group element as a group-name field definition. Each getter reads straight from
 * the bound group element, and the group type is converted through GroupTypeMapper. Instances are
 * pooled, attached with bind and handed back by release.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.recordcontentmodel.IRCMGroupNameFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMGroupType;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.GroupElement;

public class GroupNameField extends FieldObject implements IRCMGroupNameFieldDefinition {
   private GroupElement groupDefinition = null;
   private final GroupNameFieldPool pool = ObjectFactory.getInstance().getGroupNameFieldPool();

   private GroupNameField() {
   }

   /**
    * The same element is passed to the base class and kept here, so getDefinition returns the
    * object the base was bound to.
    */
   GroupNameField bind(GroupElement groupDefinition) {
      super.bindDefinition(groupDefinition);
      this.groupDefinition = groupDefinition;
      return this;
   }

   protected FieldDefinition2 getDefinition() {
      return this.groupDefinition;
   }

   public String getGroupName() {
      return this.groupDefinition.getGroupNameText();
   }

   public String getGroupNameFormula() {
      // The group condition must exist, because its formula text is read without a null check.
      return this.groupDefinition.getGroupCondition().getFormulaText();
   }

   public int getGroupN() {
      return this.groupDefinition.getGroupN();
   }

   public IRCMGroupType getGroupType() {
      return GroupTypeMapper.fromGroupType(this.groupDefinition.getGroupType());
   }

   protected void release() {
      // Drops the element reference before returning to the pool, so a pooled instance holds no
      // definition.
      this.groupDefinition = null;
      this.pool.release(this);
   }

   static class GroupNameFieldPool extends ModelObjectPool {
      GroupNameField acquireGroupNameField() {
         return (GroupNameField)super.acquire();
      }

      void release(GroupNameField field) {
         super.release(field);
      }

      protected ModelObject create() {
         return new GroupNameField();
      }
   }
}
