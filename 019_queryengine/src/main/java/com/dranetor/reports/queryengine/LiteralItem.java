package com.dranetor.reports.queryengine;

/**
 * Interface for field/parameter/constants type objects.
 *
 */
public interface LiteralItem extends ColumnDefinition {
	/**
	 * The source of the item.
	 */
	public ColumnGroup getDataSource();

	/**
	 * The join information of the item.
	 */
	public com.dranetor.reports.queryengine.metadata.Resettable getJoinInfo();

	/**
	 * The label text of the item.
	 */
	public String getLabelText();

	/**
	 * Indicates if the item is grouped.
	 */
	public boolean isGrouped();

	/**
	 * Ensures that the item is legal.
	 */
	public void validate() throws QueryEngineException;
}
