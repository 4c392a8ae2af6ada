/*
 * Models a group of report parameters, in default, boolean and cascading kinds, that is tied to
 * the prompt manager of one report. Each group registers itself with that prompt manager when it
 * is constructed. The base remove deregisters the group once its list becomes empty. Adding a
 * parameter takes it out of the group it was in, so a parameter sits in at most one group at a
 * time. Subclasses override validate, addWithoutValidation and remove to require boolean values or
 * to rewire each parameter's direct prerequisites.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.prompting.objectmodel.common.IParameterGroupBase;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class ParameterGroupDefinition implements IParameterGroupBase<ParameterFieldDefinition> {
   private final IParameterGroupBase.GroupType groupType;
   private UUID uuid;
   private String title;
   private String promptText;

   /**
    * Builds a group of the same kind as the given description. Boolean groups made here get group
    * number -1 through the five-argument constructor. An unknown kind fails the assertion when
    * assertions are on; otherwise it returns null.
    */
   public static ParameterGroupDefinition makeParameterGroupDefinition(IParameterGroupBase base, IReportDefinition reportDefinition) {
      switch (base.getGroupType()) {
         case Cascading:
            return makeCascadingParameterGroupDefinition(base.getUUID(), base.getTitle(), base.getPromptText(), reportDefinition);
         case Boolean:
            return new ParameterGroupDefinition.Boolean(base.getUUID(), base.getTitle(), base.getPromptText(), reportDefinition, base.isMutuallyExclusive());
         case Default:
            return makeDefaultParameterGroupDefinition(base.getUUID(), base.getTitle(), base.getPromptText(), reportDefinition);
         default:
            assert false : "Unknown ParameterGroup type";

            return null;
      }
   }

   public static ParameterGroupDefinition.Cascading makeCascadingParameterGroupDefinition(UUID uuid, String title, String promptText, IReportDefinition reportDefinition) {
      return new ParameterGroupDefinition.Cascading(uuid, title, promptText, reportDefinition);
   }

   public static ParameterGroupDefinition.Boolean makeBooleanParameterGroupDefinition(UUID uuid, String title, String promptText, IReportDefinition reportDefinition, boolean mutuallyExclusive, int groupNumber) {
      return new ParameterGroupDefinition.Boolean(uuid, title, promptText, reportDefinition, mutuallyExclusive, groupNumber);
   }

   public static ParameterGroupDefinition.Default makeDefaultParameterGroupDefinition(UUID uuid, String title, String promptText, IReportDefinition reportDefinition) {
      return new ParameterGroupDefinition.Default(uuid, title, promptText, reportDefinition);
   }

   /**
    * Gives the parameter a new Default group with a random UUID, titled by its display name. The
    * parameter leaves whatever group held it before.
    */
   public static ParameterGroupDefinition.Default addParameterToNewDefaultParameterGroup(ParameterFieldDefinition parameter) {
      return makeDefaultParameterGroupDefinition(UUID.randomUUID(), parameter);
   }

   public static ParameterGroupDefinition.Default makeDefaultParameterGroupDefinition(UUID uuid, ParameterFieldDefinition parameter) {
      return new ParameterGroupDefinition.Default(uuid, parameter);
   }

   static String makeParameterGroupTitle(ParameterFieldDefinition parameter) {
      return parameter == null ? null : parameter.getDisplayName();
   }

   static String makeParameterGroupPromptText(ParameterFieldDefinition parameter) {
      return makeParameterGroupTitle(parameter);
   }

   /**
    * A null parameter yields a null report definition, which the base constructor rejects with
    * CrystalIllegalArgumentException.
    */
   static IReportDefinition getReportDefinition(ParameterFieldDefinition parameter) {
      return parameter == null ? null : parameter.getFieldManager().getReportDefinition();
   }

   /**
    * Order matters: Cascading groups use list position to decide which parameter each one depends
    * on.
    */
   private final List<ParameterFieldDefinition> parameters = new ArrayList<>();
   private final IPromptManager promptManager;

   /**
    * Registration with the prompt manager runs before any subclass constructor body. When it
    * happens, fields such as Boolean's mutuallyExclusive still hold their defaults.
    */
   private ParameterGroupDefinition(IParameterGroupBase.GroupType groupType, UUID uuid, String title, String promptText, IReportDefinition reportDefinition) {
      if (reportDefinition == null) {
         throw new CrystalIllegalArgumentException("JRC00004445", "The reportDefinition cannot be null");
      } else {
         this.promptManager = reportDefinition.getPromptManager();
         this.groupType = groupType;
         this.uuid = uuid;
         this.title = title;
         this.promptText = promptText;
         this.promptManager.addParameterGroupDefinition(this);
      }
   }

   public final IParameterGroupBase.GroupType getGroupType() {
      return this.groupType;
   }

   public final UUID getUUID() {
      return this.uuid;
   }

   final void setUUID(UUID uuid) {
      this.uuid = uuid;
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final String getPromptText() {
      return this.promptText;
   }

   public final void setPromptText(String promptText) {
      this.promptText = promptText;
   }

   /**
    * Only Boolean groups can be mutually exclusive. Here the getter always returns false and the
    * setter does nothing.
    */
   public boolean isMutuallyExclusive() {
      return false;
   }

   public void setMutuallyExclusive(boolean mutuallyExclusive) {
   }

   /**
    * Callers get a read-only view; membership changes must go through add or setParameters so that
    * parameter back-links stay consistent.
    */
   public final List<ParameterFieldDefinition> getParameters() {
      return Collections.unmodifiableList(this.parameters);
   }

   /**
    * The whole list is validated before anything changes, so a bad entry throws and leaves the
    * group untouched. The list is cleared directly rather than through remove, so emptying it this
    * way does not deregister the group.
    */
   public void setParameters(List<ParameterFieldDefinition> list) {
      this.validate(list);
      List previousParameters = new ArrayList(this.parameters);
      this.parameters.clear();
      this.addWithoutValidation(list);
      Iterator iterator = previousParameters.iterator();

      // parameters dropped from this group each get a group of their own
      while(iterator.hasNext()) {
         ParameterFieldDefinition parameter = (ParameterFieldDefinition)iterator.next();
         if (!list.contains(parameter)) {
            // The constructor itself adds the parameter and registers the group, so the new object
            // needs no reference.
            new ParameterGroupDefinition.Default(UUID.randomUUID(), parameter);
         }
      }

   }

   public final void add(ParameterFieldDefinition parameter) {
      // The first current member is passed for comparison. Neither the base check nor Boolean's
      // check uses it.
      this.validate(parameter, this.parameters.isEmpty() ? null : this.parameters.get(0));
      this.addWithoutValidation(parameter);
   }

   /**
    * Every entry is checked against the list's first element; an empty list passes.
    */
   private final void validate(List<ParameterFieldDefinition> list) {
      if (list == null) {
         throw new CrystalIllegalArgumentException("JRC00004446", "The parameter list cannot be null");
      } else {
         Iterator iterator = list.iterator();

         while(iterator.hasNext()) {
            ParameterFieldDefinition parameter = (ParameterFieldDefinition)iterator.next();
            this.validate(parameter, list.get(0));
         }

      }
   }

   /**
    * Membership in the same report is tested by identity of prompt managers.
    */
   void validate(ParameterFieldDefinition parameter, ParameterFieldDefinition firstParameter) {
      if (parameter == null) {
         throw new CrystalIllegalArgumentException("JRC00004447", "Cannot add a null parameter to a Parameter Group");
      } else if (getReportDefinition(parameter).getPromptManager() != this.promptManager) {
         throw new CrystalIllegalArgumentException("JRC00004448", "All parameters in the ParameterGroup must belong to the same report");
      }
   }

   private final void addWithoutValidation(List<ParameterFieldDefinition> list) {
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
         ParameterFieldDefinition parameter = (ParameterFieldDefinition)iterator.next();
         this.addWithoutValidation(parameter);
      }

   }

   /**
    * A parameter that is already a member is ignored. Removing it from its old group first may
    * deregister that group if it becomes empty. The back-link is then pointed at this group.
    */
   void addWithoutValidation(ParameterFieldDefinition parameter) {
      if (!this.parameters.contains(parameter)) {
         ParameterGroupDefinition previousGroup = parameter.getParameterGroup();
         if (previousGroup != this && previousGroup != null) {
            previousGroup.remove(parameter);
         }

         this.parameters.add(parameter);
         parameter.setParameterGroup(this);
      }
   }

   /**
    * Deregistration follows from emptiness alone, so it also runs when the parameter was not a
    * member but the list is already empty.
    */
   void remove(ParameterFieldDefinition parameter) {
      this.parameters.remove(parameter);
      if (this.parameters.isEmpty()) {
         this.promptManager.removeParameterGroupDefinition(this);
      }

   }

   static class Boolean extends ParameterGroupDefinition {
      private boolean mutuallyExclusive;
      private final int groupNumber;

      private Boolean(UUID uuid, String title, String promptText, IReportDefinition reportDefinition, boolean mutuallyExclusive) {
         this(uuid, title, promptText, reportDefinition, mutuallyExclusive, -1);
      }

      private Boolean(UUID uuid, String title, String promptText, IReportDefinition reportDefinition, boolean mutuallyExclusive, int groupNumber) {
         super(IParameterGroupBase.GroupType.Boolean, uuid, title, promptText, reportDefinition);
         this.mutuallyExclusive = mutuallyExclusive;
         this.groupNumber = groupNumber;
      }

      @Override
      public boolean isMutuallyExclusive() {
         return this.mutuallyExclusive;
      }

      @Override
      public void setMutuallyExclusive(boolean mutuallyExclusive) {
         // Nothing happens unless the flag really changes. When it does, each member is notified
         // with changeParameterOptions.
         if (this.mutuallyExclusive != mutuallyExclusive) {
            this.mutuallyExclusive = mutuallyExclusive;
            Iterator iterator = super.parameters.iterator();

            while(iterator.hasNext()) {
               ParameterFieldDefinition parameter = (ParameterFieldDefinition)iterator.next();
               parameter.notifyChanged(ChangeType.changeParameterOptions);
            }
         }

      }

      public int getGroupNumber() {
         return this.groupNumber;
      }

      @Override
      void validate(ParameterFieldDefinition parameter, ParameterFieldDefinition firstParameter) {
         super.validate(parameter, firstParameter);
         if (!parameter.getValueType().equals(ValueType.bool)) {
            throw new CrystalIllegalArgumentException("JRC00004449", "All parameters must be discrete and boolean");
         }
      }

      @Override
      void addWithoutValidation(ParameterFieldDefinition parameter) {
         super.addWithoutValidation(parameter);
         parameter.setDirectPrerequisitesWithoutValidation(new HashSet());
      }
   }

   static class Cascading extends ParameterGroupDefinition {
      private Cascading(UUID uuid, String title, String promptText, IReportDefinition reportDefinition) {
         super(IParameterGroupBase.GroupType.Cascading, uuid, title, promptText, reportDefinition);
      }

      // each parameter depends directly on the one before it
      @Override
      void addWithoutValidation(ParameterFieldDefinition parameter) {
         super.addWithoutValidation(parameter);
         // The position is read after the base add. If the parameter was already a member, its
         // prerequisite is recomputed from its existing place. For example, adding C to [A, B]
         // puts it at index 2 and gives it {B}, while a first member gets an empty set.
         int lastIndex = super.parameters.indexOf(parameter);
         Set prerequisites = new HashSet();
         if (lastIndex > 0) {
            prerequisites.add(super.parameters.get(lastIndex - 1));
         }

         parameter.setDirectPrerequisitesWithoutValidation(prerequisites);
      }

      // relinks the following parameter to the one before the removed parameter
      @Override
      void remove(ParameterFieldDefinition parameter) {
         // The neighbours must be read before the base remove changes the indices. For example,
         // removing B from [A, B, C] gives C {A}; removing A gives B {}; removing the last member
         // relinks nothing.
         int index = super.parameters.lastIndexOf(parameter);
         if (index >= 0 && index + 1 < super.parameters.size()) {
            Set prerequisites = new HashSet();
            if (index > 0) {
               prerequisites.add(super.parameters.get(index - 1));
            }

            super.parameters.get(index + 1).setDirectPrerequisitesWithoutValidation(prerequisites);
         }

         super.remove(parameter);
      }
   }

   static class Default extends ParameterGroupDefinition {
      /**
       * The display name of the parameter supplies both the title and the prompt text. The add
       * then validates the parameter and moves it in from its old group.
       */
      private Default(UUID uuid, ParameterFieldDefinition parameter) {
         super(IParameterGroupBase.GroupType.Default, uuid, makeParameterGroupTitle(parameter), makeParameterGroupPromptText(parameter), getReportDefinition(parameter));
         this.add(parameter);
      }

      public Default(UUID uuid, String title, String promptText, IReportDefinition reportDefinition) {
         super(IParameterGroupBase.GroupType.Default, uuid, title, promptText, reportDefinition);
      }
   }
}
