package com.galsalin.zoomx;

/**
 * Type of FrgCarpoolFragment's unused "finalindexer" field.
 */
public class FinalIndexer {
}
