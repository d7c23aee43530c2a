/*
 * Fixed lower and upper bounds for the white-skin beauty value.
 */
package com.elrotix.mcsandroid.utils;

public class constants
{
    public static final int MIN_WHITE_SKIN_VAL = 0;
    public static final int MAX_WHITE_SKIN_VAL = 50;
}
