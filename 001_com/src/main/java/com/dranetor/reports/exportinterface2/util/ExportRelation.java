package com.dranetor.reports.exportinterface2.util;

import com.dranetor.reports.exportinterface2.IExportPropertyEntity;
import com.dranetor.reports.exportinterface2.IExportPropertyRelation;

/**
 * An {@link IExportPropertyRelation} implementation.
 */
class ExportRelation extends ExportPropertyEntityBase implements IExportPropertyRelation {
	private final RelationType relationType;
	private int index;

	/**
	 * Creates a new Relation with this {@link RelationType}, and no parent.
	 */
	ExportRelation(RelationType relation) {
		this(relation, null);
	}

	/**
	 * Creates a new Relation with the provided values.
	 */
	ExportRelation(RelationType relation, IExportPropertyEntity parent) {
		super(IExportPropertyEntity.EntityType.RELATION, parent);
		this.relationType = relation;
		// The relation value stays 0 until setIndex is called.
		this.index = 0;
	}

	/**
	 * Tests if this {@link IExportPropertyEntity}'s {@link RelationType} and superclass
	 */
	@Override
	public boolean equals(Object object) {
		// Adds the relation type to the superclass check. The index is not compared, so relations
		// that differ only in index are equal, and addEntity rejects the second one.
		if (!super.equals(object)){
			return false;
		}
		if (getClass() != object.getClass()){
			return false;
		}
		return this.relationType.equals(((ExportRelation) object).relationType);
	}

	/**
	 * {@link #hashCode()}'s the superclass and {@link RelationType}
	 */
	@Override
	public int hashCode() {
		// The index is left out here as well, which keeps hashCode consistent with equals.
		return 37 * super.hashCode() + this.relationType.hashCode();
	}

	/**
	 * {@link IExportPropertyRelation#getRelationType()}
	 */
	public RelationType getRelationType() {
		return this.relationType;
	}

	/**
	 * {@link IExportPropertyRelation#getRelationValue()}
	 */
	public int getRelationValue() {
		return this.index;
	}

	/**
	 * {@link IExportPropertyRelation#getCardinality()}: the number of entities this relation holds.
	 */
	public int getCardinality() {
		return getChildren().size();
	}

	/**
	 * Sets the index for this relation
	 */
	void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * Prints out the string representation of this relation
	 */
	@Override
	public String toString(){
		return super.toString() + "[" + this.relationType.toString() + "]";
	}
}
