/*
 * Holds one backup as a long time value and a JSON string.
 */
package com.galveto.birthdaycalendar.utils.backup;

public class BackupString {
    public long Time;
    public String Json;

    public BackupString (){}
}
