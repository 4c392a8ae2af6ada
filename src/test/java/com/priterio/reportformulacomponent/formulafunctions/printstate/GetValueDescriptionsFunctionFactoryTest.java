/*
 * Tests the function that GetValueDescriptionsFunctionFactory provides, evaluated against
 * java.lang.reflect.Proxy implementations of the formula interfaces. The context answers
 * getCurValue with the field's current value and getValueDescriptions with a fixed list. The
 * environment returns that context, and the single argument reference returns the field. The
 * results follow the shape of the parameter's value type: one string for a single value, a range
 * of strings for a range, and an array of ranges for a range array. With no descriptions a range
 * yields an empty string, and a field that is no parameter is rejected.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.AdvancedFormulaFunction;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.ValueDescriptionContext;
import com.priterio.reportformulacomponent.RFCParameterFieldDefinition;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class GetValueDescriptionsFunctionFactoryTest {

    private static <T> T proxy(Class<T> type, Class<?> extra, java.util.function.BiFunction<String, Object[], Object> answer) {
        // A second interface lets one object act as both FormulaContext and
        // ValueDescriptionContext.
        Class<?>[] types = extra == null ? new Class<?>[] {type} : new Class<?>[] {type, extra};
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), types,
                (p, m, a) -> m.getName().equals("hashCode") ? System.identityHashCode(p)
                        : m.getName().equals("equals") ? p == a[0] : answer.apply(m.getName(), a)));
    }

    /** Evaluates GetValueDescriptions on a field whose current value and descriptions are given. */
    private static FormulaValue evaluate(OperandField field, FormulaValue current, List<String> descriptions) throws Exception {
        FormulaContext context = proxy(FormulaContext.class, ValueDescriptionContext.class,
                (name, a) -> name.equals("getCurValue") ? current
                        : name.equals("getValueDescriptions") ? descriptions : null);
        FormulaEnvironment env = proxy(FormulaEnvironment.class, null,
                (name, a) -> name.equals("getFormulaContext") ? context : null);
        OperandFieldReference ref = proxy(OperandFieldReference.class, null,
                (name, a) -> name.equals("getOperandField") ? field : null);
        // Index 0 is taken as an AdvancedFormulaFunction, and the field reference is its only
        // argument.
        AdvancedFormulaFunction f = (AdvancedFormulaFunction) GetValueDescriptionsFunctionFactory.instance().getFunctionInstance(0);
        return f.evaluate(new FormulaValueReference[] {ref}, env);
    }

    private static RFCParameterFieldDefinition parameter(ValueType type) {
        // getValueType gives the shape under test, setValueList answers false, and all other calls
        // return null.
        return proxy(RFCParameterFieldDefinition.class, null, (name, a) -> name.equals("getValueType") ? type
                : name.equals("setValueList") ? Boolean.FALSE : null);
    }

    private static NumberValue n(int v) {
        return NumberValue.fromDouble(v);
    }

    private static String text(FormulaValue v) {
        // Results are StringValue objects, and null passes through for an absent end bound.
        return v == null ? null : ((StringValue) v).getString();
    }

    @Test
    void rangeArrayParameterGetsOneDescriptionPerBound() throws Exception {
        // Two ranges: 1 to 5 including the start but not the end, and an open-ended range from 7
        // that excludes its start.
        ArrayValue current = ArrayValue.fromArray(new FormulaValue[] {
                RangeValue.fromStartAndEndValues(n(1), n(5), true, false),
                RangeValue.fromStartAndEndValues(n(7), null, false, false)});
        // Descriptions are used in the order of the bounds: 1 gives "one", 5 gives "five" and 7
        // gives "seven". The null end takes no description.
        ArrayValue result = (ArrayValue) evaluate(parameter(ValueType.numberRangeArray), current,
                Arrays.asList("one", "five", "seven"));
        assertEquals(2, result.getLength());
        RangeValue first = (RangeValue) result.get(0);
        RangeValue second = (RangeValue) result.get(1);
        assertEquals("one", text(first.getStartValue()));
        assertEquals("five", text(first.getEndValue()));
        // The include flags carry over from the source range.
        assertTrue(first.getIncludeStart() && !first.getIncludeEnd());
        assertEquals("seven", text(second.getStartValue()));
        // The missing end bound stays null instead of using up a description.
        assertNull(second.getEndValue());
    }

    @Test
    void singleAndRangeParametersAndEmptyDescriptions() throws Exception {
        // A single value takes only the first description, "first", and "second" is unused.
        assertEquals("first", text(evaluate(parameter(ValueType.number), n(3), Arrays.asList("first", "second"))));
        RangeValue range = (RangeValue) evaluate(parameter(ValueType.numberRange),
                RangeValue.fromStartAndEndValues(n(2), n(4), true, true), Arrays.asList("low", "high"));
        assertEquals("low", text(range.getStartValue()));
        assertEquals("high", text(range.getEndValue()));
        // no descriptions: the empty default of the parameter's shape
        assertEquals("", text(evaluate(parameter(ValueType.numberRange),
                RangeValue.fromStartAndEndValues(n(2), n(4), true, true), Arrays.asList())));
    }

    @Test
    void fieldThatIsNoParameterIsRejected() {
        OperandField plain = proxy(OperandField.class, null, (name, a) -> null);
        // An OperandField that is not an RFCParameterFieldDefinition makes evaluation throw
        // FormulaFunctionArgumentException.
        assertThrows(FormulaFunctionArgumentException.class, () -> evaluate(plain, n(1), Arrays.asList("x")));
    }
}
