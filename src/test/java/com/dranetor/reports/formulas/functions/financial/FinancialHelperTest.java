package com.dranetor.reports.formulas.functions.financial;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.dranetor.reports.common.value.DateValue;
import org.junit.jupiter.api.Test;

class FinancialHelperTest
{
    private static final DateValue END_OF_FEB = DateValue.fromYMD(2019, 2, 28);
    private static final DateValue END_OF_MARCH = DateValue.fromYMD(2019, 3, 31);

    private static double[] days(int basisCode)
    {
        return FinancialHelper.financialSubtractDates(END_OF_FEB, END_OF_MARCH, DayCountBasis.forCode(basisCode));
    }

    @Test
    void eachBasisCodeCountsDaysItsOwnWay()
    {
        // US 30/360: a month-end start becomes the 30th, so the 31st end becomes the 30th too.
        assertArrayEquals(new double[] {30, 360}, days(0));
        assertArrayEquals(new double[] {31, 365}, days(1));
        assertArrayEquals(new double[] {31, 360}, days(2));
        assertArrayEquals(new double[] {31, 365}, days(3));
        // European 30/360 leaves the 28th alone and only moves the 31st.
        assertArrayEquals(new double[] {32, 360}, days(4));
    }
}
