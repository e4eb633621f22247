package com.MT.triggersUtility;

/**
 * Converts between ints and Roman numerals, for values 1 to 3999.
 */
public class RomanNumeral {

	/**
	 * Paired by index and ordered largest first. The subtractive pairs such as 900 make greedy
	 * output standard.
	 */
	private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
	private static final String[] SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

	/**
	 * Reads a Roman numeral, upper or lower case, ignoring surrounding spaces. A smaller symbol
	 * before a larger one is subtracted, so "XIV" gives 14.
	 * @throws NumberFormatException if the text holds a character that is not a Roman digit
	 */
	public static int valueOf(String roman) {
		String text = roman.trim().toUpperCase();
		if (text.isEmpty()) {
			throw new NumberFormatException("Empty roman numeral");
		}
		int total = 0;
		for (int i = 0; i < text.length(); i++) {
			int value = digit(text.charAt(i));
			// Symbol order is not checked. "MCMXC" gives 1000 - 100 + 1000 - 10 + 100 = 1990,
			// "IIII" gives 4 and "IC" gives 99.
			if (i + 1 < text.length() && value < digit(text.charAt(i + 1))) {
				total -= value;
			} else {
				total += value;
			}
		}
		return total;
	}

	/**
	 * Writes a number from 1 to 3999 as a Roman numeral, so 14 gives "XIV". Numbers below 1 give
	 * an empty string.
	 */
	public static String convertToRoman(int number) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < VALUES.length; i++) {
			// 1994 gives "M", "CM", "XC", "IV". Above 3999 the M's repeat, so 4000 gives "MMMM".
			while (number >= VALUES[i]) {
				builder.append(SYMBOLS[i]);
				number -= VALUES[i];
			}
		}
		return builder.toString();
	}

	private static int digit(char c) {
		switch (c) {
		case 'I': return 1;
		case 'V': return 5;
		case 'X': return 10;
		case 'L': return 50;
		case 'C': return 100;
		case 'D': return 500;
		case 'M': return 1000;
		default: throw new NumberFormatException("Not a roman digit: " + c);
		}
	}
}
