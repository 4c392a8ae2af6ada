package com.torvevia.reports.crprompting;

import com.torvevia.lov.ILOVContext;
import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.ILOVField;
import com.torvevia.lov.ILOVInfo;
import com.torvevia.lov.ILOVObject;
import com.torvevia.lov.ILOVObject.IStaticLOVObject;
import com.torvevia.lov.ILOVRowset;
import com.torvevia.lov.ILOVRowset.ILOVRow;
import com.torvevia.prompting.exceptions.PromptingException;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPromptInfo;
import com.torvevia.prompting.objectmodel.common.IPromptInfo.IParameterPromptInfo;
import com.torvevia.prompting.objectmodel.common.IPromptInfo.IPromptUnit;
import com.torvevia.prompting.objectmodel.common.IPromptInfo.IPromptingInfo;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IPromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueList;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.torvevia.prompting.objectmodel.runtime.ParameterAddress;
import com.torvevia.reports.crprompting.CRLOVFactory.ICELOVDataSource;
import com.torvevia.reports.crprompting.CRLOVFactory.ILocalLOVDataSource;
import com.torvevia.reports.crprompting.CRLOVFactory.IStaticLOVDataSource;
import com.torvevia.reports.crprompting.CRPromptFactory.RSInfoForLOV;
import com.torvevia.reports.crprompting.CRPromptFactory.RSInfoForPrompt;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKIllegalArgumentException;
import com.dranetor.sdk.occa.report.lib.Strings;
import com.dranetor.sdk.occa.report.reportsource.IPromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLObjectSerializer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * PromptingUtils is a static utility class containing static helper methods.
 */
public class PromptingUtils
{
    /** The prefix string in a static LOV URL for CR. */
    public static final String CR_OBJECT_PREFIX = "crobj://";

    /** The prefix string in a LOV URL for CE. */
    public static final String CE_OBJECT_PREFIX = "eor://";

    /** Property that retrieves a string name of prompting group information. */
    public static final String BooleanPartOfGroup = "Boolean_PartOfGroup";

    /** Property that retrieves an integer of unique group information. */
    public static final String BooleanGroupNumber = "Boolean_GroupNumber";

    /** Property that indicates if the options are mutually exclusive. */
    public static final String BooleanMutuallyExclusiveGroup = "Boolean_MutuallyExclusiveGroup";

    /** The index of the value column. */
    public static final int ValueIndex = 0;

    /** The value index of description. */
    public static final int DescriptionIndex = 1;

    /** The maximum index allowed for static LOV's (currently only two columns) */
    public static final int MaxIndex = DescriptionIndex;

    /** ValueIndex boxed as an Integer */
    public static final Integer ValueIndexInteger = Integer.valueOf( ValueIndex );

    /** DescriptionIndex boxed as an Integer */
    public static final Integer DescriptionIndexInteger = Integer.valueOf( DescriptionIndex );

    /**
     * This method returns true if the URI is local (inside the .RPT) or
     * returns false otherwise.
     *
     * @param URI The URI String to check
     * @return If the URI is local URI
     * @deprecated use {@link #isLocal(ILOVDataSource)} instead.
     */
    @Deprecated
    public static boolean isLocalURI( String URI )
    {
        // Null and empty URIs are rejected explicitly. Otherwise this is only a prefix test
        // against CR_OBJECT_PREFIX.
        if ( URI == null || URI.length() == 0 )
        {
            return false;
        }

        return URI.startsWith( CR_OBJECT_PREFIX );
    }

    /**
     * This method returns true if the URI is a CE LOV URI, false otherwise.
     *
     * @param URI The URI String to check
     * @return If the URI is a CE LOV URI
     * @deprecated use {@link #isCE(ILOVDataSource)} instead.
     */
    @Deprecated
    public static boolean isCEURI( String URI )
    {
        // Null and empty URIs are rejected explicitly. Otherwise this is only a prefix test
        // against CE_OBJECT_PREFIX.
        if ( URI == null || URI.length() == 0 )
        {
            return false;
        }

        return URI.startsWith( CE_OBJECT_PREFIX );
    }

