/*
 * Holds a heading and an activity id for one settings row. Both are mutable and both are printed
 * by toString.
 */
package org.raldevel.rowItems;

public class SettingRowItem {

	private String heading;
	private String activityId;
	
	@Override
	public String toString() {
		return "SettingRowItem [heading=" + heading + ", activityId="
				+ activityId + "]";
	}

	/**
	 * Either value may be null, since no check is made.
	 */
	public SettingRowItem(String heading, String activityId){
		this.heading = heading;
		this.activityId= activityId;
	}
	
	public String getHeading() {
		return heading;
	}
	public void setHeading(String heading) {
		this.heading = heading;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	
	
	
}
