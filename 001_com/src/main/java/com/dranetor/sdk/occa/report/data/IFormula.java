package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

/**
 *This is the definition of the mutable object that represents any object that contains an
 *Crystal Report formula. The properties of this object mirror:
 *   1. The Crystal language structures that are saved in the report/query definitions
 *   2. The RDC properties of 5.0 and higher versions.
 *Tell-tale:
 *This is a top level object for other mutable objects. Using the object model compatibility encoder, saving the
 *properties of this object and children of this object is enough for tell tale of
 *the immutable version so that any portion of the definition that they have not used can
 *be compared and verified back against immutable object.
 *<p>
 *The object model is designed to allow tell-tale the value of the mutable objects
 *as outlined in the compatibility guidelines.
 */
public interface IFormula extends IClone
{

    // methods

    /**
     * Returns the handling of empty fields for record selection formulas.. Record selection
     * formulas can also be set using the Filter, Value, or ValuesFilter classes.
     */
    public FormulaNullTreatment getFormulaNullTreatment();

    /**
     * Sets the handling of empty fields for record selection formulas. Record selection
     * formulas can also be set using the Filter, Value, or ValuesFilter classes.
     * <p>
     * <b>Note :</b>This is used only by Webi Formulas and will be ignored for native Crystal formulas.
     */
    public void setFormulaNullTreatment(FormulaNullTreatment value);

    /**
     * Gets the Syntax to be used to interpret the Text property.
     */
    public FormulaSyntax getSyntax();

    /**
     * Gets the text defining the current formula in the current Syntax.
     */
    public String getText();

    /**
     * Sets the Syntax to be used to interpret the Text property.
     * <p>
     * NOTE : if syntax .Unknown is used then the default is derived from ReportDefinition's Formula syntax property
     */
    public void setSyntax(FormulaSyntax value);

    /**
     * Sets the text defining the current formula in the current Syntax. Since this is a
     * formula value setter. Check the validation of the formula text and update syntax
     * property. All exceptions during the syntax parsing are suppressed.
     */
    public void setText(String value);
}
