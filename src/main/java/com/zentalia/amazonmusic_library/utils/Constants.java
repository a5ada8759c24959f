/*
 * Holds the SQL that creates the search history and cache tables, and a mutable static with the
 * last search's query.
 */
package com.zentalia.amazonmusic_library.utils;

public class Constants {
    // IF NOT EXISTS: DBHelper.onUpgrade runs these again on tables that are already there.
    public static final String Create_Search_History = "CREATE TABLE IF NOT EXISTS tb_search_history ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT UNIQUE, time INTEGER)";
    /**
     * url is UNIQUE, so there is one row per url. A plain INSERT of an existing url fails, while
     * INSERT OR REPLACE replaces the row.
     */
    public static final String Create_Cache = "CREATE TABLE IF NOT EXISTS tb_cache ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, data TEXT, time INTEGER)";

    // The query of the last search ("?keywords=" and the key); "see more" paths of the search
    // rows are opened with it appended.
    public static String KEYWORDS = "";
}
