/*
 * Declares a public class that has no members of its own.
 */
package de.brirarex.jskatforandroid.gui;

public class LimitedTextField {
}
