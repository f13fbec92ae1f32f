/*
 * Declares an empty final class that holds no fields or behavior.
 */
package com.selnotec.imageeditor.views;

public final class Placeholder {}
