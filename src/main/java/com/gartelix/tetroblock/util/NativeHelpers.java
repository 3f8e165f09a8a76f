/*
 * Declares a public class with no fields or methods of its own.
 */
package com.gartelix.tetroblock.util;

public class NativeHelpers {
}
