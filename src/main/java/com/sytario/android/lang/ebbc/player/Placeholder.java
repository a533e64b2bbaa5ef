/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sytario.android.lang.ebbc.player;

class Placeholder {
}
