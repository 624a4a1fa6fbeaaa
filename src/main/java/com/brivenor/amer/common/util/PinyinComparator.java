/*
 * Sorts ContactsModle entries so that those whose first pinyin begins with A–Z (after
 * upper-casing) come before all others, then compares full pinyin strings within each group.
 */
package com.brivenor.amer.common.util;

import com.brivenor.amer.common.entity.ContactsModle;

import java.util.Comparator;

public class PinyinComparator implements Comparator{


    @Override
    public int compare(Object o1, Object o2) {
        return comparePinyin((ContactsModle)o1, (ContactsModle) o2);
    }


    /**
     * Example: first pinyins "zhang" and "#" give 'Z' against '#', so this returns -1 and the
     * letter entry sorts first; an empty first pinyin makes charAt(0) throw.
     */
    public int comparePinyin(ContactsModle s, ContactsModle s2) {
        char prefix = s.getFirstPinYin().toUpperCase().charAt(0);
        char prefix2 = s2.getFirstPinYin().toUpperCase().charAt(0);
        if (prefix >= 'A' && prefix <= 'Z') {
            if (prefix2 >= 'A' && prefix2 <= 'Z') {
                return s.getPinYin().compareTo(s2.getPinYin());
            } else {
                return -1;
            }
        } else if (prefix2 >= 'A' && prefix2 <= 'Z') {
            return 1;
        } else {
            return s.getPinYin().compareTo(s2.getPinYin());
        }
    }
}
