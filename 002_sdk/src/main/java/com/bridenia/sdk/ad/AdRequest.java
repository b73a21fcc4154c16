/*
 * An empty request object: it has no fields, and its constructor does nothing.
 */
package com.bridenia.sdk.ad;

public class AdRequest {
    public AdRequest() {
    }
}
