package com.gartelix.tetroblock;

/**
 * Declares no fields or methods, so nothing here affects behavior.
 */
public class NoUse {
}
