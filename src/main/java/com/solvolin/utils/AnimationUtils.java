/*
 * Declares a class with no fields or methods of its own.
 */
package com.solvolin.utils;

public class AnimationUtils {
	
}