    /**
     * Constructs a new LOV Network object based on a single prompt.  The prompt is
     * used as the source of data for the static list of values.
     * <p>
     * This is a helper method that just instantiates the appropriate objects and then
     * makes the lov network itself.
     *
     * @param paramName the name of the configured parameter in the report.
     * @param promptText the prompt instruction for the parameter.
     * @param valueType the data type of parameter value.
     * @param allowNullValue determines if the null value is allowed as a parameter value
     *                      during the parameter selection (Optional).
     * @param allowMultipleValues determines if multiple values can be provided for the
     *                            parameter (Optional).
     * @param allowDiscreteValue determines if discrete parameter value(s) can be selected and
     *                           provided for the parameter (Optional).
     * @param allowRangeValue determines if range parameter value(s) can be selected and
     *                        provided for the parameter (Optional).
     * @param allowCustomValue determines if custom parameter value(s) can be selected and
     *                         provided for the parameter (Optional).
     * @param valueRequired determines if a parameter value is required by the parameter,
     *                   and if the value is required, the parameter user must enter a
     *                   value before the parameter.
     * @param min the minimum allowed value if range parameter is used.
     * @param max the maximum allowed value if range parameter is used.
     * @param editMask a set of characters to control the entry of the parameter user.
     * @param initialValues the initial prompt values.
     *
     * @return a new LOV Network object
     */
    public static ILOVNetwork createLOVNetwork(
        final String paramName,
        final String promptText,
        final ValueType valueType,
        final boolean allowNullValue,
        final boolean allowMultipleValues,
        final boolean allowDiscreteValue,
        final boolean allowRangeValue,
        final boolean allowCustomValue,
        final boolean valueRequired,
        final CrystalValue min,
        final CrystalValue max,
        final String editMask,
        final IPromptValueList initialValues )
    {
        final IPrompt prompt = new Prompt();
        prompt.setName( paramName );
        // Only the base value type is used to pick the prompt's type. The derived type in
        // valueType does not reach the prompt.
        final PromptValueType pValueType = PromptingUtils.getPromptValueTypeFromValueType( valueType.getBaseValueType() );    // Base ValueType Used for Prompt
        prompt.setValueType( pValueType );
        prompt.setDefaultPromptText( promptText );
        prompt.setNullable( allowNullValue );
        prompt.setAllowMultipleValues( allowMultipleValues );
        prompt.setAllowDiscreteValue( allowDiscreteValue );
        prompt.setAllowRangeValue( allowRangeValue );
        prompt.setAllowCustomValue( allowCustomValue );
        prompt.setValueRequired( valueRequired );
        // The instanceof check skips null as well as any non-formula CrystalValue, so in those
        // cases no minimum is set. The same holds for max below.
        if ( min instanceof FormulaValue )
        {
            final FormulaValue fMin = (FormulaValue) min;
            prompt.setMin( CRPromptValue.fromFormulaValue( fMin ) );
        }
        if ( max instanceof FormulaValue )
        {
            final FormulaValue fMax = (FormulaValue) max;
            prompt.setMax( CRPromptValue.fromFormulaValue( fMax ) );
        }
        prompt.setEditMask( editMask );
        // When initialValues is null the prompt keeps its own default values, rather than being
        // given an empty list.
        if ( initialValues != null )
        {
            prompt.setDefaultValues( initialValues );
        }

        // Building the network also gives the prompt a fresh LOV object UUID, because
        // makeStaticLOVObject sets one on it.
        return PromptingUtils.makeStaticLOVNetwork( prompt );
    }

