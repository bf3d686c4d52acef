/*
 * A contact row or a letter-header row for the contact list. Ordering compares only the letters
 * returned by getFirstLetter, so two contacts under the same letter compare as equal.
 */
package app.com.kk_patient.bean;

import android.text.TextUtils;

import app.com.kk_patient.util.PinyinConverter;

/**
 * 通讯录联系人，type 0 = 联系人，1 = 字母标题（name 即字母）。
 * 按姓名拼音的首字母排序，首字母不是英文字母的归入 "#"，排在最后。
 */
public class ContactInfo implements Comparable<ContactInfo> {
    private Long id;
    private String name;
    private String number;
    private int type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 姓名拼音的首字母（大写），例如 "张三" 为 "Z"
     */
    public String getFirstLetter() {
        String pinyin = TextUtils.isEmpty(name) ? "" : PinyinConverter.toPinyin(name);
        // Only an ASCII letter counts (a code below 128), so an empty name, or a name whose
        // converted form starts with a digit, a symbol or any other character, goes under "#".
        if (pinyin.length() > 0 && Character.isLetter(pinyin.charAt(0)) && pinyin.charAt(0) < 128) {
            return pinyin.substring(0, 1).toUpperCase();
        }
        return "#";
    }

    @Override
    public int compareTo(ContactInfo o) {
        String a = getFirstLetter();
        String b = o.getFirstLetter();
        if (a.equals(b)) {
            return 0;
        }
        if (a.equals("#") || b.equals("#")) {
            // Puts "#" after every letter: comparing "A" with "#" gives -1, and comparing "#" with
            // "A" gives 1.
            return a.equals("#") ? 1 : -1;
        }
        return a.compareTo(b);
    }
}
