/*
 * Builds text about a Java member for display. extract pulls a declaration's signature line from
 * the document. generate renders an HTML detail block from values that Type.getSelectedType leaves
 * in Type's static fields, so that call must come first. Each helper then appends one piece in
 * order: modifiers and return type, name, parameters, superclass, interfaces and exceptions. Types
 * whose signature ends in ';' become links resolved through Platform and a shared JDSpec.
 */
package net.fenbenia.jdoceditor.core;

import net.fenbenia.jdoceditor.preferences.JDSpec;

import org.apache.log4j.Logger;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class Element {

	private static final Logger logger = Logger.getLogger(Element.class);

	private static JDSpec jdspec;

	/**
	 * ranges[0] is the member range and ranges[1] its JavaDoc; when a JavaDoc exists, its length
	 * is skipped. Example: a member at 100 with length 80 and a 30-character JavaDoc reads 50
	 * characters from 130.
	 */
	public static String extract(IDocument cuDocument, ISourceRange[] ranges) {
		ISourceRange src = ranges[0];
		int beg = src.getOffset();
		int len = src.getLength();

		ISourceRange jdc = ranges[1];
		if (jdc != null && jdc.getOffset() != -1) {
			beg += jdc.getLength();
			len -= jdc.getLength();
		}
		String content = "";
		try {
			content = cuDocument.get(beg, len);
			// keep the text before the first ';' or '{'
			content = content.split("[\\;\\{]", 2)[0].trim();
			// strip annotations with arguments
			content = content.replaceAll("@[\\w.]+\\s*\\(.*?\\)", "");
			// Example: `@Deprecated(since="1") public int f(int a)` gives `public int f(int a)`;
			// annotations without parentheses stay.
			return content.trim();

		} catch (BadLocationException e) {
			logger.error("Failed to extract signature line");
		}
		return "";
	}

	public static String generate(IJavaElement element) {

		Type.getSelectedType(element);

		StringBuilder htmlSig = new StringBuilder();
		htmlSig.append("<body><h4>" + Type.jType.toUpperCase() + " DETAIL</h4>");
		htmlSig.append("<hr />");

		htmlSig.append("<h3>" + Type.jName + "</h3><p>");
		processReturn(htmlSig, Type.sigRet);
		htmlSig.append(Type.jName + " ");
		processParameters(htmlSig, Type.sigParamTypes, Type.sigParamNames);
		processExtensions(htmlSig, Type.sigExtension);
		processInterfaces(htmlSig, Type.sigInterfaces);
		processExceptions(htmlSig, Type.sigExceptions);
		htmlSig.append("</p></body>");

		return htmlSig.toString();
	}

	private static void processReturn(StringBuilder htmlSig, String sigRet) {
		htmlSig.append(Flags.toString(Type.sigFlags));
		if (htmlSig.length() > 0) {
			htmlSig.append(" ");
		}
		if (sigRet != null) {
			htmlSig.append(genHtmlRef(sigRet) + " ");
		}
	}

	private static void processParameters(StringBuilder htmlSig, String[] paramTypes,
			String[] paramNames) {
		// Names are read at the same index as types, so both arrays must have equal length; with
		// no parameters, not even "()" is written.
		if (paramTypes == null || paramTypes.length <= 0) return;

		htmlSig.append("(");
		for (int idx = 0; idx < paramTypes.length; idx++) {
			htmlSig.append(genHtmlRef(paramTypes[idx]) + " ");
			htmlSig.append(paramNames[idx]);
			if (idx < (paramTypes.length - 1)) {
				htmlSig.append(", ");
			}
		}
		htmlSig.append(") ");
	}

	private static void processExtensions(StringBuilder htmlSig, String sigExtension) {
		if (sigExtension != null) {
			htmlSig.append("extends " + genHtmlRef(sigExtension) + " ");
		}
	}

	private static void processInterfaces(StringBuilder htmlSig, String[] sigInterfaces) {
		if (sigInterfaces == null || sigInterfaces.length <= 0) return;

		htmlSig.append("implements ");
		for (int idx = 0; idx < sigInterfaces.length; idx++) {
			htmlSig.append(genHtmlRef(sigInterfaces[idx]));
			if (idx < (sigInterfaces.length - 1)) {
				htmlSig.append(", ");
			}
		}
		htmlSig.append(" ");
	}

	private static void processExceptions(StringBuilder htmlSig, String[] sigExceptions) {
		if (sigExceptions == null || sigExceptions.length <= 0) return;

		htmlSig.append("throws ");
		for (int idx = 0; idx < sigExceptions.length; idx++) {
			htmlSig.append(genHtmlRef(sigExceptions[idx]));
			if (idx < (sigExceptions.length - 1)) {
				htmlSig.append(", ");
			}
		}
	}

	private static String genHtmlRef(String sigRef) {
		String name = Signature.toString(sigRef);
		// Only signatures ending in ';' are linked; for example "I" returns plain "int".
		if (!sigRef.endsWith(";")) return name;

		String href = resolveFullyQualifiedNameUrl(sigRef);
		return "<a href=\"" + href + "\">" + name + "</a>";
	}

	private static String resolveFullyQualifiedNameUrl(String sigRef) {
		// Without a fully qualified name or an href, the raw signature is used as the link target;
		// "java.util.List" becomes "java/util/List" before lookup.
		String fqnRef = Platform.resolveSelectedType(Type.javaSel, sigRef);
		if (fqnRef == null) {
			logger.debug("Cannot find FQN for: " + sigRef);
			return sigRef;
		}

		// mungle from dotted-form to slash-form
		fqnRef = fqnRef.replace('.', '/');
		// Created on first use and kept for later calls.
		if (jdspec == null) {
			jdspec = new JDSpec();
		}
		String htmlRef = jdspec.constructHRef(fqnRef);
		if (htmlRef != null) {
			return htmlRef;
		}
		return sigRef;
	}
}
