package com.elrotix.mcsandroid.http;

/**
 * Declares no fields or methods.
 */
public class HttpHeaderParser {
}
