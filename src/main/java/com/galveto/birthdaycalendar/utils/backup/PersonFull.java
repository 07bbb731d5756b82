/*
 * Groups a Person with its LinkedId entries in public fields.
 */
package com.galveto.birthdaycalendar.utils.backup;

import com.galveto.birthdaycalendar.room.entities.LinkedId;
import com.galveto.birthdaycalendar.room.entities.Person;

import java.util.List;

public class PersonFull{
    public Person person;
    public List<LinkedId> linkedIds;
}
