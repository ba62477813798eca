/*
 * Declares an empty final class that has no fields or methods.
 */
package com.privania.android;

public final class Constants {
}
