package com.zalrato.parents.models;

/**
 * Row at each end of the calendar list, shown while earlier or later dates load.
 */
public class DELoadingBlock {
}
