/*
 * Declares an empty public class with no fields or methods.
 */
package com.evlenor.ecloud.im.share;

public class RefreshMoment {
}
