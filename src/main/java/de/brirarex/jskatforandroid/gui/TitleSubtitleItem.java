/*
 * Holds the title, subtitle and background color shown by one row of TitleSubtitleListAdapter.
 */
package de.brirarex.jskatforandroid.gui;

public class TitleSubtitleItem {
    public String title;
    public String subtitle;
    public int bgColor;

    public TitleSubtitleItem(String title, String subtitle, int bgColor){
        this.title = title;
        this.subtitle = subtitle;
        this.bgColor = bgColor;
    }
}
