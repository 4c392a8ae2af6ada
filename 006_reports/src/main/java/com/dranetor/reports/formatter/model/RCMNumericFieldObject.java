/*
 * Exposes a numeric field's format settings, such as decimal places, rounding, separators and
 * currency symbol placement, by reading each one directly from the bound NumericFieldProperties.
 * Instances come from a per-thread pool, are bound with init and cleared by release.
 */
package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.formatting.CurrencyPositionType;
import com.dranetor.reports.common.formatting.CurrencySymbolType;
import com.dranetor.reports.common.enums.NegativeType;
import com.dranetor.reports.common.enums.RoundingType;
import com.dranetor.reports.recordcontentmodel.IRCMNumericProperties;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;

public class RCMNumericFieldObject extends PooledObject implements IRCMNumericProperties {
	
    /**
     * Set by init and cleared by release; every getter dereferences it, so the object must be used
     * only between those two calls.
     */
    private NumericFieldProperties numericFormat = null;
    private final Pool pool = ObjectFactory.getInstance().getNumericPropertiesPool();
    
    private RCMNumericFieldObject() {
    }
    
    RCMNumericFieldObject init(NumericFieldProperties properties) {
        // Stores a reference to the properties object, and each getter reads from it at call time.
        this.numericFormat = properties;
        return this;
    }
    

	public boolean suppressIfZero() {
		return this.numericFormat.isSuppressZero();
	}
	
	
	public NegativeType negativeType() {
		return this.numericFormat.getNegativeType();
	}
	
	
	public boolean useThousandsSeparator() {
		return this.numericFormat.isUseThousandSeparator();
	}
	
	
	public boolean useLeadingZero() {
		return this.numericFormat.isUseLeadingZero();
	}
	
	
	public int nDecimalPlaces() {
		// Returned exactly as the properties report it, with no range check here.
		return this.numericFormat.getDecimalPlaces();
	}
	
	
	public RoundingType roundingType() {
		return this.numericFormat.getRoundingType();
	}
	
	
	public CurrencySymbolType currencySymbolType() {
		return this.numericFormat.getCurrencySymbolType();
	}
	
	
	public boolean useOneCurrencySymbolPerPage() {
		return this.numericFormat.getUseOneCurrencySymbolPerPage();
	}
	
	
	public CurrencyPositionType currencySymbolPosition() {
		return this.numericFormat.getCurrencyPositionType();
	}
	
	
	public String thousandsSymbol() {
		return this.numericFormat.getThousandSymbol();
	}
	
	
	public String decimalSymbol() {
		return this.numericFormat.getDecimalSymbol();
	}
	
	
	public String currencySymbol() {
		return this.numericFormat.getCurrencySymbol();
	}
	
	
	public boolean allowFieldClipping() {
		return this.numericFormat.getAllowFieldClipping();
	}
	
	
	public boolean useAccountingFormat() {
		return this.numericFormat.getUseAccountingFormat();
	}
	
	
	public boolean reverseSign() {
		return this.numericFormat.getUseReverseSign();
	}
	
	protected void release() {
        // Drops the properties reference before returning to the pool, so a pooled instance does
        // not keep a report's settings reachable.
        this.numericFormat = null;
        pool.release(this);
	}

    static class Pool extends ObjectPool {
        void release(RCMNumericFieldObject nf) {
            super.release(nf);
        }
        RCMNumericFieldObject get() {
            return (RCMNumericFieldObject) super.acquire();
        }
        protected PooledObject create() {
            return new RCMNumericFieldObject();
        }
    }
}
