package com.torvevia.priterio.viewer.core;

import com.dranetor.Utilities.EncoderDecoder;
import com.dranetor.Utilities.EscStringTokenizer;
import com.dranetor.Utilities.StringUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * EMPromptInfo describes a prompt from the server.
 */
public class EMPromptInfo extends EM_Object
{
    /** Numeric parameter value type*/
    public static final int NUMBER    = 0;

    /** Currency parameter value type*/
    public static final int CURRENCY  = 1;

    /** Boolean parameter value type*/
    public static final int BOOLEAN   = 2;

    /** Date parameter value type*/
    public static final int DATE      = 3;

    /** String parameter value type*/
    public static final int STRING    = 4;

    /** DateTime parameter value type*/
    public static final int DATETIME  = 5;

    /** Time parameter value type*/
    public static final int TIME      = 6;

    /** Kind of range for range values */
    public static final int rangeValues         = 0;

    /** Kind of range for discrete values */
    public static final int discreteValues       = 1;

    /** Kind of range for discrete and range values */
    public static final int rangeAndDiscreteValues = 2;


    /** Name of report parameter */
    private String parameterName;

    /** Name of subreport */
    private String subreportName;

    /** Prompt index */
    private int index         = -1;

    /** Value type of report parameter. */
    private int valueType     = STRING;

    /** The report parameter value type is known */
    private boolean valueTypeKnown;

    /** The kind of range the value may have */
    private int rangeKind      = discreteValues;

    /** If the prompt dialog is for multiple values */
    private boolean multipleValues;

    /** Number of default values */
    private int defaultValueCount;

    /** Number of current values */
    private int currentValueCount;

    /** Optional prompt string */
    private String promptString  = "";

    /** Display descriptions only */
    private boolean descriptionsOnly;

    /** The parameter value may be null */
    private boolean valueCanBeNull = true;

    /** The parameter value may be edited */
    private boolean canBeEdited    = true;

    /** Parameter value should be displayed like a password. */
    private boolean passwordValue;

    /** Only certain characters may be entered in edit box. */
    private String editMask;

    /**
     * Parameter is optional.
     */
    private boolean optional;

    /** Prompt info applies to indexed parameter. */
    private boolean indexedParameter;

    /** If extra information (default values, current values and range limits) about parameter is needed  */
    private boolean infoNeeded;

    /** List of default values */
    private Vector defaultValues = new Vector();

    /** List of current values */
    private Vector currentValues = new Vector();

    /** Valid prompt values range */
    private EMParameterValue rangeLimits;

    /** core Strings */
    private CoreStrings coreStrings;

    /** Parameter name prefix. */
    private static final String PROMPT_TAG     = "prompt";

    /** Parameter name prefix with parameter index. */
    private static final String PROMPTEX_TAG   = PROMPT_TAG + "ex";

    /** Parameter name prefix with parameter name. */
    private static final String PROMPTEX_DASH_TAG = PROMPTEX_TAG + "-";

    /** Separator used for parsing the prompt tokens */
    private static final String AT_SIGN = "@";

    /**
     * Default Constructor.
     */
    public EMPromptInfo()
    {
    }

    /**
     * Constructor with parameter for non-string values.
     * @param strings the core string
     * @param name the parameter name
     * @param value the parameter value
     * @throws ParseException when there is an error to parse the name or value
     */
    public EMPromptInfo(CoreStrings strings, String name, String value)
        throws ParseException
    {
        coreStrings = strings;
        parseName(name);

        parseValues(value);

    }

