/*
 * Mutable holder for one news entry's title, date, description and image URL, plus a read flag;
 * each field has its own getter and setter, with no checks on the values.
 */
package com.velneza.europefootball.ModalClass;

/**
 * Plain holder for one news entry.
 */
public class NewsItem { 
    private String title, date,description,imageUrl;
    
    /**
     * Starts false, so a new entry counts as unread until setNewsread(true) is called.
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
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
