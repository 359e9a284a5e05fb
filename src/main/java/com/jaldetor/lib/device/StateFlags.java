/*
 * Holds two public boolean flags, both false until a caller sets them.
 */
package com.jaldetor.lib.device;

public class StateFlags {
    public boolean flagOne = false;
    public boolean flagTwo = false;
}
