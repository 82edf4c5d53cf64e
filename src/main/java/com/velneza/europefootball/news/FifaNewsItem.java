/*
 * Plain holder of one article's fields, including its image URL and owning feed id.
 */
package com.velneza.europefootball.news;

import java.net.URL;

class FifaNewsItem {

    public String url;
    public String title;
    public String description;
    public URL imageUrl;
    public long feedId;
    public String date;
    public int imageUrlSet = 0;
    public String tempImageUrl;
}
