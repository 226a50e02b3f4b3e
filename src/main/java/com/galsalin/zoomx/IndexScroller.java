package com.galsalin.zoomx;

/**
 * Type of FrgCarpoolFragment's unused "mScroller" field.
 */
public class IndexScroller {
}
