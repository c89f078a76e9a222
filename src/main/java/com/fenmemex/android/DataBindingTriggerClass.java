/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenmemex.android;

public class DataBindingTriggerClass {
}
