/*
 * Declares an empty class with no fields or methods.
 */
package com.dalmevik.bean;

public class Downloads {
}
