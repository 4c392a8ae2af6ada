package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.HashSet;
import java.util.Set;

/**
 * Formula definition backed by a data source parameter; it is saved by the parameter's display
 * name and re-resolved against the data foundation when loaded.
 */
public class DSParameterFormulaDefinition extends FormulaFieldDefinition {
	/**
	 * Prefix of the names built by qualifiedName and parameterName.
	 */
	private static final String PREFIX = "{DSParameter}::";

	/**
	 * Example: qualifiedName("p", "src") gives "{DSParameter}::p.src".
	 */
	public static String qualifiedName(String parameterName, String sourceIdentifier) {
		StringBuilder builder = new StringBuilder();
		builder.append("{DSParameter}::");
		builder.append(parameterName);
		builder.append(".");
		builder.append(sourceIdentifier);
		return builder.toString();
	}

	/**
	 * Only prepends the prefix, e.g. "x" gives "{DSParameter}::x".
	 */
	public static String parameterName(String qualifiedName) {
		StringBuilder builder = new StringBuilder();
		builder.append("{DSParameter}::");
		builder.append(qualifiedName);
		return builder.toString();
	}

	private final IDFParameter parameter;

	/**
	 * Creates a formula definition for the given data source parameter.
	 * 
	 * @param owner
	 * @param name
	 * @param parameter
	 */
	public DSParameterFormulaDefinition(FieldManagerBase owner, String name, IDFParameter parameter) {
		super(owner, name, FormulaType.datasourceParameterFormula);
		this.parameter = parameter;
		// The value type always follows the parameter, so a null parameter fails here with a
		// NullPointerException.
		setValueType(parameter.getFormulaValueType().toValueType());
	}

	/**
	 * Used for loading.
	 * 
	 * @param source
	 * @param parameter
	 */
	private DSParameterFormulaDefinition(FormulaFieldDefinition source, IDFParameter parameter) {
		super(source);
		this.parameter = parameter;
		setValueType(parameter.getFormulaValueType().toValueType());
	}

	public static DSParameterFormulaDefinition load(FormulaFieldDefinition base, ITslvInputRecordArchive archive)
			throws SaveLoadException, ArchiveException {
		// load the parameter name
		String parameterName = loadParameterName(archive);
		// find corresponding parameter object
		FieldManagerBase ctx = (FieldManagerBase) base.getFieldManager();
		// The owner must be a FieldManagerBase, or this cast fails.
		IDFParameter parameter = ctx.getDataFoundation().getParameterByName(parameterName);
		// With assertions off, an unknown parameter name yields null instead of an exception, so
		// callers must handle a null result.
		if (parameter == null) {
			assert (false);
			return null;
		}
		return new DSParameterFormulaDefinition(base, parameter);
	}

	public IDFParameter getParameter() {
		return parameter;
	}

	private static String loadParameterName(ITslvInputRecordArchive archive) throws ArchiveException {
		String parameterName = null;
		// A record with no bytes left has no name record, and the name stays null.
		if (archive.getNBytesLeftInRecord() > 0) {
			archive.loadNextRecord(9101, 3072, 8001);
			parameterName = archive.loadString();
			archive.skipRestOfRecord();
		}
		return parameterName;
	}

	@Override
	void writeRecord(ITslvOutputRecordArchive archive) throws ArchiveException {
		// The base definition is written inside this record, followed by the nested parameter-name
		// record that load reads back.
		archive.startRecord(8059, 3072, 4);
		super.writeRecord(archive);
		saveParameterName(archive);
		archive.endRecord();
	}

	private void saveParameterName(ITslvOutputRecordArchive archive) throws ArchiveException {
		archive.startRecord(9101, 3072, 4);
		archive.storeString(parameter.getDisplayName());
		archive.endRecord();
	}

	@Override
	void saveTo(IOutputArchive archive) throws ArchiveException {
		// Only the record-based writeRecord form is expected for this type.
		assert (false);
		super.saveTo(archive);
	}

	@Override
	public FormulaValueType getRequiredFormulaValueType() {
		if (parameter == null) {
			return FormulaValueType.unknown;
		}
		return parameter.getFormulaValueType();
	}

	/**
	 * @return all FVTs this parameter can deliver
	 */
	@Override
	public Set<FormulaValueType> getAllowedFormulaValueTypes() {
		// Example: a number parameter that allows ranges and multiple values gives the base, range
		// and range-array types.
		Set<FormulaValueType> allowedTypes = new HashSet<>();
		// the base type of the parameter is always allowed
		FormulaValueType baseType = parameter.getFormulaValueType().getBaseFormulaValueType();
		allowedTypes.add(baseType);
		// allow also arrays or ranges if parameter is able to provide them
		if (parameter.isRangeValue()) {
			if (parameter.allowsMultipleValues()) {
				allowedTypes.add(baseType.getRangeArrayFormulaValueType());
			}
			allowedTypes.add(baseType.getRangeFormulaValueType());
		} else {
			if (parameter.allowsMultipleValues()) {
				allowedTypes.add(baseType.getArrayFormulaValueType());
			}
		}
		return allowedTypes;

	}
}
