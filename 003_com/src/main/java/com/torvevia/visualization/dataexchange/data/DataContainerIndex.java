package com.torvevia.visualization.dataexchange.data;

/**
 * The position of a value in a data container, by index on up to three dimensions (-1 for a
 * dimension not used).
 */
public class DataContainerIndex
{
	private final int x_;
	private final int y_;
	private final int z_;

	public DataContainerIndex( int x )
	{
		this( x, -1, -1 );
	}

	public DataContainerIndex( int x, int y, int z )
	{
		x_ = x;
		y_ = y;
		z_ = z;
	}

	public int getX()
	{
		return x_;
	}

	public int getY()
	{
		return y_;
	}

	public int getZ()
	{
		return z_;
	}
}
