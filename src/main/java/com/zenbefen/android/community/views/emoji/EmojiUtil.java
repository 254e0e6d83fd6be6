/*
 * Builds an ordered list of emoji strings, each made from one Unicode code point between 0x1F600
 * and 0x1F64F. Some code points in that range are left out. The list is built by one long run of
 * add calls in a single static method.
 */
package com.zenbefen.android.community.views.emoji;

import java.util.ArrayList;
import java.util.List;

public class EmojiUtil {
	/**
	 * Builds a new ArrayList on each call, so a caller can change its copy without affecting later
	 * calls. The entries keep the order of the add calls below.
	 */
	public static List<String> getEmojiUnicode() {
		List<String> list = new ArrayList<String>();
		// 人物 face
		list.add(new String(Character.toChars(0x1F600)));
		// Every code point here is above 0xFFFF. Character.toChars therefore returns a surrogate
		// pair, so each String has a length() of 2, not 1.
		list.add(new String(Character.toChars(0x1F601)));
		list.add(new String(Character.toChars(0x1F602)));
		list.add(new String(Character.toChars(0x1F603)));
		list.add(new String(Character.toChars(0x1F604)));
		list.add(new String(Character.toChars(0x1F605)));
		list.add(new String(Character.toChars(0x1F606)));
		list.add(new String(Character.toChars(0x1F607)));
		// 0x1F608 is not added. The run goes from 0x1F607 straight to 0x1F609, so from this entry
		// on, a list index is one less than the offset from 0x1F600.
		list.add(new String(Character.toChars(0x1F609)));
		list.add(new String(Character.toChars(0x1F60A)));
		list.add(new String(Character.toChars(0x1F60B)));
		list.add(new String(Character.toChars(0x1F60C)));
		list.add(new String(Character.toChars(0x1F60D)));
		list.add(new String(Character.toChars(0x1F60E)));
		list.add(new String(Character.toChars(0x1F60F)));
		list.add(new String(Character.toChars(0x1F610)));
		list.add(new String(Character.toChars(0x1F611)));
		list.add(new String(Character.toChars(0x1F612)));
		list.add(new String(Character.toChars(0x1F613)));
		list.add(new String(Character.toChars(0x1F614)));
		list.add(new String(Character.toChars(0x1F615)));
		list.add(new String(Character.toChars(0x1F616)));
		list.add(new String(Character.toChars(0x1F617)));
		list.add(new String(Character.toChars(0x1F618)));
		list.add(new String(Character.toChars(0x1F619)));
		list.add(new String(Character.toChars(0x1F61A)));
		list.add(new String(Character.toChars(0x1F61B)));
		list.add(new String(Character.toChars(0x1F61C)));
		list.add(new String(Character.toChars(0x1F61D)));
		list.add(new String(Character.toChars(0x1F61E)));
		list.add(new String(Character.toChars(0x1F61F)));
		list.add(new String(Character.toChars(0x1F620)));
		list.add(new String(Character.toChars(0x1F621)));
		list.add(new String(Character.toChars(0x1F622)));
		list.add(new String(Character.toChars(0x1F623)));
		list.add(new String(Character.toChars(0x1F624)));
		list.add(new String(Character.toChars(0x1F625)));
		list.add(new String(Character.toChars(0x1F626)));
		list.add(new String(Character.toChars(0x1F627)));
		list.add(new String(Character.toChars(0x1F628)));
		list.add(new String(Character.toChars(0x1F629)));
		list.add(new String(Character.toChars(0x1F62A)));
		list.add(new String(Character.toChars(0x1F62B)));
		list.add(new String(Character.toChars(0x1F62C)));
		list.add(new String(Character.toChars(0x1F62D)));
		list.add(new String(Character.toChars(0x1F62E)));
		list.add(new String(Character.toChars(0x1F62F)));
		// 0x1F630 is left out as well, which makes the list index two less than the offset from
		// this entry to 0x1F637.
		list.add(new String(Character.toChars(0x1F631)));
		list.add(new String(Character.toChars(0x1F632)));
		list.add(new String(Character.toChars(0x1F633)));
		list.add(new String(Character.toChars(0x1F634)));
		list.add(new String(Character.toChars(0x1F635)));
		list.add(new String(Character.toChars(0x1F636)));
		list.add(new String(Character.toChars(0x1F637)));
		// The run of consecutive faces stops at 0x1F637 and starts again at 0x1F645. After 0x1F647
		// a further three code points, 0x1F648 to 0x1F64A, are left out.
		list.add(new String(Character.toChars(0x1F645)));
		list.add(new String(Character.toChars(0x1F646)));
		list.add(new String(Character.toChars(0x1F647)));
		list.add(new String(Character.toChars(0x1F64B)));
		list.add(new String(Character.toChars(0x1F64C)));
		list.add(new String(Character.toChars(0x1F64D)));
		list.add(new String(Character.toChars(0x1F64E)));
		list.add(new String(Character.toChars(0x1F64F)));
		// The list holds 62 entries. That is 54 from 0x1F600 to 0x1F637 with two left out, then 3
		// from 0x1F645 to 0x1F647, then 5 from 0x1F64B to 0x1F64F.
		return list;
	}

}
