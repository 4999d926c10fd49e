/*
 * Declares two public float constants, 3.8 and 1.5, for shared use.
 */
package ru.ixralor.centro.utils;

public class ConstUtils {
    public static final float INCREASE_COEFFICIENT_IMAGE_ANDROID_2 = 3.8f;
    public static final float INCREASE_COEFFICIENT_IMAGE_ANDROID_3 = 1.5f;
}
