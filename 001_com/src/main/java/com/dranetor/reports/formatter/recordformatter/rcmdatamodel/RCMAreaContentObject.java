package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.recordformatter.RFReportSection;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;

/**
 * Provides access to objects from a single section.
 * Contained objects are created when first needed and cached.
 * 
 */
/**
 * Doesn't override equals or hashCode.
 */
class RCMAreaContentObject extends RCMObjectContext {

	/**
	 * Holds the contained objects once created.
	 */
	private IRCMContentObject[] containedObjects = null;

	/**
	 * Used to allow mapping of repeated objects.
	 */
	private RCMAreaContentObject previousSectionObject;

	/**
	 * The section object.
	 * 
	 * @param area The area
	 * @param section The section
	 * @param supervisor The supervisor
	 */
	RCMAreaContentObject(RCMArea area, RFReportSection section, RCMSupervisor supervisor) {
		super(area, section, supervisor);
	}

	/**
	 * @return The count.
	 */
	@Override
	public int getContainedObjectCount() {
		// The count comes from the report section's getHiddenCount. It also sizes the object
		// cache.
		return this.getReportSection().getHiddenCount();
	}

	/**
	 * @param index The object index
	 * @return The object at index.
	 */
	private IRCMContentObject getObject(int index, boolean ordered) {
		// Upper bounds are not checked. An index at or beyond the count throws
		// ArrayIndexOutOfBoundsException.
		assert index >= 0;
		IRCMContentObject object = null;
		try {
			// The cache is sized once, on first use. Ordered and original-order lookups share it.
			if (null == this.containedObjects) {
				this.containedObjects = new IRCMContentObject[getContainedObjectCount()];
			}
			object = this.containedObjects[index];
			// A slot holding an object for a different formatted object (the other ordering) is
			// replaced. A null result or an exception leaves it empty, so the next call loads again.
			if (null == object || (object instanceof RCMFormattedBase && ((RCMFormattedBase)object).getFormattedObject() != this.getReportSection().getFormattedObject(index, ordered))) {
				object = this.loadObject(index, false, ordered);
				this.containedObjects[index] = object;
			}
		}
		catch (CrystalException e) {
			// On CrystalException, null is returned once assertions are off.
			e.printStackTrace();
			assert false;
		}
		return object;
	}

	/**
	 * {@inheritdoc}
	 */
	@Override
	public IRCMContentObject getContainedObject(int index) {
		return this.getObject(index, true);
	}

	/**
	 * {@inheritdoc}
	 * 
	 * @see com.dranetor.reports.recordcontentmodel.IRCMSectionObject#getSectionContainedObjectByOriOrder(int)
	 */
	@Override
	public IRCMContentObject getSectionContainedObjectByOriOrder(int index) {
		return this.getObject(index, false);
	}

	/**
	 * @param index The index of the object.
	 * @param background Whether the object is fetched by its container level index.
	 * @param ordered
	 * @return The object, or null if there is none at the index.
	 * @throws CrystalException
	 */
	private IRCMContentObject loadObject(int index, boolean background, boolean ordered) throws CrystalException {
		IFormattedObject object = null;

		// Container-level (background) objects come from the drawing objects, and everything else
		// from the formatted objects.
		if (background) {
			object = this.getReportSection().getDrawingObject(index);
		}
		else {
			object = this.getReportSection().getFormattedObject(index, ordered);
		}
		if (null == object) {
			return null;
		}

		// before making a determination of the type,
		// check if this object, or repetition of object
		// was already used in the previous section.

		RCMFormattedBase objectContext = null;
		// Reuse is tried only for contained objects, and only when the previous section has
		// already built its cache.
		if (null != this.previousSectionObject && !background && null != this.previousSectionObject.containedObjects) {
			if (index < this.previousSectionObject.containedObjects.length) {
				IRCMContentObject previousObject = this.previousSectionObject.containedObjects[index];
				if (previousObject instanceof RCMFormattedBase) {
					RCMFormattedBase base = (RCMFormattedBase)previousObject;
					// A match needs the same index and the identical formatted object instance.
					if (base.getFormattedObject() == object) {
						// move the previous object over to this section.
						this.containedObjects[index] = this.previousSectionObject.containedObjects[index];
						this.previousSectionObject.containedObjects[index] = null;
						base.setSection(this);
						return base;
					}
				}
			}
		}

		// Reaching here means no reusable wrapper was found, so a new one is built for this
		// section.
		objectContext = ReportObjectFactory.create(object, this, this.getSupervisor());

		assert null != objectContext;
		return objectContext;
	}

	/**
	 * @return Number of contained items at the top level.
	 */
	@Override
	public int getContainerLevelObjectCount() {
		return getReportSection().getObjectCount();
	}

	/**
	 * Get a contained item at container level; the result is not cached.
	 * 
	 * @throws CrystalException
	 */
	@Override
	public IRCMContentObject getContainerLevelObject(int index) throws CrystalException {
		// Container-level objects bypass the cache and the previous-section reuse, so each call
		// builds a new wrapper.
		return this.loadObject(index, true, true);
	}

	/**
	 * We are a section, and we can grow.
	 * {@inheritdoc}
	 */
	@Override
	public boolean canGrow() {
		return true;
	}

	/**
	 * Clears the memory of objects in the previous invocation.
	 */
	void clearPrevious() {
		// Dropping the link stops reuse and lets the previous section's objects be collected.
		this.previousSectionObject = null;
	}

	void setPrevious(RCMAreaContentObject previousSection) {
		this.previousSectionObject = previousSection;
	}
}
