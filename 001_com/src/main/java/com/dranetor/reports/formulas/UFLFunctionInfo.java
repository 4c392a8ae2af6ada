package com.dranetor.reports.formulas;

/**
 * Description of one function of the native function manager, filled in by
 * UFManagerProxy's native JRCUFManagerGetFunctionInfo: its definition string (the name as
 * formulas call it), the library (DLL) that holds it, its return type and its parameter types as
 * the manager's type codes (see UFLDataTypeConverterUtil).
 */
class UFLFunctionInfo
{
	String functionDefinitionString;
	String DLLName;
	int returnType;
	int paramCount;
	int[] paramTypeArray;
}
