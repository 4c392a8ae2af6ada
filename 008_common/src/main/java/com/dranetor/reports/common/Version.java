package com.dranetor.reports.common;

/**
 * Version information: major, minor and build.
 */

public class Version implements Comparable
{
	/**
	 * equals is not overridden, so two Versions that compare as 0 are still unequal under equals
	 * unless they are the same instance.
	 */
	private int major;
	private int minor;
	private int build;

	// Initial and current versions
	public static final Version INITIAL_VERSION = new Version(11,0,0);
	/**
	 * Currently identical to INITIAL_VERSION.
	 */
	public static final Version CURRENT_VERSION = new Version(11,0,0);

	public Version(int major, int minor, int build)
	{
		setVersion(major,minor,build);
	}

	public Version(final int major, final int minor)
	{
		this.setVersion(major, minor, 0);
	}

	/**
		Common initialization routine for the constructors.
	*/
	private final void setVersion(final int major, final int minor, final int build)
	{
		this.major = major;
		this.minor = minor;
		this.build = build;
	}

	/**
	 * Orders versions by major, then minor, then build.
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public final int compareTo(Object other)
	{
		// Any other type throws ClassCastException, and null throws NullPointerException. For
		// example, (11,0,5) sorts before (11,1,0).
		Version that = (Version) other;
	
		if(this.major < that.major)
			return -1;
		else if(this.major > that.major)
			return 1;
		//at this point, the major are equal
		
		//so sort by minor version
		if(this.minor < that.minor)
			return -1;
		else if(this.minor > that.minor)
			return 1;
		//at this point, the minor are equal

		//so sort by build
		if(this.build < that.build)
			return -1;
		else if(this.build > that.build)
			return 1;
		
		//at this point, the majors and the minors and the builds must be the same = return 0
		return 0;		
	}	

	/**
	 * @return Returns the major.
	 */
	public int getMajor()
	{
		return major;
	}
	/**
	 * @return Returns the minor.
	 */
	public int getMinor()
	{
		return minor;
	}
	/**
	 * @return Returns the build.
	 */
	public int getBuild()
	{
		return build;
	}
}
