package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.reportdefinition.ReportAlert;

/**
 * Context of a view: a group path and the most recently set alert.
 */
public class ViewContext {
    
	/**
	 * Shared instance, so an alert set on EMPTY is seen by every holder of EMPTY.
	 */
	public static final ViewContext EMPTY = new ViewContext(GroupPath.EMPTY);
	
	private final GroupPath groupPath;
	private ReportAlert alert;

	public ViewContext(GroupPath paPath) {
		super();
		// A null path is stored as GroupPath.EMPTY, so groupPath is never null and equals,
		// hashCode and toString need no null checks.
		groupPath = (paPath == null) ? GroupPath.EMPTY : paPath;
		alert = null;
	}

	/**
	 * Equality and hash use only the group path. Two contexts with different alerts are therefore
	 * equal.
	 */
	@Override
	public boolean equals( Object obj ) {
		
		if ( obj == this ) return true;

		if ( ( obj == null ) || ( getClass( ) != obj.getClass( ) ) ) {
			return false;
		}

		ViewContext vc = (ViewContext)obj;
		return ( groupPath.equals( vc.groupPath ) );
	}

	@Override
	public int hashCode( ) {
		return groupPath.hashCode( );
	}

	@Override
	public String toString( ) {
		StringBuilder sb = new StringBuilder( "ViewContext (" );
		sb.append( groupPath.toString( ) );
		sb.append( ")");
		return sb.toString( );
	}
	
	/**
	 * @return GroupPath
	 */
	public GroupPath getGroupPath() {
		return groupPath;
	}
	
	/**
	 * Returns the most recent {@link ReportAlert} for the specified {@link ViewContext}, or null if none exists.
	 */
	public ReportAlert getAlert() {		
		return alert;
	}
	
	/**
	 * Sets the most recent {@link ReportAlert} for the specified {@link ViewContext}
	 */
	public void setAlert(ReportAlert alert) {		
		this.alert = alert;
	}
	
	public boolean hasGroups() {
		return (groupPath.getLength() > 0);
		
	}
	
}
