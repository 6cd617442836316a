/*
 * Computes the whole years between a birth date and the current date.
 */
package com.eltenix.core.utils.facebook;

import java.util.Calendar;
import java.util.Date;

public class AgeCalculator {

    public int getAgeInYears(Date birthDate){
        Calendar today = Calendar.getInstance();
        Calendar birthDay = Calendar.getInstance();
        birthDay.setTime(birthDate);

        int age = today.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
        // Subtracts a year when this year's birthday has not come yet: a birth on 30 May 1990,
        // checked on 9 April 2024, gives 34 - 1 = 33.
        if (today.get(Calendar.MONTH) < birthDay.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birthDay.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birthDay.get(Calendar.DAY_OF_MONTH))){
            age--;
        }
        return age;
    }
}
