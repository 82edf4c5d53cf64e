/*
 * Bare record of one listed app's text fields and URLs, with public fields and no behavior.
 */
package com.velneza.europefootball.info;

class AppItem {
	public String title;
	public String appType;
	public String url;
	public String imageUrl;
	public String description;
}
