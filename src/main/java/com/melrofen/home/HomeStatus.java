/*
 * Lists the states a home can be in, from none to abandoned.
 */
package com.melrofen.home;

public enum HomeStatus { NONE, CANDIDATE, REGISTERED, BED_MISSING_GRACE, BETWEEN_HOMES, ABANDONED }
