package com.zalrato.parents.models;

/**
 * Row that closes a student's block in the report card list.
 */
public class DEReportCardClose {
}
