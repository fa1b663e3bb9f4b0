/*
 * Turns a string into lowercase Hanyu pinyin with pinyin4j, one character at a time, using tone
 * marks and the Unicode ü. Characters outside the CJK ideograph range pass through unchanged.
 * Every character's output is followed by a space, so "A1" becomes "a 1 " and an empty string
 * stays empty.
 */
package com.oblemex.mark.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanZiToPinYin {
	private static String toPinYin(char hanzi)
	{
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat(); 
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE); 
        defaultFormat.setToneType(HanyuPinyinToneType.WITH_TONE_MARK); 
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE); 
        String[] strs=null;
        try {
        	// characters outside the CJK unified ideographs range are kept as they are
        	if(hanzi<0x4E00||hanzi>0x9FA5)
        	{
        		return String.valueOf(hanzi);
        	}
			// A character with several readings yields several strings, and only the first is
			// returned below.
			strs = PinyinHelper.toHanyuPinyinStringArray(hanzi, defaultFormat);
			if(strs==null)
			{
				// pinyin4j returns null for a character it has no reading for; "z" is used in its
				// place.
				strs=new String[]{"z"};
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return strs[0];
	}
	public static String hanziToPinyin(String hanzi)
	{
		String result="";
		char[] hanziChars = hanzi.toCharArray();
        for (int i = 0; i < hanziChars.length; i++)
        {
        	// The space is appended after every character, including the last, so callers get a
        	// trailing space.
        	result+=toPinYin(hanziChars[i])+" ";
        }
		// Lowercasing also affects Latin letters that passed through unchanged.
		return result.toLowerCase();
	}
}
