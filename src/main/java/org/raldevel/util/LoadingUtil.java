/*
 * Declares an empty utility class with no fields or methods.
 */
package org.raldevel.util;

public class LoadingUtil {
}
