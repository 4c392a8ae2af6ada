/*
 * Declares a named constraint with a description, a mandatory flag, and integer starting and
 * finishing levels, each exposed as a getter and setter pair.
 */
package com.renrotor.reports.crprompting.xiobjectmodel;

public interface IPromptGroupConstraint
{
   public abstract String getName();
   public abstract void setName(String name);

   public abstract String getDescription();
   public abstract void setDescription(String description);

   public abstract boolean getMandatory();
    public abstract void setMandatory(boolean value);

   public abstract int getStartingLevel();
    public abstract void setStartingLevel(int value);

   public abstract int getFinishingLevel();
    public abstract void setFinishingLevel(int value);
}
