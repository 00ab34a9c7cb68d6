/*
 * Checks whether a string is an 11-digit number that starts with 1 and whose second digit is 3, 4,
 * 5, 7 or 8.
 */
package com.up72.grainsinsurance.util;

import java.util.regex.Pattern;

/**
 * @Title: ValidateUtil
 */

public class ValidateUtil {

    /**
     * 校验手机号码
     *
     * @Title validatePhoneNumber
     * @return boolean
     */
    public static boolean validatePhoneNumber(String mobiles) {
        //正则校验手机号码
        String regex = "^[1][34578]\\d{9}$";
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile(regex);
        // matches() needs the whole input to fit, so "13812345678" passes but "138123456789"
        // fails; null input throws NullPointerException.
        return pattern.matcher(mobiles).matches();
    }

}
