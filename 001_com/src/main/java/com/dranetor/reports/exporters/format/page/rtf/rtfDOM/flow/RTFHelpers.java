/*
 * Gathers small RTF helpers used by the flow classes: a mapping from AlignmentType to integer
 * alignment codes, a comparator that orders tab stops by position, and two fixed-instance code
 * types. FieldTypes and ProcessingSteps each hold a closed set of shared instances built around an
 * int code. For each of them, fromCode turns a code back into its instance and toString gives a
 * readable name, while FieldTypes.toFieldCode also gives the RTF field instruction word. Because
 * their constructors are private, only the listed instances exist, so instances can be compared
 * with ==.
 */
package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.flow;

import com.priterio.sdk.enums.AlignmentType;

import java.util.Comparator;

import javax.swing.text.TabStop;

public class RTFHelpers {

    /**
     * The returned numbers equal the ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER and ALIGN_DECIMAL
     * constants of javax.swing.text.TabStop, so 3 is never produced. Any other AlignmentType falls
     * back to 0, and a null alignment makes the switch throw NullPointerException.
     */
    public static int toAlignmentCode(AlignmentType alignment) {
        switch (alignment) {
            case left:
                return 0;

            case right:
                return 1;

            case centred:
                return 2;

            case decimal:
                return 4;

            default:
                return 0;
        }
    }

    /**
     * Orders tab stops by position, ascending. A null stop sorts before a non-null one. When both
     * are null they compare as equal.
     */
    public static final class TabStopComparator implements Comparator<TabStop> {
        @Override
        public int compare(TabStop o1, TabStop o2) {
            if (o1 == null) {
                return o2 == null ? 0 : -1;
            } else if (o2 == null) {
                return 1;
            } else if (o1.getPosition() < o2.getPosition()) {
                return -1;
            } else if (o1.getPosition() > o2.getPosition()) {
                return 1;
            } else {
                // Equal positions compare as 0, and Collections.sort is stable, so stops at the
                // same position keep their input order.
                return 0;
            }
        }
    }

    /**
     * Identifies four field kinds by codes 1 to 4. The name and message constants hold the same
     * text that fromCode and toString use as literals, so a change to one must be made in the
     * other too.
     */
    public static final class FieldTypes {
        public static final int pageNumberCode = 1;
        public static final int pageCountCode = 2;
        public static final int currentDateCode = 3;
        public static final int currentTimeCode = 4;
        public static final String invalidIndexMessage = "Invalid enum index ";
        public static final String unknownName = "unknown";
        public static final String pageNumberName = "PageNumber";
        public static final String pageCountName = "PageCount";
        public static final String currentDateName = "CurrentDate";
        public static final String currentTimeName = "CurrentTime";
        public static final FieldTypes pageNumber = new FieldTypes(1);
        public static final FieldTypes pageCount = new FieldTypes(2);
        public static final FieldTypes currentDate = new FieldTypes(3);
        public static final FieldTypes currentTime = new FieldTypes(4);
        private final int code;

        private FieldTypes(int theCode) {
            this.code = theCode;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Any code outside 1 to 4 throws IndexOutOfBoundsException rather than returning null; for
         * example fromCode(0) fails with the message "Invalid enum index 0".
         */
        public static final FieldTypes fromCode(int theCode) {
            switch (theCode) {
                case 1:
                    return pageNumber;

                case 2:
                    return pageCount;

                case 3:
                    return currentDate;

                case 4:
                    return currentTime;

                default:
                    throw new IndexOutOfBoundsException("Invalid enum index " + theCode);
            }
        }

        @Override
        public final String toString() {
            switch (this.code) {
                case 1:
                    return "PageNumber";

                case 2:
                    return "PageCount";

                case 3:
                    return "CurrentDate";

                case 4:
                    return "CurrentTime";

                default: 
                    return "unknown";
            }
        }

        /**
         * Returns the instruction word for the field, such as PAGE for pageNumber and NUMPAGES for
         * pageCount. A null type throws NullPointerException when getCode is called.
         */
        public static final String toFieldCode(FieldTypes type) {
            switch (type.getCode()) {
                case 1:
                    return "PAGE";

                case 2:
                    return "NUMPAGES";

                case 3:
                    return "DATE";

                case 4:
                    return "TIME";

                default:
                    return null;
            }
        }
    }

    /**
     * Follows the same fixed-instance pattern as FieldTypes but with codes 0 to 4, so fromCode(5)
     * or fromCode(-1) throws IndexOutOfBoundsException.
     */
    public static final class ProcessingSteps {
        public static final int ignoreStepCode = 0;
        public static final int reportHeaderCode = 1;
        public static final int pageHeaderFooterCode = 2;
        public static final int pageBodyCode = 3;
        public static final int reportFooterCode = 4;
        public static final String invalidIndexMessage = "Invalid enum index ";
        public static final String unknownName = "unknown";
        public static final String ignoreStepName = "IGNORE_THIS_STEP";
        public static final String reportHeaderName = "PROCESS_REPORT_HEADER";
        public static final String pageHeaderFooterName = "PROCESS_PAGE_HEADER_FOOTER";
        public static final String pageBodyName = "PROCESS_PAGE_BODY";
        public static final String reportFooterName = "PROCESS_REPORT_FOOTER";
        public static final ProcessingSteps ignoreStep = new ProcessingSteps(0);
        public static final ProcessingSteps reportHeader = new ProcessingSteps(1);
        public static final ProcessingSteps pageHeaderFooter = new ProcessingSteps(2);
        public static final ProcessingSteps pageBody = new ProcessingSteps(3);
        public static final ProcessingSteps reportFooter = new ProcessingSteps(4);
        private final int code;

        private ProcessingSteps(int theCode) {
            this.code = theCode;
        }

        public int getCode() {
            return this.code;
        }

        public static final ProcessingSteps fromCode(int theCode) {
            switch (theCode) {
                case 0:
                    return ignoreStep;

                case 1:
                    return reportHeader;

                case 2:
                    return pageHeaderFooter;

                case 3:
                    return pageBody;

                case 4:
                    return reportFooter;

                default:
                    throw new IndexOutOfBoundsException("Invalid enum index " + theCode);
            }
        }

        @Override
        public final String toString() {
            switch (this.code) {
                case 0:
                    return "IGNORE_THIS_STEP";

                case 1:
                    return "PROCESS_REPORT_HEADER";

                case 2:
                    return "PROCESS_PAGE_HEADER_FOOTER";

                case 3:
                    return "PROCESS_PAGE_BODY";

                case 4:
                    return "PROCESS_REPORT_FOOTER";

                default: return "unknown";
            }
        }
    }
}
