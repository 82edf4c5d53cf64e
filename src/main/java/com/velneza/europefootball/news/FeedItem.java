/*
 * Holds a feed's url, title and accepted languages as public fields.
 */
package com.velneza.europefootball.news;

class FeedItem {

    public String url;
    public String title;
    public String acceptedLangs;
}