    /**
     * Constructor for local prompts.
     * @param strings the core string
     * @param parameterName the parameter name
     * @param subreportName the subreport name
     * @param valueType the value type
     * @param rangeKind the range kind
     * @param multipleValues the multiple value flag
     * @param valueCanBeNull the allow NULL value flag
     * @param promptString the prompt string
     * @param descriptionsOnly the description only flag
     * @param canBeEdited the edit flag
     * @param editMask the edit mask
     * @param optional the optional flag
     * @param rangeLimits the range limits
     * @param defaultValueCount the default value count
     * @param currentValueCount the current value count
     */
    public EMPromptInfo(CoreStrings strings, 
                        String parameterName, String subreportName,
                        int  valueType, int rangeKind, boolean multipleValues, 
                        boolean valueCanBeNull, String promptString,
                        boolean descriptionsOnly, boolean canBeEdited,
                        String editMask, boolean optional,
                        EMParameterValue rangeLimits,
                        int defaultValueCount, int currentValueCount)
    {
        coreStrings          = strings;
        this.parameterName   = parameterName;
        this.subreportName   = subreportName;
        this.valueType       = valueType;
        this.valueTypeKnown  = true;
        this.rangeKind       = rangeKind;
        this.multipleValues  = multipleValues;
        this.valueCanBeNull  = valueCanBeNull;
        this.promptString    = promptString;
        this.descriptionsOnly = descriptionsOnly;
        this.canBeEdited     = canBeEdited;
        this.editMask        = editMask;
        this.optional        = optional;
        this.rangeLimits     = rangeLimits;
        this.defaultValueCount = defaultValueCount;
        this.currentValueCount = currentValueCount;
        this.indexedParameter  = false;
        this.infoNeeded        = true;
    }

    /**
     * Is a name that of a prompt?
     */
    public static boolean isOneOf(String name)
    {
        String nm = name.toLowerCase();
        return nm.startsWith(PROMPTEX_DASH_TAG)
            || nm.startsWith(PROMPTEX_TAG)
            || nm.startsWith(PROMPT_TAG);
    }

    /**
     * If extra information (default values, current values and range limits) about
     * parameter is needed.
     * @return true if Info is needed, false otherwise
     */
    @Override
    public boolean needsInfo()
    {
        return infoNeeded;
    }

    /**
     * Set if extra information (default values, current values and range limits) about
     * parameter is needed.
     */
    public void needsInfo(boolean needed)
    {
        infoNeeded = needed;
    }

    /**
     * Get the parameter name.
     */
    public String getParameterName()
    {
        return parameterName;
    }

    /**
     * Get optional prompt string.
     */
    public String getPromptString()
    {
        return promptString;
    }

    /**
     * The parameter value type
     */
    public int getValueType()
    {
        return valueType;
    }

    /**
     * The parameter value type is known.
     */
    public boolean isValueTypeKnown()
    {
        return valueTypeKnown;
    }

    /**
     * Get a prompt index value.
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Can the parameter have multiple values?
     */
    public boolean canHaveMultipleValues()
    {
        return multipleValues;
    }

    /**
     * The range kind of the parameter value.
     */
    public int getRangeKind()
    {
        return rangeKind;
    }

    /**
     * Get descriptions only option.
     */
    public boolean showDescriptionsOnly()
    {
        return descriptionsOnly;
    }

    /**
     * Parameter can have null value.
     */
    public boolean valueCanBeNull()
    {
        return valueCanBeNull;
    }

    /**
     * May user set a value?
     */
    public boolean canBeEdited()
    {
        return canBeEdited;
    }

    /**
     * Parameter value should be password.
     */
    public boolean valueIsPassword()
    {
        return passwordValue;
    }

    /**
     * Parameter entry mask.
     */
    public String getEditMask()
    {
        return editMask;
    }

    /**
     * Get subreport name.
     */
    public String getSubreportName()
    {
        return subreportName;
    }

    /**
     * Is Parameter optional.
     */
    public boolean isOptional()
    {
        return optional;
    }

    /**
     * How many default values.
     */
    public int getNDefaultValues()
    {
        return defaultValues.size();
    }

    /**
     * Get nth default value.
     */
    public EMParameterValue getNthDefaultValue(int i)
    {
        return (EMParameterValue)defaultValues.elementAt(i);
    }

    /**
     * Get default values.
     */
    public Enumeration getDefaultValues()
    {
        return defaultValues.elements();
    }

    /**
     * Add default value
     */
    public void addDefaultValue(EMParameterValue value)
    {
        defaultValues.addElement(value);
    }

    /**
     * How many current values.
     */
    public int getNCurrentValues()
    {
        return currentValues.size();
    }

    /**
     * Get nth current value.
     */
    public EMParameterValue getNthCurrentValue(int i)
    {
        return (EMParameterValue)currentValues.elementAt(i);
    }

