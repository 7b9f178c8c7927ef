package com.zalrato.parents.models;

/**
 * Row of the calendar list telling that a search found no event.
 */
public class DENoSearchResult {
}
