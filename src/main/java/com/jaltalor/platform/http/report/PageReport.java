/*
 * Keeps one timing record per page key in a static map and logs a page's running totals each time
 * one of its views ends. Callers pair begin with end.
 */
package com.jaltalor.platform.http.report;

import android.os.SystemClock;

import com.jaltalor.platform.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Page-view analytics: how often and how long each page (by key) was shown. Recorded here and
 * logged; nothing is sent anywhere.
 */
public class PageReport {

    /**
     * Only ever grows; a key's record lives as long as the process.
     */
    private static final Map<String, PageReport> REPORTS = new HashMap<>();

    private final String key;
    /**
     * -1 means no view is open.
     */
    private long beginAt = -1;
    private int views;
    private long shownMs;

    private PageReport(String key) {
        this.key = key;
    }

    /** The one report of page key. */
    public static synchronized PageReport of(String key) {
        PageReport report = REPORTS.get(key);
        if (report == null) {
            report = new PageReport(key);
            REPORTS.put(key, report);
        }
        return report;
    }

    public synchronized void begin() {
        // elapsedRealtime keeps counting through sleep. A second begin with no end between them
        // counts both views but times only from the second.
        beginAt = SystemClock.elapsedRealtime();
        views++;
    }

    /** Ends the view begun last; without one it records nothing. */
    public synchronized void end() {
        if (beginAt < 0) {
            return;
        }
        // A begin at 1000 ms and an end at 4000 ms add 3000 to shownMs.
        shownMs += SystemClock.elapsedRealtime() - beginAt;
        beginAt = -1;
        Logger.d("PageReport", "page", key, "views", views, "shown ms", shownMs);
    }
}