    /**
     * Get current values.
     */
    public Enumeration getCurrentValues()
    {
        return currentValues.elements();
    }

    /**
     * Add current value
     */
    public void addCurrentValue(EMParameterValue value)
    {
        currentValues.addElement(value);
    }

    /**
     * Clear current values.
     */
    public void clearCurrentValues()
    {
        currentValues.removeAllElements();
    }

    /**
     * Get range limits for the prompted values.
     */
    public EMParameterValue getRangeLimits()
    {
        return rangeLimits;
    }

    /**
     * The prompt info applies to an indexed parameter.
     */
    public boolean isIndexedParameter()
    {
        return indexedParameter;
    }

    /**
     * Parse the parameter name to get the Parameter Name,
     * Subreport Name and index number.
     */
    private void parseName(String name)
        throws ParseException
    {
        String nm = name.toLowerCase();
        String prefix;        // Prefix tag of parameter name.
        if (nm.startsWith(PROMPTEX_DASH_TAG))
        {
            prefix = PROMPTEX_DASH_TAG;
            indexedParameter = false;
        }
        else
        {
            indexedParameter = true;
            if (nm.startsWith(PROMPTEX_TAG))
                prefix = PROMPTEX_TAG;
            else if (nm.startsWith(PROMPT_TAG))
                prefix = PROMPT_TAG;
            else
                throw(new ParseException("Bad parameter tag.", 0));
        }
        // Strip the prefix.
        String remaining = name.substring(prefix.length());

        if (remaining.length() > 0 && remaining.charAt(0) == '@')
        {
            // the parameter name starts with '@'
            // prepend a backslash so that the unescapeChars method
            // will map the backslash and '@' to '@'.
            remaining = '\\' + remaining;
        }
        // Parse the remaining tokens.
        EscStringTokenizer tokenizer = new EscStringTokenizer(remaining, AT_SIGN);
        if (tokenizer.hasMoreTokens())
        {
            // The first token (could be unnamed) is the parameter name.
            parameterName = StringUtil.unescapeChars(tokenizer.nextToken());

            // If present, second parameter is the subreport name.
            if (tokenizer.hasMoreTokens())
                subreportName = StringUtil.unescapeChars(tokenizer.restOfString());
        }

        // If a prompt name tag was found, then the name should contain the parameter index.
        if (prefix != PROMPTEX_DASH_TAG)
        {
            try
            {
                index = Integer.parseInt(parameterName);
            }
            catch (NumberFormatException e) 
            {
                throw(new ParseException("Bad parameter number.", 0));
            }
        }
    }

    /**
     * Parse prompt values.
     */
    private void parseValues(String values)
        throws ParseException
    {
        StringTokenizer tokenizer =
            new StringTokenizer(values, ",()[]-\"", true);
        for (;;)
        {
            EMParameterValue parameter =
                EMParameterValue.fromNetworkForm(coreStrings, tokenizer,
                                                 valueType, descriptionsOnly);

            if (parameter == null)
                break;

            addCurrentValue(parameter);

            if (!valueTypeKnown)
            {
                valueType = parameter.getValueType();
                if (parameter.isRangeValue())
                    rangeKind = rangeAndDiscreteValues;

                if (currentValues.size() > 1)
                {
                    // OK, we assume multiple boxes.
                    multipleValues = true;
                }
            }
        }
    }

