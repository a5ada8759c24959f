/*
 * The two things a paged list reports about itself: its order and its total item count.
 */
package com.jaltalor.platform.utils.report;

/** What a paged list knows about its pages: their order and how many items all pages hold. */
public interface PageProvider {

    boolean isReverseOrder();

    int getTotalCount();
}
