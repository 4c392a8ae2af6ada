package com.dranetor.reports.exportinterface2;

import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public interface IExportProperty extends IExportPropertyEntity
{
  /**
   * Unlike chartResolutionKey, this key is fully namespaced; both must keep their exact spelling.
   */
  static final String pageRangeKey = "com.torvevia.priterio.exporter.pageRange";
  
  static final String chartResolutionKey = "chartResolution";
  
  public final class PageRangeConstants
  {
    private PageRangeConstants()
    {
    }
    /**
     * The all-pages value is the string "0", while odd and even pages use word values.
     */
    public static final String allPages = "0";
    public static final String oddPages = "AllOddPages";
    public static final String evenPages = "AllEvenPages";
  }
  /**************************************************************************************************************************
   ************************************************** PUBLIC INTERFACES *****************************************************
   **************************************************************************************************************************/
  /**
   * This gives information about a single export property.
   */
  public static enum ExportPropertyValueType {
    
    /**
     * Each constant overrides toString with a lowercase word. Use name() to get the constant name;
     * valueOf() will not accept these lowercase strings.
     */
    INTEGER {
      public String toString()
      {
        return "integer";
      }
    },
    
    DECIMAL {
        public String toString()
        {
          return "decimal";
        }
      },
    
    TEXT {
        public String toString()
        {
          return "text";
        }
      },
    
    BOOLEAN {
        public String toString()
        {
          return "boolean";
        }
      },
    
    ENUMERATION {
        public String toString()
        {
          return "enumeration";
        }
      },
    
    RELATION {
      public String toString()
      {
        return "relation";
      }
    },
    
    PAGERANGE {
        public String toString()
        {
          return "pagerange";
        }
      },
    
    REPORTAREAS {
        public String toString()
        {
          return "reportareas";
        }
      };

    /**
     * Returns a shallow copy of array of enum elements.
     *
     */
    public static ExportPropertyValueType[] copyValues()
    {
        return ExportPropertyValueType.values().clone();
    }
  }
  
  public interface IEnum
  {
    String getValue();

    String getLabel(Locale locale);

    String getDescription(Locale locale);
  }
  
  /**
   * This class contains information about the report area
   * (e.g. pageheader, reportfooter, group header, etc)
   */
  public final class ReportArea
  {
    // The separator
    private final static String separator = "#";

    // The type and the groupnumber if it is a group type
    private final Type type;
    /**
     * Group areas always hold 1 or more, which the constructor enforces. Non-group areas keep
     * whatever was passed: -1 through the one-argument constructor. toString never writes it for
     * them.
     */
    private final int groupNumber;

    public ReportArea(Type type, int groupNumber) throws IllegalArgumentException
    {
      if (isGroupType(type) && groupNumber < 1)
      {
        throw new IllegalArgumentException("Invalid groupNumber");
      }
      this.type = type;
      this.groupNumber = groupNumber;
    }

    /**
     * Returns a non-group report area
     * @param type The type
     */
    public ReportArea(Type type)
    {
      this(type, -1);
    }

    /**
     * @return The area type
     */
    public Type getType()
    {
      return type;
    }

    /**
     * @return The group number. Returns <code>-1</code> for non group areas
     */
    public int getGroupNumber()
    {
      return groupNumber;
    }

    /**
     * Example: GROUP_HEADER with group 2 gives "GroupHeader#2", and DETAIL gives "Detail". parse
     * accepts exactly this form.
     */
    public String toString()
    {
      StringBuilder buf = new StringBuilder(type.toString());
      if (isGroupType(type))
      {
        buf.append(separator).append(groupNumber);
      }
      return buf.toString();
    }

    /**
     * Parses a ReportArea from the string
     * @param s The string formatted as per {@link #toString()}
     * @return The resultant reportarea
     */
    public static ReportArea parse(String s) throws IllegalArgumentException
    {
      // Only the outer whitespace is trimmed; "GroupHeader # 2" fails the label lookup. A group
      // label with nothing after it, such as "GroupHeader", throws NoSuchElementException from the
      // tokenizer, not IllegalArgumentException.
      if (s == null)
      {
        throw new IllegalArgumentException("String is Null");
      }
      s = s.trim();
      if (s.length() == 0)
      {
        throw new IllegalArgumentException("String is whitespace only");
      }
      // With returnDelims set, "GroupHeader#2" splits into "GroupHeader", "#", "2", so the
      // separator can be checked as its own token.
      StringTokenizer st = new StringTokenizer(s, separator, true);
      Type type = Type.fromLabel(st.nextToken());
      if (isGroupType(type))
      {
        String token = st.nextToken();
        if (!token.equals(separator))
        {
          throw new IllegalArgumentException("Expecting " + separator);
        }
        // Non-digits throw NumberFormatException, which is an IllegalArgumentException. A value of
        // 0 or below is rejected by the constructor.
        int groupNum = Integer.parseInt(st.nextToken());
        if (st.hasMoreTokens())
        {
          throw new IllegalArgumentException("Too many tokens");
        }
        return new ReportArea(type, groupNum);
      }
      else
      {
        // A non-group label cannot carry a number, so "Detail#3" is rejected.
        if (st.hasMoreTokens())
        {
          throw new IllegalArgumentException("Too many tokens");
        }
        return new ReportArea(type);
      }
    }

    private static boolean isGroupType(Type type)
    {
      return type == Type.GROUP_HEADER || type == Type.GROUP_FOOTER;
    }

    public enum Type
    {
      /**
       * The codes do not follow declaration order, so callers must map by code and never by
       * ordinal. fromCode returns the first match, so codes must stay unique.
       */
      PAGE_HEADER(2, "PageHeader"),

      PAGE_FOOTER(7, "PageFooter"),

      REPORT_HEADER(1, "ReportHeader"),

      REPORT_FOOTER(8, "ReportFooter"),

      GROUP_HEADER(3, "GroupHeader"),

      GROUP_FOOTER(5, "GroupFooter"),

      DETAIL(4, "Detail"),

      WHOLE_REPORT(255, "WholeReport");

      private final int code;
      private final String label;

      public static Type[] copyValues()
      {
          return Type.values().clone();
      }

      Type(int code, String label)
      {
        this.code = code;
        this.label = label;
      }

      /**
       * @param code
       * @return Type which corresponds to this int
       */
      public static Type fromCode(int code) throws IllegalArgumentException
      {
        // This is a linear scan over a copy of the values. An unknown code throws instead of
        // returning null.
        Type[] arr = copyValues();
        for (int i = 0; i < arr.length; i++)
        {
          Type t = arr[i];
          if (t.code == code)
          {
            return t;
          }
        }
        throw new IllegalArgumentException("No Type found for this int");
      }

      public int getCode()
      {
        return code;
      }

      /**
       * Matches the label exactly and case-sensitively, so "PageHeader" works but "PAGE_HEADER"
       * and "pageheader" throw.
       */
      public static Type fromLabel(String label) throws IllegalArgumentException
      {
        Type[] arr = copyValues();
        for (int i = 0; i < arr.length; i++)
        {
          Type t = arr[i];
          if (t.label.equals(label))
          {
            return t;
          }
        }
        throw new IllegalArgumentException("No Type found for this string");
      }

      /**
       * Returning the label lets ReportArea.toString and parse round-trip through fromLabel.
       */
      public String toString()
      {
        return label;
      }
    }
  }





  /**************************************************************************************************************************
   ************************************************** PUBLIC INTERFACES *****************************************************
   **************************************************************************************************************************/

  /**
   * Gets the name of this property
   */
  String getName();

  /**
   * Gets the type of this property.
   * @return One of the enum values of ExportPropertyValueType.
   */
  ExportPropertyValueType getValueType();

  /**
   * Defines whether it is required or not
   */
  boolean isRequired();

  /**
   * Returns help text for this value
   */
  String getHelpText();

  /**
   * Returns the default value
   */
  String getDefaultValue();

  /**Returns the unit of measure*/
  String getUnits();

  /** @return attributes fetched from view definition xml **/
  Properties getAttributes();

  /**
	 * @return list of IEnum. Non Null list. A list of objects that are valid
	 *         values for the property. If null or zero length is returned, no validation
	 *         on the property's value is performed.
	 */
  List<IEnum> getEnums();
}
