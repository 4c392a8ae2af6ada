package com.torvevia.visualization.dataexchange;

/**
 * One entry of a chart legend: its label and the id of the legend group it belongs to (-1 when it
 * belongs to none).
 */
public class LegendItem {

	private final String label_;

	private final int legendGroupId_;

	public LegendItem(String label, int legendGroupId)
	{
		label_ = label;
		legendGroupId_ = legendGroupId;
	}

	public String getLabel()
	{
		return label_;
	}

	public int getLegendGroupId()
	{
		return legendGroupId_;
	}
}
