/*
 * Masks every word from the application's sensitive-word list found in a message, replacing each
 * occurrence with as many asterisks as the word has characters.
 */
package com.evlenor.ecloud.utils;

import com.evlenor.ecloud.ECloudApp;

/**
 * 功能：敏感字过滤
 */
public class SensitiveWordRegexp {

    /**
     * 查找敏感字
     *
     * @param message
     * @return 如果存在，则将其替换为*
     */
    public static String findSensitiveWord(String message){

        if (!ValidUtils.isValid(message)) {
            return message;
        }

        // Words are applied in list order to the already-masked text, so a word overlapping an
        // earlier match may no longer be found.
        for (String word : ECloudApp.i().getSensitiveWords()) {
            if (message.contains(word)) {
                message = message.replace(word, getReplaceWord(word));
            }

        }
        return message;
    }

    /**
     * 获取 替换成的*
     * @param word
     * @return
     */
    private static String getReplaceWord(String word) {
        StringBuffer mask = new StringBuffer();
        // A word that ValidUtils rejects yields an empty mask.
        if (ValidUtils.isValid(word)) {
            for (int i = 0; i < word.length(); i++) {
                mask.append("*");
            }
        }
        return mask.toString();
    }
}
