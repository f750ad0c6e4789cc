/*
 * Declares an empty class with no fields or methods.
 */
package com.velvinix.util;

public class ExceptionUtil {
}
