/*
 * Declares an empty final class with no members and no behavior.
 */
package com.selnotec.imageeditor.activity;

public final class EmptyHolderA {
}
