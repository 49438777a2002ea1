/*
 * looks up a character's packed category value in the shared trie and decodes it;
 * getGeneralCategory returns the first category, and containsChar tests whether a type is among a
 * character's categories, reading the same first value and then a sorted list in trie.data
 */
package app.text;

import app.unicode.CodePointTrie;

public abstract class CharProperties
{
    public static final int getGeneralCategory (int codePoint)
    {
        if (codePoint < Character.MIN_CODE_POINT ||
            codePoint > Character.MAX_CODE_POINT) {
            throw new IllegalArgumentException(Integer.toString(codePoint));
        }
        CodePointTrie trie = CodePointTrie.INSTANCE;
        // values below 0x400000 hold the category itself; higher ones point into a value list
        int cat = trie.get(codePoint, 0) & 0xC000FF;
        // the mask keeps bits 22-23 and the low byte, e.g. 0x800005 returns 1 and 0xC00005 returns
        // data[5]
        if (cat < 0x400000) {
            return cat;
        } else if (cat < 0x800000) {
            return 0;
        } else if (cat < 0xC00000) {
            return 1;
        } else {
            return trie.data[cat & 0xff];
        }
    }

    public static final boolean containsChar(int ch, int type)
    {
        CodePointTrie trie = CodePointTrie.INSTANCE;
        int cat = trie.get(ch, 0) & 0xC000FF;
        if (cat < 0x400000) {
            return type == cat;
        }
        char[] data = trie.data;
        int index = cat & 0xff;
        char first;
        if (cat < 0x800000) {
            first = 0;
        } else if (cat < 0xC00000) {
            first = 1;
        } else {
            first = data[index];
            index++;
            // the slot after the first value holds where the list starts
            index = data[index];
        }
        if (type == first) {
            return true;
        }
        // scan the ascending list until an entry is not below the wanted value
        while (true) {
            char entry = data[index];
            if (type <= entry) {
                // only the low 15 bits are compared, so an entry with bit 15 set stops the scan
                // for any type up to 0x7fff
                return type == (entry & 0x7fff);
            }
            index++;
        }
    }
}
