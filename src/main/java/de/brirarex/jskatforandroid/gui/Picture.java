/*
 * Declares an empty class with no fields or methods.
 */
package de.brirarex.jskatforandroid.gui;

public class Picture {
}
