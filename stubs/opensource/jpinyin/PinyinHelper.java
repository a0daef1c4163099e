// Stand-in for the jpinyin PinyinHelper (opensource.jpinyin) that the IM module bundled; built on pinyin4j.
package opensource.jpinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class PinyinHelper {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** The pinyin of each Chinese character, or the character itself (lower case), e.g. 张三 -> zhangsan. */
    public String getPinYin(String text) {
        StringBuilder out = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (char c : text.toCharArray()) {
            String syllable = syllable(c);
            out.append(syllable != null ? syllable : String.valueOf(Character.toLowerCase(c)));
        }
        return out.toString();
    }

    /** A name in pinyin as written in English: the surname, a space, then the given name, e.g. 张三丰 -> Zhang Sanfeng. */
    public static String getNamePinYinFull(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        String surname = new PinyinHelper().getPinYin(name.substring(0, 1));
        String given = new PinyinHelper().getPinYin(name.substring(1));
        return given.isEmpty() ? capitalize(surname) : capitalize(surname) + " " + capitalize(given);
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String syllable(char c) {
        try {
            String[] all = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return all != null && all.length > 0 ? all[0] : null;
        } catch (Exception e) {
            return null;
        }
    }
}
