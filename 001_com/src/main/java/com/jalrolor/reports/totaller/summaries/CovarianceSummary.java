/*
 * Computes the population covariance of two paired numeric inputs from a count and three running
 * sums. A pair counts only when both values are non-null, and merge adds another summary's count
 * and sums, which combine exactly. getValue returns null when nothing has been counted. compareTo
 * orders summaries by the computed covariance, with empty summaries lowest.
 */
package com.jalrolor.reports.totaller.summaries;

import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.totaller.TotallerException;

class CovarianceSummary
extends Summary {
    private int count = 0;
    private double sumX = 0.0;
    private double sumY = 0.0;
    private double sumXY = 0.0;

    public CovarianceSummary(SummaryInfo summaryInfo) {
        super(summaryInfo);
    }

    @Override
    public Summary accumulate(SummaryInfo summaryInfo, CrystalValue crystalValue, CrystalValue crystalValue2) throws TotallerException {
        // Skipping any pair that contains a null keeps the x and y counts equal.
        if (crystalValue != null && crystalValue2 != null) {
            double d = ((NumericValue)crystalValue).getScaledDouble();
            double d2 = ((NumericValue)crystalValue2).getScaledDouble();
            ++this.count;
            this.sumX += d;
            this.sumY += d2;
            this.sumXY += d * d2;
        }
        return this;
    }

    @Override
    public Summary merge(Summary summary) throws TotallerException {
        if (summary instanceof NullSummary || summary instanceof NumericZeroSummary) {
            return this;
        }
        CovarianceSummary covarianceSummary = (CovarianceSummary)summary;
        this.count += covarianceSummary.count;
        this.sumX += covarianceSummary.sumX;
        this.sumY += covarianceSummary.sumY;
        this.sumXY += covarianceSummary.sumXY;
        return this;
    }

    @Override
    public CrystalValue getValue() {
        CrystalValue crystalValue = null;
        if (this.count != 0) {
            double d = this.computeCovariance();
            // A field whose value type code is 7 gets a CurrencyValue; any other type gets a
            // NumberValue.
            if (this.info.getFieldBase().getValueType().getCode() == 7) {
                crystalValue = CurrencyValue.fromScaledDouble(d);
            } else {
                crystalValue = NumberValue.fromScaledDouble(d);
            }
        }
        return crystalValue;
    }

    @Override
    public Summary reset() {
        this.count = 0;
        this.sumX = 0.0;
        this.sumY = 0.0;
        this.sumXY = 0.0;
        return this;
    }

    @Override
    public int compareTo(Object object) {
        CovarianceSummary covarianceSummary = (CovarianceSummary)object;
        if (this.count == 0) {
            return covarianceSummary.count == 0 ? 0 : -1;
        }
        if (covarianceSummary.count == 0) {
            return 1;
        }
        double d = this.computeCovariance();
        double d2 = covarianceSummary.computeCovariance();
        return d == d2 ? 0 : (d > d2 ? 1 : -1);
    }

    private double computeCovariance() {
        double d;
        if (this.count == 0) {
            d = 0.0;
        } else {
            // sumXY minus sumX*sumY/n is n times the covariance, so it is divided by n and then by
            // 100. For pairs (1,2), (2,4), (3,6): (28 - 24) / 3 = 1.333, then divided by 100 gives
            // 0.01333.
            d = (this.sumXY - this.sumX * this.sumY / (double)this.count) / (double)this.count / 100.0;
        }
        return d;
    }
}
