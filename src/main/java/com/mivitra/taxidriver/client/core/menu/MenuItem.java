/*
 * Holds one menu entry: an id from the constants below, plus title and icon resource ids that the
 * menu adapter passes to setText and setImageResource.
 */
package com.mivitra.taxidriver.client.core.menu;

public class MenuItem {

    public static final int PROFILE = 0;
    public static final int C_JOB = 1;
    public static final int M_TRIP = 2;
    public static final int RECEIPT = 3;
    public static final int REPORT = 4;
    /**
     * Only the entry with this id shows an unread count in the menu.
     */
    public static final int INBOX = 5;
    public static final int HARDWARE = 6;
    public static final int ABOUT = 7;
    public static final int EXIT = 8;
    public static final int CREDIT = 9;
    private int id;

    private int icon;
    private int title;

    public MenuItem(int id, int title, int icon){
        this.title = title;
        this.id = id;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

}
