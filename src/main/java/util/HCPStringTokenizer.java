/*
 * Splits a string on one delimiter character.
 */
package util;

public class HCPStringTokenizer {
	private String string;
	private char token;
	private int pos;

	public HCPStringTokenizer(String string, char delim) {
		this.string = string;
		this.token = delim;
		this.pos = 0;
	}

	/**
	 * Consumes the delimiter; adjacent delimiters give empty tokens, and once the end is reached
	 * each call returns an empty string.
	 */
	public String nextToken() {
		char c;
		String str;

		str = "";
		c = 0;

		while (this.pos != this.string.length() && (c = this.string.charAt(this.pos++)) != this.token) {
			str = str + c;
		}
		return str;
	}
}
