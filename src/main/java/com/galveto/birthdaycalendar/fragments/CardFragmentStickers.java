/*
 * Declares an empty public class with no fields or methods.
 */
package com.galveto.birthdaycalendar.fragments;

public class CardFragmentStickers {
}
