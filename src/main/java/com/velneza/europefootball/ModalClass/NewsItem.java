package com.velneza.europefootball.ModalClass;

/**
 * Plain holder for one news entry. Accessor names repeat the field names as they stand, hence
 * getGetTitle and the like.
 */
public class NewsItem { 
    private String getTitle, getDate,getDescription,imageUrl;
    
    /**
     * Starts unread; only setNewsread changes it.
     */
    private boolean isNewsread=false;
	/**
	 * @return the isNewsread
	 */
	public boolean isNewsread() {
		return isNewsread;
	}
	/**
	 * @param isNewsread the isNewsread to set
	 */
	public void setNewsread(boolean isNewsread) {
		this.isNewsread = isNewsread;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getGetDescription() {
		return getDescription;
	}
	public void setGetDescription(String getDescription) {
		this.getDescription = getDescription;
	}
	public String getGetDate() {
		return getDate;
	}
	public void setGetDate(String getDate) {
		this.getDate = getDate;
	}
	public String getGetTitle() {
		return getTitle;
	}
	public void setGetTitle(String getTitle) {
		this.getTitle = getTitle;
	}
}
