package com.dranetor.reports.formatter.model;

import com.dranetor.reports.common.formatting.OutputTypeEnum;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanProperties;
import com.jalrolor.reports.reportdefinition.BooleanFieldProperties;

/**
 * This class implements the Record Content Model's
 * <em>IRCMBooleanProperties</em> interface.
 */
class BooleanContent extends PooledObject implements IRCMBooleanProperties {

	/**
	 * The boolean format object that we're bound to.
	 */
	private BooleanFieldProperties booleanFormat = null;
	
	/**
	 * Save our pool so we can recycle back to it
	 */
	private final BooleanContentPool pool;
	
	/**
	 * Empty constructor for the pool to construct instances
	 * that have no binding to the report definition.
     * <p>
     * BooleanContent instances will be configured via the <em>bind</em>
     * functions.
	 */
	private BooleanContent() {
		super();
		// The pool is captured once and survives every clear(), so recycling always returns to the
		// same pool.
		pool = ObjectFactory.getInstance().getBooleanContentPool();
	}
    
	/**
	* Binds this content to the given boolean format properties.
	* @param booleanFormat the format to be bound
	* @return this the boolean output instance
	*/
	BooleanContent bindBooleanFormat(BooleanFieldProperties booleanFormat) {
		// booleanOutputType dereferences this, so binding must happen after every acquire.
		this.booleanFormat = booleanFormat;
		return this;
	}
    
	/* (non-Javadoc)
	 *  @see com.dranetor.reports.recordcontentmodel.IRCMBooleanProperties#booleanOutputType()
	 */
	public OutputTypeEnum booleanOutputType() {
		return booleanFormat.getOutputType();
	}
    
	/**
	 * Release the receiver to the pool.
	 * @see com.dranetor.reports.formatter.model.PooledObject#clear()
	 */
	protected void clear() {
		booleanFormat = null;
		// The reference is nulled before the release, so an idle pooled instance holds no report
		// format.
		pool.recycle(this);
	}
    
	/**
	 * A pool for BooleanContent instances.
	 */
	static class BooleanContentPool extends ObjectPool {
		
		/**
		 * Acquires a BooleanContent from the pool.
		 * 
	     * @return the acquired BooleanContent.
	     */
		BooleanContent acquireBooleanContent() {
			// The returned instance is unbound until bindBooleanFormat is called.
			return (BooleanContent)super.acquire();
		}
		
	    /**
	     * Returns a BooleanContent to the pool.
	     */
		void recycle(BooleanContent bool) {
			super.release(bool);
		}
		
		/**
	     * Creates a new BooleanContent.
	     * @return Object the newly constructed object.
	    */
		protected PooledObject create() {
			return new BooleanContent();
		}		
	}
}
