/*
 * An empty class with no fields or methods.
 */
package com.bridenia.sdk.ad.internal;

public class Constrants {
}
