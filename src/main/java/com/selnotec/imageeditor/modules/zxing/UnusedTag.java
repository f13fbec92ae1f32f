/*
 * Declares an empty final class, holding no state or behaviour.
 */
package com.selnotec.imageeditor.modules.zxing;

public final class UnusedTag {
}
