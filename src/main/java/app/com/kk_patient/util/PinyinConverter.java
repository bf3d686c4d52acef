/*
 * Turns text into lowercase pinyin without tones. Each character above code 128 becomes its first
 * reading, and every other character is copied unchanged, so ASCII letters, digits and spaces pass
 * through as they are.
 */
package app.com.kk_patient.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 拼音转换工具类
 */


public class PinyinConverter {
    /**
     * Reused by every call and cleared at the start of each; its contents are copied to a new
     * String on return.
     */
    public static StringBuffer buffer = new StringBuffer();

    /**
     * 转换为拼音由一个StringBuffer 成员变量接收
     */
    public static String toPinyin(String src) {
        buffer.setLength(0);
        char[] chars = src.toCharArray();
        String[] pinyins;
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        int length = chars.length;
        // Only characters above 128 go to the library; code 128 and below are appended directly.
        for (int i = 0; i < length; i++) {
            // 判断是否为汉字字符
            if (chars[i] > 128) {
                // A null or empty result makes pinyins[0] throw; the catch then drops that
                // character, as it does for any library error.
                try {
                    pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chars[i], format);// 将汉字的几种全拼都存到pinyins数组中
                    buffer.append(pinyins[0]);// 取出该汉字全拼的第一种读音并追加到buffer后
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {// 如果不是汉字字符，直接取出字符并追加到buffer后
                buffer.append(chars[i]);
            }
        }
        return buffer.toString();
    }
}
