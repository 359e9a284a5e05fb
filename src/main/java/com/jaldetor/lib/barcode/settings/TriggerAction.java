/*
 * Pairs each trigger action with a string copied from a char array when the constant is built,
 * which getText returns.
 */
package com.jaldetor.lib.barcode.settings;

public enum TriggerAction {
    Menu(new char[] {}),
    TriggerActivate(new char[] {}),
    TriggerDeactivate(new char[] {});

    private final String text;

    TriggerAction(char[] text) {
        this.text = new String(text);
    }

    public String getText() {
        return this.text;
    }
}
