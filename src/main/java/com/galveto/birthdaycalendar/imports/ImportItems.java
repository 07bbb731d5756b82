/*
 * Holds one birthday contact for the import list: name, lookup key, date.
 */
package com.galveto.birthdaycalendar.imports;

public class ImportItems {
    public String Name;
    public String LinkedId;
    public String DOB;
}
