package com.valvonor.ufl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.progress.Progress;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataSourceManagerFactory;
import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.NewFormulaCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import java.util.Locale;
import org.junit.jupiter.api.Test;

class BarcodeLibraryTest {

    private static String evaluate(FormulaFunction function, String text) throws Exception {
        FormulaValueReference argument = new FormulaValueReference() {
            public FormulaValueType getFormulaValueType() {
                return FormulaValueType.string;
            }

            public FormulaValue getFormulaValue() {
                return StringValue.fromString(text);
            }
        };
        return ((StringValue) function.evaluate(new FormulaValueReference[] {argument})).getString();
    }

    /** The library registers with a new report document, so a formula field can call Code 39 by its identifier. */
    @Test
    void aReportFormulaCallsCode39() throws Exception {
        ReportDocument doc = ReportDocument.create(DataSourceManagerFactory.createDataSourceManager(), Locale.US, new Progress());
        doc.addCommand(NewFormulaCommand.create(doc, "bar", "code39(\"AB-1 a$\")",
                FormulaInfo.Syntax.crystalSyntax, FormulaInfo.NullTreatment.asExceptions));
        FormulaFieldDefinition bar = (FormulaFieldDefinition) doc.getReportDefinition().getFieldManager().getFieldByFormulaForm("{@bar}");
        bar.compile(doc.getNullFormulaContext());
        assertEquals("*AB-1 $*", bar.evaluateString(doc.getNullFormulaContext()));
        assertEquals("**", evaluate(new BarcodeLibrary().getFunction(0), ""));
    }

    @Test
    void code39AsciiShiftsCharactersOutsideTheSet() throws Exception {
        FormulaFunction ascii = new BarcodeLibrary().getFunction(1);
        assertEquals("*A+B/A/O%U%T%V%W%K%F$M*", evaluate(ascii, "Ab!/\u0000\u007f@`[;\r"));
        assertEquals("*X*", evaluate(ascii, "X\u00e9"));
    }
}
