/*
 * Serializable record for one server, filled by JsonTask from the list reply or by LocalServerList
 * from the local file, with nested site links and category labels.
 */
package jp.xx7.pocketmine.util;

import java.io.Serializable;
import java.util.ArrayList;

public class ServerInfo implements Serializable {

    public int ver;
    public int no;
    public int multiNo;
    public boolean notify;
    public String name;
    public int status;
    /**
     * max and now are set only when status is 3 or higher.
     */
    public int max;
    public int now;
    public String ip;
    public String port;
    public String description;
    public String icon;
    public String owner;
    public String topImg;

    public ArrayList<Site> sites = new ArrayList<>();
    public ArrayList<Category> categories = new ArrayList<>();

    public static class Site implements Serializable {
        public String title;
        public String url;
        public int icon;
        /**
         * -1 marks a site whose data gave no color.
         */
        public int iconColor = -1;
        public String scheme;
    }

    public static class Category implements Serializable {
        public int color;
        public int mark;
        public String text;
    }
}
