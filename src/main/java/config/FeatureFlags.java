/*
 * Holds one global, mutable on/off switch that starts on and that any code may read or change.
 */
package config;

/**
 * 功能开关
 */

public class FeatureFlags {

    public static boolean enabled = true;
}