    /**
     * Returns the storage object of the CrystalValue.
     *
     * @param value the CrystalValue to parse.
     * @return Object storage for the passed in CrystalValue instance.
     */
    public static Object getValue( final CrystalValue value )
    {
        final ValueType valueType = value.getValueType();
        // The case labels are raw ValueType codes. Currency shares the number branch and comes
        // back as a Double, while any other code, including memo, throws IllegalArgumentException.
        switch ( valueType.value() )
        {
            case 7: // currency
            case 6: // number
                // The casts assume that the code reported by getValueType matches the runtime
                // class. If it does not, a ClassCastException is thrown instead of an
                // IllegalArgumentException.
                return Double.valueOf( ( (NumericValue) value ).getDouble() );

            case 8: // bool
                return Boolean.valueOf( ( (BooleanValue) value ).getBoolean() );

            case 9: // date
                return ( (DateValue) value ).getJavaDate();

            case 10: // time
                return ( (TimeValue) value ).getJavaDate();

            case 15: // dateTime
                return ( (DateTimeValue) value ).getJavaDate();

            case 11: // string
                return ( (StringValue) value ).getString();

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Helper routine to perform conversions between ValueType and PromptValueType.
     *
     * @param valueType a prompt value type instance.
     *
     * @return A CrystalValue ValueType object
     *
     * @see ValueType
     */
    public static ValueType getCRValueType( final PromptValueType valueType )
    {
        // The case labels are raw PromptValueType codes, which differ from the ValueType codes
        // used in getValue, for example string is 4 here but 11 there.
        switch ( valueType.value() )
        {
            case 1: // currency
                return ValueType.currency;

            case 0: // number
                return ValueType.number;

            case 2: // bool
                return ValueType.bool;

            case 4: // string
                return ValueType.string;

            case 3: // date
                return ValueType.date;

            case 6: // time
                return ValueType.time;

            case 5: // dateTime
                return ValueType.dateTime;

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Returns an IPromptValueList that contains the prompt value representants of the passed in CrystalValue's.
     *
     * @param crystalValues
     *            list of CrystalValue values.
     * @return IPromptValueList
     */
    public static IPromptValueList getIPromptValuesFromCrystalValues( final List< ? extends CrystalValue> crystalValues )
        throws IllegalArgumentException
    {
        final IPromptValueList promptValueList = new PromptValueList();
        for ( final CrystalValue crystalValue : crystalValues )
        {
            // Each element is cast to FormulaValue. Any other CrystalValue subtype in the list
            // causes a ClassCastException partway through, after earlier values have already been
            // added.
            promptValueList.add( CRPromptValue.fromFormulaValue( (FormulaValue) crystalValue ) );
        }

        return promptValueList;
    }

    /**
     * @param values a list of IPromptValue's.
     *
     * @return Returns a List of formula values generated from parameter value.
     */
    public static List<FormulaValue> getFormulaValuesFromIPromptValues( final IPromptValueList values )
    {
        final List<FormulaValue> crystalValues = new ArrayList<>();
        for ( final IPromptValue value : values )
        {
            crystalValues.add( CRPromptValue.getFormulaValue( value ) );
        }

        return crystalValues;
    }

    /**
     * The description of a discrete value: its description prompt value when that is a string,
     * otherwise "" (as ParameterFieldDefinition reads a value's description).
     */
    public static String getDiscreteValueDescription( final IPromptValue.IDiscrete value )
    {
        final IPromptValue description = value.getDescriptionPromptValue();
        return description instanceof IPromptValue.IString ? ( (IPromptValue.IString) description ).getStringValue() : "";
    }

    /**
     * Helper routine to perform conversions between ValueType and PromptValueType.
     *
     * @param valueType
     *            a CrystalValue value type instance.
     * @return PromptValueType one of the enumerated values
     * @see ValueType
     */
    public static PromptValueType getPromptValueTypeFromValueType( final ValueType valueType )
    {
        // The isNumber check runs before the switch, so every value type reporting itself as a
        // number maps to number, even if its base type would fall into another case.
        if ( valueType.isNumber() )
        {
            return PromptValueType.number;
        }
        switch ( valueType.getBaseValueType().value() )
        {
            case 7: // currency
                return PromptValueType.currency;

            case 8: // bool
                return PromptValueType.bool;

            case 9: // date
                return PromptValueType.date;

            case 10: // time
                return PromptValueType.time;

            case 15: // dateTime
                return PromptValueType.dateTime;

            case 11: // string
            // Memo has no prompt counterpart and is widened to string. The mapping back in
            // getCRValueType gives string, so a memo type does not survive a round trip.
            case 13: // memo
                return PromptValueType.string;

            // Any base type not listed here throws IllegalArgumentException with no message, so
            // callers must pass only the listed types.
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Retrieves the entire static list of values as a single collection.
     *
     * @param prompt the prompt that contains the static values.
     * @param lovDS the lov data source that the prompt is held by.
     *
     * @return a collection of IPromptValueLists that contains all of the static
     *         list of values.
     */
    public static List<IPromptValueList> getStaticLOVRows( final IPrompt prompt, final ILOVDataSource lovDS )
    {
        final IStaticLOVObject staticLOV = getStaticLOVObject( prompt, lovDS );
        // A prompt without a static LOV gives a new empty list instead of null or an exception,
        // unlike the other static LOV helpers.
        return staticLOV == null ? new ArrayList<>() : staticLOV.getRows();
    }

    /**
     * Removes all visible rows from static list of values.
     *
     * @param prompt the prompt that we want to remove all of the values from.
     * @param lovDS the LOV data source that the prompt has the static values from.
     *
     */
    public static void removeStaticLOVRows( final IPrompt prompt, final ILOVDataSource lovDS )
    {
        final IStaticLOVObject lov = getStaticLOVObject( prompt, lovDS );
        if ( lov == null )
        {
            throw new IllegalArgumentException( "Prompt does not have a Static LOV" );
        }
        lov.removeRows();
    }

    /**
     * Adds a new row to an existing static list of value(s).
     *
     * @param prompt the prompt that we want to add the row too
     * @param lovDS the LOV data source that the prompt has the static values from.
     * @param rowValues the values that represent a row in the static list of values.
     */
    public static void addStaticLOVRow( final IPrompt prompt, final ILOVDataSource lovDS, final IPromptValueList rowValues )
    {
        final IStaticLOVObject lov = getStaticLOVObject( prompt, lovDS );
        if ( lov == null )
        {
            throw new IllegalArgumentException( "Prompt does not have a Static LOV" );
        }

        lov.addRow( rowValues );
    }

    /**
     * Queries to find out if a list of values contains a description.
     *
     * @param prompt the prompt that is likely to have a description.
     * @param lovDS the LOV data source that the prompt has the static values from.
     *
     * @return true if the description exists; false if it does not.
     */
    public static boolean hasStaticLOVDescription( final IPrompt prompt, final ILOVDataSource lovDS )
    {
        final List<ILOVField> fields = getStaticLOVFields( prompt, lovDS );
        // The description column is present only if the field list extends past DescriptionIndex.
        // In practice that means at least two fields.
        return ( fields != null && fields.size() > DescriptionIndex );
    }

    /**
     * Returns all of the fields that the vlues in the static list contains.
     *
     * @param prompt the prompt that has the values
     * @param lovDS the LOV data source that the prompt has the static values from.
     *
     * @return the fields.
     */
    private static List<ILOVField> getStaticLOVFields( final IPrompt prompt, final ILOVDataSource lovDS )
    {
        final IStaticLOVObject staticLOV = getStaticLOVObject( prompt, lovDS );
        if ( staticLOV == null )
        {
            throw new IllegalArgumentException( "Prompt does not have a Static LOV" );
        }

        return staticLOV.getFields();
    }

    /**
     * Returns the prompt in a static LOV object.  If the LOV is
     * not static, then null is returned.
     *
     * @param prompt the prompt to retrieve
     * @param lovDS the LOV data source that the prompt has the static values from.
     *
     * @return the StaticLOVObject instance.
     */
    private static IStaticLOVObject getStaticLOVObject( final IPrompt prompt, final ILOVDataSource lovDS )
    {
        // A dynamic data source never holds static rows. Returning null lets getStaticLOVRows
        // yield an empty list, while the add, remove and field helpers reject the prompt. Note
        // that a null data source also counts as dynamic, because it is not an
        // IStaticLOVDataSource.
        if ( PromptingUtils.isDynamic( lovDS ) )
        {
            return null;
        }

        final ILOVObject lov = lovDS.getLOVObject( prompt.getLOVObjectUUID() );

        // The data source is static here, so anything other than a static LOV object means the
        // prompt and the data source disagree. With assertions enabled this stops at once; without
        // them the method returns null, and the callers that need a list throw
        // IllegalArgumentException.
        if ( !( lov instanceof IStaticLOVObject ) )
        {
            assert false : "Prompting objects are inconsistent";
            return null;
        }

        return (IStaticLOVObject) lov;
    }

    /**
     * Returns the prompt's LOV fields.
     *
     * @param prompt the prompt in question.
     * @param lovDS the LOV data source that the prompt has the static values from.
     *
     * @return the fields associated with this prompt.
     */
    public static List<ILOVField> getLOVFields( final IPrompt prompt, final ILOVDataSource lovDS )
    {
        // This does not guard against a missing LOV object. If no object matches the prompt's
        // UUID, the chained getFields call fails.
        return lovDS.getLOVObject( prompt.getLOVObjectUUID() ).getFields();
    }

    /**
     * Method makeStaticLOVNetwork.
     * Creates an LOVNetwork which contains a prompt with a static LOV with the prompt's values as the list of values.
     * @param prompt the prompt containing a static list of values
     * @return ILOVNetwork the created LOVNetwork.
     */
    public static ILOVNetwork makeStaticLOVNetwork( final IPrompt prompt )
    {
        final List<IPrompt> prompts = new ArrayList<>();
        prompts.add( prompt );

        ILOVNetwork lovNetwork = null;
        try
        {
            lovNetwork = CRLOVFactory.getStaticLOVFactory().makeLOVNetwork(
                UUID.randomUUID(),
                prompt.getName(),
                null,
                "",
                PromptingUtils.makeStaticLOVDataSource( prompt ),
                prompts );
        }
        catch ( final PromptingException.InvalidNetworkException ine )
        {
            // The factory's checked failure is only asserted. With assertions disabled this method
            // returns null, so callers must allow for a null network.
            assert false : ine;
        }

        return lovNetwork;
    }

    /**
     * Method makeStaticLOVDataSource.
     * Creates an LOVDataSource which contains a static LOVObject with the given prompt's values as the list of values.
     * @param prompt
     * @return static LOVDataSource
     */
    public static ILOVDataSource makeStaticLOVDataSource( final IPrompt prompt )
    {
        final List<ILOVObject> alovo = new ArrayList<>();
        alovo.add( makeStaticLOVObject( prompt ) );

        return CRLOVFactory.getStaticLOVFactory().makeLOVDataSource(
            UUID.randomUUID(),
            prompt.getName(),
            null,
            alovo );
    }

    /**
     * Method makeStaticLOVObject.
     * Creates an LOVObject which contains the prompt's values as the list of values.
     * @param prompt the prompt containing a static list of values
     * @return the static LOVObject created with the prompt's values
     */
    public static ILOVObject makeStaticLOVObject( final IPrompt prompt )
    {
        // Prompt needs to know of the new static object.
        prompt.setLOVObjectUUID( UUID.randomUUID() );

        return CRLOVFactory.getStaticLOVFactory().makeStaticLOVObject(
            prompt.getLOVObjectUUID(),
            prompt.getName(),
            null,
            ILOVContext.FilterType.EQUAL_TO,
            makeDefaultStaticLOVFields( prompt ),
            null );
    }

    /**
     * Method makeDefaultStaticLOVFields.
     * Creates a list of LOVFields containing fields for each value in the prompt.
     * Currently creates only two LOVFields, one for the value of the prompt and a dummy default description field.
     * @param prompt
     * @return list of LOVFields
     */
    private static List<ILOVField> makeDefaultStaticLOVFields( final IPrompt prompt )
    {
        // Set up one field for the prompt value, and one dummy for description
        final ILOVField valueField = CRLOVFactory.getStaticLOVFactory().makeLOVField(
            UUID.randomUUID(),
            "Value",
            "",
            prompt.getName(),
            prompt.getValueType(),
            0,
            0 );

        // The description column is always typed as string, whatever the prompt's value type is,
        // while the value column takes the prompt's type.
        final ILOVField descriptionField = CRLOVFactory.getStaticLOVFactory().makeLOVField(
            UUID.randomUUID(),
            "Description",
            "",
            prompt.getName(),
            PromptValueType.string,
            0,
            0 );

        // Now put these in to a List<ILOVField>
        final List<ILOVField> alovf = new ArrayList<>();

        // The loop goes from ValueIndex to MaxIndex, so the position of each field in the list
        // equals its column index. Readers such as hasStaticLOVDescription rely on that order,
        // with the value field at 0 and the description at 1.
        for ( int i = ValueIndex; i <= MaxIndex; ++i )
        {
            switch ( i )
            {
                case ValueIndex:
                    alovf.add( valueField );
                    break;

                case DescriptionIndex:
                    alovf.add( descriptionField );
                    break;

                // TODO: Add new columns here and increment MaxIndex
                default:
                    // Any index between the two named columns and MaxIndex becomes a null
                    // placeholder, which keeps later positions aligned. With MaxIndex equal to
                    // DescriptionIndex, this branch is never reached.
                    alovf.add( null );
            }
        }

        return alovf;
    }

    /**
     * Returns the list of PromptUnits for the specified report source with the specified prompting info provider. <br><br>
     * <b> Note: </b> This method has an equivalent that accepts a boolean parameter. Use this method to get current values when getting the prompt units.
     *
     * @param rs
     *            the report source that contains the prompting info provider in its property bag
     * @param promptingRequestInfo
     *            the request info used to retrieve the prompting info
     * @return the list of PromptUnits for the specified IPromptingInfo
     * @throws ReportSDKException
     *             if there is no prompting info provider in the report source's property bag.
     */
    public static List<IPromptUnit> getPromptUnits( final IReportSource rs, final IPromptingRequestInfo promptingRequestInfo )
        throws ReportSDKException
    {
        return getPromptUnits( rs, promptingRequestInfo, true  );
    }

    /**
     * Returns the list of PromptUnits for the specified report source with the specified prompting info provider.
     *
     * @param rs
     *            the report source that contains the prompting info provider in its property bag
     * @param promptingRequestInfo
     *            the request info used to retrieve the prompting info
     * @param getCurrentValues
     * 				if true, the current values are inserted in the prompt units
     *
     * @return the list of PromptUnits for the specified IPromptingInfo
     * @throws ReportSDKException if the PromptingInfo object in the property bag is not found,
     *                            or if found but the serialized object string could not be de-serialzed.
     */
    public static List<IPromptUnit> getPromptUnits( final IReportSource rs, final IPromptingRequestInfo promptingRequestInfo, final boolean getCurrentValues )
        throws ReportSDKException
    {
        final PropertyBag promptingDataBag = rs.getParamPromptingInfo( promptingRequestInfo );
        final Strings serializedPromptingInfoPBag = (Strings) promptingDataBag.get( "InfoProvider" );
        // Rejects both a missing entry and an empty one before get(0) is called, so index 0 is
        // known to exist. Any entries after the first are ignored.
        if ( serializedPromptingInfoPBag == null || serializedPromptingInfoPBag.isEmpty() )
        {
            throw new ReportSDKException( "CRSDK00002467", -2147215357, "Invalid Prompting InfoProvider" );
        }

        final String serializedPromptingInfoObject = serializedPromptingInfoPBag.get( 0 );
        // May throw ReportSDKException if the stored string cannot be parsed. The result is cast
        // to IPromptingInfo and later to RSInfoForPrompt.IContainer, so the object must implement
        // both.
        final IPromptingInfo promptingInfo = (IPromptingInfo) createObjectFromSerializedObjectString( serializedPromptingInfoObject );

        // Build CurrentValues Map
        final Fields<IParameterField> ReportParameters = (Fields<IParameterField>) promptingDataBag.get( "RSParameterValues" );

        // Set RSInfoForPrompt for parameter based prompts.
        final RSInfoForPrompt.IContainer paramBasedPromptInfoContainer = (RSInfoForPrompt.IContainer) promptingInfo;
        // The current values map is built even when getCurrentValues is false. A missing
        // RSParameterValues entry produces an empty map, not an error.
        final RSInfoForPrompt rsInfoForPrompt = new RSInfoForPrompt( getCurrentValues,
                                                                     PromptingUtils.getPromptValueMapFromParameters( ReportParameters ),
                                                                     new RSInfoForLOV( rs, promptingRequestInfo.getReportStateInfo() ) );

        // The RS info must be attached before getPromptUnits is called, because the units are
        // built from this container.
        paramBasedPromptInfoContainer.setRSInfoForPrompt( rsInfoForPrompt );

        // Finally, get the units
        return promptingInfo.getPromptUnits();
    }

    /**
     * Return a Map{ParameterAddress, IPromptValueList} from the given parameter collection.  It catches if the
     * parameters is null.
     * @param parameters The parameters that we are putting into the map.
     * @return a new map with the given parameters.
     */
    private static Map<ParameterAddress, IPromptValueList> getPromptValueMapFromParameters( final Fields<IParameterField> parameters )
    {
        final Map<ParameterAddress, IPromptValueList> promptValueMap = new HashMap<>();
        // A null collection gives an empty map, so callers always get a non-null map.
        if ( parameters == null )
        {
            return promptValueMap;
        }

        for ( final IParameterField parameter : parameters )
        {
            final ParameterAddress parameterAddress = new ParameterAddress( parameter.getReportName(), parameter.getName() );

            final IPromptValueList promptValues = ValueConverter.getPromptValues( parameter );
            // If two parameters share the same report name and parameter name, the later one
            // replaces the earlier entry.
            promptValueMap.put( parameterAddress, promptValues );
        }

        return promptValueMap;
    }

    /**
     * Updates parameter values in the ReportSource from a list of parameter fields.
     * @param reportSource The source whose parameter values will be updated.
     * @param parameters The fields with the values to push into the ReportSource.
     */
    public static void updateReportSourceParameterValues( final IReportSource reportSource, final Collection<IParameterField> parameters )
    {
        for ( final IParameterField parameter : parameters )
        {
            updateReportSourceParameterValues( reportSource, parameter );
        }
    }

    /**
     * Updates parameter values in the ReportSource from a single field.
     *
     * @param reportSource The source whose parameter value will be updated.
     * @param parameter The field with the value to push into the ReportSource.
     */
    public static void updateReportSourceParameterValues( final IReportSource reportSource, final IParameterField parameter )
    {
        // Set the parameter value in the strategy/data source/report source
        // Here we use null for the ParameterAddress.
        try
        {
            // Uses null as the ParameterAddress, so the parameter field itself must identify the
            // target. A ReportSDKException is only asserted and is otherwise swallowed, so later
            // parameters in a batch are still applied.
            reportSource.resolveParamPromptingResult( null, parameter );
        }
        catch ( final ReportSDKException e )
        {
            assert false : e;
        }
    }

    /**
     * Method updateParameterFieldValuesFromPromptUnits.
     * Updates the parameter field collections with prompts.
     * @param parameters
     * @param promptUnits
     * @return the updated parameter fields
     */
    public static Collection<IParameterField> updateParameterFieldValuesFromPromptUnits( final Collection<IParameterField> parameters, final Collection<IPromptUnit> promptUnits )
    {
        final Collection<IParameterField> updatedParameterFields = new ArrayList<>();
        for ( final IPromptUnit promptUnit : promptUnits )
        {
            // A parameter matched by prompts in more than one unit is added once for each match,
            // so the result can contain duplicates.
            updatedParameterFields.addAll( updateParameterFieldValuesFromPrompts( parameters, promptUnit.getPrompts() ) );
        }
        return updatedParameterFields;
    }

    /**
     * Updates the parameter field collection with prompts.
     * @param parameters
     * @param prompts
     *
     * @return the updated parameter fields
     */
    public static Collection<IParameterField> updateParameterFieldValuesFromPrompts( final Collection<IParameterField> parameters, final Collection<IPromptInfo> prompts )
    {
        // Make a map for use in getting the parameter fields by name
        // outer map maps Report Name to map of names to parameter fields.
        final Map<String, Map<String, IParameterField>> reportNameMap = new HashMap<>();
        for ( final IParameterField parameter : parameters )
        {
            // A null report name is stored under the empty string key. The lookup below maps a
            // null prompt report name to the same key, so such a prompt matches this entry.
            final String reportName = parameter.getReportName() == null ? "" : parameter.getReportName();
            final String parameterName = parameter.getName();
            Map<String, IParameterField> parameterNameMap = reportNameMap.get( reportName );
            if ( parameterNameMap == null )
            {
                parameterNameMap = new HashMap<>();
                reportNameMap.put( reportName, parameterNameMap );
            }
            // If two parameters in the same report have the same name, the last one wins.
            parameterNameMap.put( parameterName, parameter );
        }

        // Update the parameter fields with the prompts
        final Collection<IParameterField> updatedParameterFields = new ArrayList<>();
        for ( final IPromptInfo prompt : prompts )
        {
            final String parameterName = getParameterName( prompt );
            if ( parameterName == null )
            {
                // This throws on the first prompt that is not parameter based. Fields already
                // updated for earlier prompts keep their new values.
                throw new ReportSDKIllegalArgumentException( "CRSDK00001510", "Could not get parameter name from prompt" );
            }

            IParameterField parameter = null;
            final Map<String, IParameterField> parameterNameMap = reportNameMap.get( prompt.getReportName() == null ? "" : prompt.getReportName() );
            if ( parameterNameMap != null )
            {
                parameter = parameterNameMap.get( parameterName );
            }
            // Prompts with no matching parameter are skipped silently, so the result may be
            // shorter than the prompt list.
            if ( parameter != null )
            {
                // Update the parameter field with the prompt info
                parameter.setLOVInfo( prompt.getLOVMetadata() );
                // Values are converted with the parameter's own optional prompt flag, so the same
                // prompt values can produce different field values for optional and required
                // parameters.
                parameter.setCurrentValues( ValueConverter.getParameterFieldValues( prompt.getCurrentValues(), parameter.getIsOptionalPrompt() ) );
                updatedParameterFields.add( parameter );
            }
        }
        return updatedParameterFields;
    }

    /**
     * Get the parameter name if the specified prompt is a parameterPromptInfo, otherwise return null.
     *
     * @param prompt the prompt
     * @return the parameter name if the prompt is a ParamterPromptInfo, otherwise return null
     */
    public static String getParameterName( final IPromptInfo prompt )
    {
        if ( !( prompt instanceof IParameterPromptInfo ) )
        {
            return null;
        }

        return ( (IParameterPromptInfo) prompt ).getParameterName();
    }

    /**
     * Returns true if the ILOVDataSource is a static LOV object.
     * @param lovDataSource the instance to query
     *
     * @return true if the LOVDataSource is static; false if it is not a static LOV.
     */
    public static boolean isStatic( final ILOVDataSource lovDataSource )
    {
        return ( lovDataSource instanceof IStaticLOVDataSource );
    }

    /**
     * Returns true if the ILOVDataSource is a dynamic LOV object.
     * @param lovDataSource the instance to query
     *
     * @return True if the LOVDataSource is dynamic; false if it is not a dynamic LOV.
     */
    public static boolean isDynamic( final ILOVDataSource lovDataSource )
    {
        // Anything that is not a static data source counts as dynamic, including null and local or
        // CE sources.
        return !isStatic( lovDataSource );
    }

    /**
     * Returns true if the ILOVDataSource contains data that comes from the runtime environment.
     * @param lovDataSource the instance to query
     *
     * @return True if the LOVDataSource has a local data; false if the data is not local to the
     *         parent document (i.e. this could be a dynamic non-CE based LOV)
     */
    public static boolean isLocal( final ILOVDataSource lovDataSource )
    {
        return ( lovDataSource instanceof ILocalLOVDataSource );
    }

    /**
     * Returns true if the ILOVDataSource contains a Common Engine URL.
     * @param lovDataSource the instance to query
     *
     * @return True if the LOVDataSource can use CE to retrieve the LOV objects; false if the data does not
     *              come from the CE environment (i.e. this could be a non-CE based LOV)
     */
    public static boolean isCE( final ILOVDataSource lovDataSource )
    {
        return ( lovDataSource instanceof ICELOVDataSource );
    }

    /**
     * Method returns the hideLOVValue property of the prompt.
     * This property determines whether to show or hide the first column in a static list of values.
     *
     * @param prompt the prompt to query
     * @return true if the property is true; false otherwise.
     */
    public static boolean isHideLOVValue( final IPrompt prompt )
    {
        return prompt.getLOVHiddenFields().contains( ValueIndexInteger );
    }

    /**
     * Method to set the hide value field property on a prompt.
     *
     * @param prompt
     * @param hideLOVValue
     */
    public static void setHideLOVValue( final IPrompt prompt, final boolean hideLOVValue )
    {
        // Works on a copy, so the prompt's list is changed only through setLOVHiddenFields. That
        // call is skipped entirely when the state does not change.
        final List<Integer> hiddenFields = new ArrayList<>( prompt.getLOVHiddenFields() );

        final boolean previousHiddenState = hiddenFields.contains( ValueIndexInteger );
        if ( hideLOVValue ==  previousHiddenState )
        {
            return;
        }

        if ( hideLOVValue )
        {
            hiddenFields.add( ValueIndexInteger );
        }
        else
        {
            // This removes the Integer object, not the element at index 0. The boxed constant
            // chooses remove(Object), so only the first occurrence is removed.
            hiddenFields.remove( ValueIndexInteger );
        }

        prompt.setLOVHiddenFields( hiddenFields );
    }

    /**
     * Formats a prompt value object based on its type and the specified locale into a localized string.
     *
     * @param value the prompt value to be formatted.
     * @param locale the locale of where the value should be formatted.
     *
     * @return a formatted string value of the prompt value.
     */
    public static String getFormattedPromptValue( final IPromptValue value, final Locale locale )
    {
        return CRLOVFactory.getFormattedPromptValue( value, locale );
    }

    /**
     * Create object from serialized object string.
     *
     * @param serializedObjectString the serialized object as a string
     * @return the created deserialized object.
     * @throws ReportSDKException if the object could not be deserialized.
     */
    public static Object createObjectFromSerializedObjectString( final String serializedObjectString )
        throws ReportSDKException
    {
        final XMLObjectSerializer objectSerializer = new XMLObjectSerializer();
        final Reader reader = new StringReader( serializedObjectString );
        try
        {
            return objectSerializer.load( reader );
        }
        catch ( final Exception e )
        {
            // The cause is not kept, so the underlying parse error is lost. Any Exception,
            // including runtime ones, is turned into this ReportSDKException.
            throw new ReportSDKException( "CRSDK00002466", -2147215357, "Failed To create object from serialized object string" );
        }
        finally
        {
            try
            {
                // Closing runs whether loading succeeded or failed. A close failure is only
                // asserted, so it never replaces the result or the original exception.
                reader.close();
            }
            catch ( final IOException e )
            {
                assert false : e;
            }

        }
    }

    /**
     * Serializes an object to the XML string that createObjectFromSerializedObjectString reads.
     *
     * @param object the object to serialize
     * @return the serialized object as a string
     * @throws ReportSDKException if the object could not be serialized.
     */
    public static String getSerializedObjectString( final IXMLSerializable object )
        throws ReportSDKException
    {
        final StringWriter writer = new StringWriter();
        try
        {
            new XMLObjectSerializer().save( object, writer );
        }
        catch ( final IOException e )
        {
            throw new ReportSDKException( "CRSDK00002466", -2147215357, "Failed To serialize object to string" );
        }
        return writer.toString();
    }

    /**
     * The column of a list of values that holds its values, or null when the list has none.
     *
     * @param lovInfo the list of values information
     * @return the column at the list's value index
     */
    public static ILOVInfo.IColumn getValueColumn( final ILOVInfo lovInfo )
    {
        final List<ILOVInfo.IColumn> columns = lovInfo.getColumns();
        final int valueIndex = lovInfo.getValueIndex();
        if ( columns == null || valueIndex < 0 || valueIndex >= columns.size() )
        {
            return null;
        }
        return columns.get( valueIndex );
    }

    /**
     * Check if the prompt's direct dependent prompts have missing values or not.
     *
     * @param pi the prompt that needs to check if direct dependent prompts have values.
     * @param network the ILOVNetwork object.
     * @return true if at least one of the direct dependent prompts doesn't have value.
     *         Otherwise return false.
     */
    public static boolean isDirectDependentPromptMissingValue( final IPrompt pi, final ILOVNetwork network )
    {
        final Collection< ? extends UUID> requiredPromptIDs = pi.getRequiredPromptCUIDs();
        for ( final UUID id : requiredPromptIDs )
        {
            // Assumes every required UUID resolves to a prompt in the network. An unknown ID
            // returns null, and the following getValues call then fails.
            final IPrompt requiredPrompt = network.getPrompt( id );
            final IPromptValueList values = requiredPrompt.getValues();
            // A null or empty value list both count as missing. The method returns at the first
            // missing prompt, and a prompt with no requirements gives false.
            if ( values == null || values.isEmpty() )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Used to provide a rowset dump into a string.
     *
     * @param rowset the rowset to dump out.
     * @param allFields the list of fields to retrieive.
     * @param maxRows the maximum number of rows to dump out.
     * @return String containing all of the data from the LOV.
     */
    public static String dumpRowset( final ILOVRowset rowset, final List<ILOVField> allFields, final int maxRows )
    {
        // The null check comes first because a null rowset yields a marker string instead of an
        // exception. The allFields list is not checked here.
        if(rowset==null) return "rowset is null"; //$NON-NLS-1$
        final StringBuilder sb = new StringBuilder();
        final int nRows = rowset.getNRows();
        sb.append( "Number of rows = " ).append( nRows ).append( "\n" ); //$NON-NLS-1$ //$NON-NLS-2$
        // dumpRow seeks the rowset to each row it prints, so the cursor is saved here and put back
        // at the end. The dump then leaves the caller's position in the rowset unchanged.
        final int rowToRestore = rowset.getRowN();

        // Prints at most maxRows - 1 rows in order and keeps the last slot for the final row. For
        // example, with nRows 10 and maxRows 4, rows 0, 1 and 2 are printed, then row 9. With
        // maxRows 1 or less, no leading rows are printed at all.
        for ( int i = 0; i < nRows && i < maxRows - 1; i++ )
        {
            sb.append( dumpRow( rowset, allFields, i ) );
        }

        // print the last row in the rowset if it hasn't been printed yet
        if ( nRows > maxRows - 1 )
        {
            final int lastRow = nRows - 1;
            sb.append( dumpRow( rowset, allFields, lastRow ) );
        }
        // Puts the cursor back where it was before dumpRow moved it. Any early return placed
        // between the save and this line would leave the rowset on the last row that was dumped.
        rowset.seek( rowToRestore );
        return sb.toString();
    }

    /**
     * @param rowset
     * @param lovFields
     * @param rowN
     * @return the string representing the given LOV row
     */
    private static String dumpRow( final ILOVRowset rowset, final List<ILOVField> lovFields, final int rowN )
    {
        final StringBuilder sb = new StringBuilder();
        // Moves the shared rowset cursor as a side effect. getRow then reads the row at rowN, so
        // the seek must happen before getRow is called.
        rowset.seek( rowN );
        sb.append( "row " ).append( rowN ).append( " : " ) //$NON-NLS-1$ //$NON-NLS-2$
          .append( dumpRow( rowset.getRow(), lovFields ) ).append( "\n" ); //$NON-NLS-1$

        return sb.toString();
    }

    /**
     * @param dataLOVRow
     * @param lovFields
     * @return the string representing the given LOV row
     */
    public static String dumpRow( final ILOVRow dataLOVRow, final List<ILOVField> lovFields )
    {
        final StringBuilder result = new StringBuilder();
        for ( final ILOVField field : lovFields )
        {
            // Values are appended as is, so a null value prints as "null". Every entry is followed
            // by a space, including the last one.
            final Object oValue = dataLOVRow.getValue( field );
            result.append( oValue ).append( " " ); //$NON-NLS-1$
        }

        return result.toString();
    }

    /**
     * Generate prefix for the fieldID key of a data filed.
     * @param dataFieldIndex
     * @return String
     */
    public static String getFieldIDKey( final int dataFieldIndex )
    {
        final StringBuilder buffer = new StringBuilder();
        // The column index is appended in decimal to a fixed prefix. For example, index 3 gives
        // "FieldIDKeyForColumn3".
        buffer.append( "FieldIDKeyForColumn" ).append( dataFieldIndex );
        return buffer.toString();
    }
}
