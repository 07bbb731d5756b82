/*
 * Empty class with no fields or methods; nothing in it runs.
 */
package com.galveto.birthdaycalendar.utils;

public class NotificationTasks {
    
}
