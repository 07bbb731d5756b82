/*
 * Holds the ordered table of the nine birthday-wish card background drawables, so a card
 * background can be chosen by its index from 0 to 8.
 */
package com.galveto.birthdaycalendar.staticData;

import com.galveto.birthdaycalendar.R;

public class CardResources {
    
    
    /**
     * Only array position links an index to a background, so inserting or removing an entry shifts
     * every later index; the field is not final and can be reassigned by any caller.
     */
    public static int CardResources[]=new int[] {R.drawable.ic_birthday_wish_background_1,
                                                 R.drawable.ic_birthday_wish_background_2,
                                                 R.drawable.ic_birthday_wish_background_3,
                                                 R.drawable.ic_birthday_wish_background_4,
                                                 R.drawable.ic_birthday_wish_background_5,
                                                 R.drawable.ic_birthday_wish_background_6,
                                                 R.drawable.ic_birthday_wish_background_7,
                                                 R.drawable.ic_birthday_wish_background_8,
                                                 R.drawable.ic_birthday_wish_background_9};
    
}
