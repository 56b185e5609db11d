/*
 * Kind of hiding spot: a bed, or a top-half slab.
 */
package com.melrofen.event;

public enum HideMode {
   BED, TOP_SLAB
}
