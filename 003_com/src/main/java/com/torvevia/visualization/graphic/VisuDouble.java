/*
 * Wraps a single double as a visualization value with text and JSON forms. checkValidity tests the
 * value against a min, max and step, rounding to thousandths so that floating-point noise does not
 * fail a value that lies on a step.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import org.json.JSONException;
import org.json.JSONObject;

public class VisuDouble extends VisuObject {

    private static VisuObjectType type = VisuObjectType.DOUBLE;
    private static final ILogger LOGGER = LoggerManager.getLogger(VisuDouble.class);

    // Instance attributes
    private double value_;


    public VisuDouble(final double d) {
      value_ = d;
    }
    public VisuDouble(final Double d) {
      value_ = d.doubleValue();
    }

    /**
     * An unparsable string does not throw: setXmlValue logs it and stores 0, while a null string
     * raises VIZ_00052.
     */
    public VisuDouble(final String s) {
      setXmlValue(s);
    }


    public String toString() {
      return String.valueOf(value_);
    }

    public double doubleValue() {
      return value_;
    }

    /**
     * Casts, so the fraction is dropped toward zero: 2.9 gives 2 and -2.9 gives -2.
     */
    public int intValue() {
      return (int) value_;
    }

    public VisuObjectType getType() {
        return type;
    }

    protected void setXmlValue(final String xmlValue) {

      if (xmlValue == null) {
        throw new VisualizationRuntimeException("VIZ_00052_ERR_XMLVALUE_IS_NULL");
      }
      else {
        try {
          value_ = Double.parseDouble(xmlValue);
        }
        catch (final NumberFormatException e) {
          LOGGER.error(new StringBuffer().append("VisuDouble Invalid string : ").append(xmlValue).toString());
          value_ = 0;
        }
      }
    }

    protected String getXmlValue() {
      return String.valueOf(value_);
    }

    protected Object clone() {
        return super.clone();
    }

  /**
   * Specifies in paramettre min max step.
   * min
   * max
   * step
   */
  protected boolean checkValidity(Object param) {

    // Returns true or throws, and a null param skips every check. param must be a VisuDouble array
    // of at least three entries: min, max and step.
    if (param != null) {
      VisuDouble[] vds =(VisuDouble[])param;
      double min = vds[0].doubleValue();
      double max = vds[1].doubleValue();
      double step = vds[2].doubleValue();
      double tmp = value_ - min;
      tmp = getArrondi(tmp);

      // Example with min 0 and step 0.1: value 0.3 gives 0.3 / 0.1 = 2.9999999999999996, which
      // rounds to 3.0 and equals its integer part, so it passes. Value 0.35 gives 3.5 against 3
      // and fails with VIZ_00121.
      double div = getArrondi(tmp/step);
      double dent = (int)div;

      // The range is tested first, so an out-of-range value reports VIZ_00120 even if it is also
      // off-step; a value equal to min gives tmp 0 and skips the step test.
      if (value_ < min || value_ > max) {
        throw new VisualizationRuntimeException("VIZ_00120_ERR_VALUE___0___FOR_VISU",
                                                new Object[] {new Double(value_), new Double(min), new Double(max)});
      }
      else if (tmp != 0 && Double.compare(div, dent) != 0) {
        throw new VisualizationRuntimeException("VIZ_00121_ERR_VALUE___0___IS_NOT_I",
                                                new Object[] {new Double(value_), new Double(step), new Double(min)});
      }
    }
    return true;
  }

  /**
   * Arrondi a la millieme.
   */
  private double getArrondi(double value){
    // Math.round returns a long, and dividing by the double eps gives the result to three
    // decimals: 1.23456 becomes 1235 / 1000 = 1.235.
    double eps = 1000;
    double result = 0.0;
    result = Math.round(value * eps)/eps;
    return result;
  }

    public boolean equals(final Object obj) {
       boolean result = false;
       if (obj instanceof VisuDouble) {
          final VisuDouble vd = (VisuDouble) obj;
          if (vd.value_ == this.value_) {
            result = true;
          }
       }
       return result;
    }

    public int hashCode() {
      return super.hashCode();
    }

  protected JSONObject getJSONObject() {
    try {
      final JSONObject jsonObj = new JSONObject();
      jsonObj.put("type", new Integer(type.value()));
      jsonObj.put("value", new Double(value_));
      return jsonObj;
    } 
    catch (JSONException jex) {
      throw new VisualizationInternalException(jex);
    }
  }

  VisuDouble(final JSONObject jobj) {
    try {
      value_ = jobj.getDouble("value");
    } 
    catch (JSONException jex) {
      throw new VisualizationInternalException(jex);
    }
  }  
}
