package com.galsalin.zoomx;

/**
 * Base type of the picker adapters' unused "adapter" field.
 */
public class Mybase {
}
