/*
 * Single-bit flags OR-ed into each Tag's type; distinct powers of two keep every combination
 * decodable.
 */
package net.fenbenia.swt.utils;

@SuppressWarnings("javadoc")
public interface TagAttrs {
	int PLAIN = 0;
	int BREAKS = 0x01;
	int BLOCK = 0x02;
	int EMPTY = 0x04;
	int INLINE = 0x08;
	int PREFORMATTED = 0x10;

	int COMPACT = 0x40;
	int STYLEABLE = 0x100;

	int LIST = 0x400;
	int LISTITEM = 0x800;
	int INDENT = 0x1000;
	int SEPARATOR = 0x2000;
	int HEADER = 0x4000;
}