    /** @see EM_Object#init(TSLVRecord, EMWriter)*/
    @Override
    public boolean init(TSLVRecord rec, EMWriter writer)
    {
        indexedParameter = true;
        String defaultValue = "";
        coreStrings   = writer.getCoreStrings();

        try
        {
            infoNeeded  = rec.readBoolean();
            parameterName = rec.readUTF8String();
            promptString = rec.readUTF8String();
            defaultValue = rec.readUTF8String();
            valueType   = rec.readUnsignedByte();
            valueTypeKnown = true;
            index       = rec.readUnsignedByte();
            
            if (rec.getNRemainingBytes() > 0)
            {
                writer.updatePEVersion(2048);
                indexedParameter  = false;
                multipleValues    = rec.readBoolean();
                rangeKind         = rec.readUnsignedByte();
                defaultValueCount = (int) rec.readShort();
                currentValueCount = (int) rec.readShort();
                descriptionsOnly  = rec.readBoolean();
                valueCanBeNull    = rec.readBoolean();
                canBeEdited       = rec.readBoolean();
                // Skip an unused flag.
                rec.readBoolean();
                editMask          = rec.readUTF8String();
                
                if (rec.getNRemainingBytes() > 0)
                {
                    subreportName     = rec.readUTF8String();
                    
                    if (rec.getNRemainingBytes() > 0)
                    {
                        writer.updatePEVersion(3072);
                        optional          = rec.readBoolean(); 
                    }
                }
            }
        }
        catch (IOException e)
        {
            return false;
        }

        if (indexedParameter && defaultValue.length() > 0)
        {
            try
            {
                // Parse the default value into the parameter.
                StringTokenizer st =
                    new StringTokenizer(defaultValue, ",()[]-\"", true);

                EMParameterValue value = 
                    EMParameterValue.fromNetworkForm(coreStrings,
                        st, valueType, descriptionsOnly);

                if (value != null)
                {
                    addDefaultValue(value);
                    if (!infoNeeded)
                    {
                        addCurrentValue(value);
                    }
                }
            }
            catch (ParseException e) {}
        }

        return init(writer);
    }

    /** @see EM_Object#init(EMWriter) */
    @Override
    public boolean init(EMWriter writer)
    {
        // Just in case editMask is empty instead of null.
        if (editMask != null)
        {
            if (editMask.length() == 0)
                editMask = null;
            else if (editMask.equalsIgnoreCase("password"))
            {
                passwordValue = true;
                editMask = null;
            }
        }

        // Just in case subreport name is empty instead of null.
        if (subreportName != null && subreportName.length() == 0)
            subreportName = null;


        writer.setPromptInfo(this);
        return true;
    }

    /**
     * Add a parameter value to list for prompting.
     */
    public void addParameterValue(EMParameterValue value)
    {
        //default values
        if (defaultValueCount > 0)
        {
            value.setValueType(valueType);
            value.showDescriptionsOnly(descriptionsOnly);
            value.prepare();
            addDefaultValue(value);
            --defaultValueCount;
            return;
        }

        //current values
        if (currentValueCount > 0)
        {
            value.setValueType(valueType);
            value.showDescriptionsOnly(descriptionsOnly);
            value.prepare();
            addCurrentValue(value);
            --currentValueCount;
            return;
        }

        // range limits
        if (rangeLimits == null)
        {
            // For string parameters, the range limits are numeric.
            int vt = valueType;
            if (vt == STRING)
                vt = EMPromptInfo.NUMBER;
            value.setValueType(vt);
            value.showDescriptionsOnly(false);
            rangeLimits = value.prepareRangeLimits(valueType == STRING);
            return;
        }

        System.err.println("Unexpected parameter value.");
    }

    /**
     * Return prompt info in network form.
     */
    @Override
    public String toString()
    {
        // Build the parameter.
        StringBuffer name = new StringBuffer();
        String pfix = PROMPTEX_TAG;
        if (indexedParameter)
        {
            pfix = PROMPTEX_TAG;
            name.append(index);
        }
        else
        {
            pfix = PROMPTEX_DASH_TAG;
            name.append(StringUtil.escapeChars(parameterName, AT_SIGN));
        }
        if (subreportName != null)
        {
            name.append(AT_SIGN);
            name.append(StringUtil.escapeChars(subreportName, ""));
        }

        // Build the value string.
        StringBuffer value = new StringBuffer();
        int n = currentValues.size();
        if (n == 0)
            value.append("null");
        else
        for (int i = 0; i < n; ++i)
        {
            EMParameterValue p = (EMParameterValue)currentValues.elementAt(i);
            if (i > 0)
                value.append(',');
            value.append(p.getNetworkForm());
        }

        //  Now build the name and value into the prompt info.
        StringBuffer promptRec = new StringBuffer();
        promptRec.append(pfix);
        promptRec.append(EncoderDecoder.encode(name.toString()));
        promptRec.append('=');
        promptRec.append(EncoderDecoder.encode(value.toString()));

        return promptRec.toString();
    }        
}
