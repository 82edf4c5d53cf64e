/*
 * Mutable pair of a team name and a group name, each with a getter and setter and no validation;
 * both stay null until set.
 */
package com.velneza.europefootball.ModalClass;

public class TeamsNameItem {
	private String strTeamName;
    private String strGroupName;
    
	public String getStrTeamName() {
		return strTeamName;
	}
	public void setStrTeamName(String strTeamName) {
		this.strTeamName = strTeamName;
	}
	public String getStrGroupName() {
		return strGroupName;
	}
	public void setStrGroupName(String strGroupName) {
		this.strGroupName = strGroupName;
	}
}
