package data;

/**
 * One splash banner of the start page list (pref key_start_page_list, a JSON array of these):
 * the image shown, what a click does (type 7 opens link in the browser) and the link.
 */
public final class StartPage {
    public String image;
    public int type;
    public String link;
}
