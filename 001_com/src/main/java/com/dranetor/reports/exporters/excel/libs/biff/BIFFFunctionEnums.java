package com.dranetor.reports.exporters.excel.libs.biff;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.value.ValueType;

/**
 * This class implements a number of enum types commonly used in BIFF Formula records.
 *
 */
public final class BIFFFunctionEnums
{

  //#region BIFFFunctionType
  /**
   * The BIFF token codes for function calls.
   */
  public static enum BIFFFunctionType {

    /**
     * The three forms of each token differ only in the 0x20/0x40 bits. The fixed call is 0x21,
     * 0x41, 0x61 and the variable call is 0x22, 0x42, 0x62.
     */
    FuncR((byte)0x21),
    FuncV((byte)0x41),
    FuncA((byte)0x61),
    FuncVarR((byte)0x22),
    FuncVarV((byte)0x42),
    FuncVarA((byte)0x62);

    public static BIFFFunctionType[] copyOfValues() {
      return BIFFFunctionType.values().clone();
    }

    private final byte code;

    BIFFFunctionType(byte code) {
      this.code = code;
    }

    public byte getCode() {
      return code;
    }
  }//#endregion

  //#region BIFFOperand
  /**
   * The BIFF Formula operand code.
   *
   */
  public enum BIFFOperand {

    /**
     * This follows the same pattern as BIFFFunctionType: the R, V and A forms of an operand step
     * by 0x20, e.g. RefR 0x24, RefV 0x44, RefA 0x64.
     */
    RefR((byte)0x24),
    RefV((byte)0x44),
    RefA((byte)0x64),
    AreaR((byte)0x25),
    AreaV((byte)0x45),
    AreaA((byte)0x65);

    public static BIFFOperand[] copyOfValues() {
      return BIFFOperand.values().clone();
    }

    private final byte code;

    BIFFOperand(byte code) {
      this.code = code;
    }

    public byte getCode() {
      return code;
    }

  }//#endregion

  //#region BIFFUnaryOperators
  /**
   * The BIFF Formula operator code.
   *
   */
  public enum BIFFUnaryOperators {

    PLUS((byte)0x12, "PLUS"),
    MINUS((byte)0x13, "MINUS");

    public static BIFFUnaryOperators[] copyOfValues() {
      return BIFFUnaryOperators.values().clone();
    }

    private final byte code;

    private final String label;

    BIFFUnaryOperators(byte code, String label) {
      this.code = code;
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }

    public byte getCode() {
      return code;
    }
  }//#endregion

  //#region BIFFConstantOperands
  /**
   * The BIFF Formula inline Constant Operand Code (for example, 1,90,180,2.0).
   *
   */
  public enum BIFFConstantOperands {

    STRING((byte)0x17, "STRING"),
    BOOL((byte)0x1D, "BOOL"),
    INT((byte)0x1E, "INT"),
    NUMBER((byte)0x1F, "NUMBER");

    public static BIFFConstantOperands[] copyOfValues() {
      return BIFFConstantOperands.values().clone();
    }

    private final byte code;

    private final String label;

    BIFFConstantOperands(byte code, String label) {
      this.code = code;
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }

    public byte getCode() {
      return code;
    }
  }//#endregion

  //#region BIFFFixedArgFunction
  /**
   * The BIFF Formula Function with a Fixed number of arguments.
   */
  public enum BIFFFixedArgFunction {

    /**
     * ROUND is the only fixed-argument function defined, and it always takes 2 arguments.
     */
    ROUND((short)0x001B, (short)2, "ROUND");

    public static BIFFFixedArgFunction[] copyOfValues() {
      return BIFFFixedArgFunction.values().clone();
    }

    private final short code;
    private final short argCount;
    private final String label;

    BIFFFixedArgFunction(short code, short argCount, String label) {
      this.code = code;
      this.label = label;
      this.argCount = argCount;
    }

    public int getArgCount() {
      return argCount;
    }

    @Override
    public String toString() {
      return label;
    }

    public short getCode() {
      return code;
    }
  }//#endregion


  //#region BIFFVariableArgFunction
  /**
   * The BIFF Formula Function with a Variable number of arguments.
   */
  public enum BIFFVariableArgFunction {

    AVERAGE((short)0x0005, "AVERAGE"),
    COUNTA((short)0x00A9, "COUNTA"),
    MAX((short)0x0007, "MAX"),
    MEDIAN((short)0x00E3, "MEDIAN"),
    MIN((short)0x0006, "MIN"),
    STDEV((short)0x000C, "STDEV"),
    SUM((short)0x0004, "SUM");

    public static BIFFVariableArgFunction[] copyOfValues() {
      return BIFFVariableArgFunction.values().clone();
    }

    private final short code;
    private final String label;
    /**
     * This is the upper argument bound for every function here, and getMaxArgs always returns it.
     */
    public static final int MAX_ARGS = 31;

    BIFFVariableArgFunction(short code, String label) {
      this.code = code;
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }

    public short getCode() {
      return code;
    }

    /**
     * STDEV requires at least two arguments, and every other function requires one.
     */
    public int getMinArgs() {
      switch (this) {
        case STDEV:
          return 2;
        default:
          return 1;
      }
    }

    /**
     * The switch has only a default branch, so every function gives 1.
     */
    public int getDefaultArgs() {
      switch (this) {
        default:
          return 1;
      }
    }

    public int getMaxArgs() {
      switch (this) {
        default:
          return MAX_ARGS;
      }
    }

    /**
     * Get the Function definition for a Summary Operation, for the
     * matching data type.
     *
     * @param    operation the summary operation.
     * @param    type the value type being summarized.
     * @return   BIFF Function Definition, or null if there is none
     */
    public static final BIFFVariableArgFunction fromSummaryOperation
    (final SummaryOperation operation, final ValueType type) {
      // Only the listed operation codes map to a function. Codes 0, 1, 3, 4, 5 and 13 map only
      // when the type is numeric, and code 6 maps for any type without consulting type. Every
      // other code, or a non-numeric type for the numeric codes, yields null, which callers must
      // handle.
      switch (operation.getCode()) {
        case 0:
          return type.isNumeric()? SUM : null;
        case 1:
          return type.isNumeric()? AVERAGE : null;
        case 3:
          return type.isNumeric()? STDEV : null;
        case 4:
          return type.isNumeric()? MAX : null;
        case 5:
          return type.isNumeric()? MIN : null;
        case 13:
          return type.isNumeric()? MEDIAN : null;
        case 6:
          return COUNTA;
        default:
          return null;
      }
    }
  }//#endregion

}
