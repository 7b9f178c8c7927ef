package com.zalrato.parents.models;

/**
 * Row of the report card list shown while the report card is loading.
 */
public class DELoading {
}
