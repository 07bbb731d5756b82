/*
 * Groups integer constants shared by the app, here the values of LinkedId.type.
 */
package com.galveto.birthdaycalendar.utils;

public class ConstantData {
    
    public static final class LinkedIdType {
        
        public static final int PHONE_CONTACT = 0;
        
    }
    
    
    
}
