package net.fenbenia.swt.html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenbenia.swt.utils.TextUtils;

/**
 * The attributes of a tag with their values unquoted and a size's unit split off: width "50%"
 * gives the value 50 and the qualifier %.
 */
public class AttributeList implements Iterable<AttributeList.Attribute> {

	private static final Pattern SIZE = Pattern.compile("(\\d+)(%|px)");

	public static class Attribute {
		public String attr;
		public String value;
		public String qualifier;

		public Attribute(String attr, String value, String qualifier) {
			this.attr = attr;
			this.value = value;
			this.qualifier = qualifier;
		}
	}

	private ArrayList<Attribute> attributes = new ArrayList<Attribute>();

	public AttributeList() {}

	/**
	 * @param attrMap a tag's attributes, values quoted as in the source
	 */
	public AttributeList(LinkedHashMap<String, String> attrMap) {
		for (Map.Entry<String, String> entry : attrMap.entrySet()) {
			String value = TextUtils.trimQuotes(entry.getValue());
			Matcher m = SIZE.matcher(value);
			if (m.matches()) {
				attributes.add(new Attribute(entry.getKey(), m.group(1), m.group(2)));
			} else {
				attributes.add(new Attribute(entry.getKey(), value, ""));
			}
		}
	}

	/**
	 * Adds the attribute; an empty value takes the default.
	 */
	public void add(String attr, String value, String defaultValue) {
		attributes.add(new Attribute(attr, value.isEmpty() ? defaultValue : value, ""));
	}

	/**
	 * Adds a size attribute; a value of 0 or less takes the default value and qualifier.
	 */
	public void add(String attr, int value, String qualifier, int defaultValue, String defaultQualifier) {
		if (value > 0) {
			attributes.add(new Attribute(attr, String.valueOf(value), qualifier));
		} else {
			attributes.add(new Attribute(attr, String.valueOf(defaultValue), defaultQualifier));
		}
	}

	public Attribute get(String attr) {
		for (Attribute attribute : attributes) {
			if (attribute.attr.equals(attr)) return attribute;
		}
		return null;
	}

	@Override
	public Iterator<Attribute> iterator() {
		return attributes.iterator();
	}

	/**
	 * @return the attributes as a tag holds them, values quoted
	 */
	public LinkedHashMap<String, String> getAttrMap() {
		LinkedHashMap<String, String> attrMap = new LinkedHashMap<String, String>();
		for (Attribute attribute : attributes) {
			attrMap.put(attribute.attr, "\"" + attribute.value + attribute.qualifier + "\"");
		}
		return attrMap;
	}
}
