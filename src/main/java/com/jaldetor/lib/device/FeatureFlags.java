/*
 * Holds four public boolean flags, each false until a caller sets it.
 */
package com.jaldetor.lib.device;

public class FeatureFlags {
    public boolean firstFlag = false;
    public boolean secondFlag = false;
    public boolean thirdFlag = false;
    public boolean fourthFlag = false;
}
