package com.dranetor.reports.common;

import com.dranetor.reports.common.value.Value;

/**
 * Class for encapsulating prompt value (Value object) and description.
 */
public class PromptValueData
{
 /**
  * value object
  */
  private final Value value;

 /**
  * value description
  */
  private final String description;

 /**
  * Private constructor.
  *
  * @param value value
  * @param description value description
  */
  private PromptValueData(Value value, String description)
  {
    this.value = value;
    this.description = description;
  }

 /**
  * Factory method to create a PromptValueData instance.
  * Neither argument can be <code>null</code>.
  *
  * @param value value to encapsulate
  * @param description value description to encapsulate
  * @throws InvalidArgumentError if either arg is <code>null</code>.
  */
  public static PromptValueData create(Value value, String description)
    throws InvalidArgumentError
  {
    // Rejecting nulls here means getValue and getDescription never return null.
    if (value == null || description == null)
    {
      throw new InvalidArgumentError();
    }

    PromptValueData promptValueData =
      new PromptValueData(value, description);

    return promptValueData;
  }

 /**
  * Returns value.
  */
  public Value getValue()
  {
    return value;
  }

 /**
  * Returns value description.
  */
  public String getDescription()
  {
    return description;
  }

 /**
  * Returns string representation of this object
  */
  public String toString()
  {
    // Output looks like "PromptValueData:<value=...><description=...>".
    StringBuffer s = new StringBuffer("PromptValueData:");
    s.append("<value="); s.append(value); s.append(">");
    s.append("<description="); s.append(description); s.append(">");

    return s.toString();
  }
}
