// Stand-in for the jpinyin library (opensource.jpinyin): Chinese names to pinyin, delegating to pinyin4j.
package opensource.jpinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinHelper {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private static String pinyinOf(char c) {
        try {
            String[] all = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return all == null || all.length == 0 ? null : all[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /**
     * Initials of each syllable in upper case, e.g. "张三" gives "ZS"; other characters are kept.
     */
    public String getPinYin(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String py = pinyinOf(c);
            sb.append(py == null ? String.valueOf(c).toUpperCase() : String.valueOf(py.charAt(0)).toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Full pinyin without tones in lower case, e.g. "张三" gives "zhangsan"; other characters are kept.
     */
    public static String getNamePinYinFull(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String py = pinyinOf(c);
            sb.append(py == null ? String.valueOf(c).toLowerCase() : py);
        }
        return sb.toString();
    }
}
