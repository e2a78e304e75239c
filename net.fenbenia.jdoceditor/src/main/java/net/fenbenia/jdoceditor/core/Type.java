/*
 * Records the most recently inspected Java element, and details of its signature, in public static
 * fields that every caller shares and each call overwrites. getSelectedType(IJavaElement) clears
 * the signature fields, fills the ones that fit the element kind, and returns a display label for
 * that kind. getSelectedProject and getSelectedName refresh javaSel from a selection and keep
 * their previous project or name when no Java element is found. Callers read the sig* fields after
 * calling getSelectedType.
 */
package net.fenbenia.jdoceditor.core;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeParameter;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class Type {

	/**
	 * Each static field holds only what the latest call left there; nothing is tied to a
	 * particular selection.
	 */
	public static IJavaElement javaSel;
	public static IJavaProject jProject;
	public static String jType;
	public static String jName;
	public static int sigFlags;
	public static String sigRet;
	public static String[] sigParamTypes;
	public static String[] sigParamNames;
	public static String[] sigParamTypeNames;
	public static String sigExtension;
	public static String[] sigInterfaces;
	public static String[] sigExceptions;

	/**
	 * A null selection leaves javaSel untouched and returns the project of the last element seen.
	 * A selection without a Java element sets javaSel to null, and jProject keeps its earlier
	 * value, possibly null.
	 */
	public static IJavaProject getSelectedProject(ISelection selection) {
		if (selection != null) {
			javaSel = getSelectedElement(selection);
		}

		if (javaSel != null) {
			jProject = javaSel.getJavaProject();
		}
		return jProject;
	}

	/**
	 * If no Java element is selected, jName keeps whatever name an earlier call stored.
	 */
	public static String getSelectedName(ISelection selection) {
		javaSel = getSelectedElement(selection);

		if (javaSel != null) {
			jName = javaSel.getElementName();
		}
		return jName;
	}

	/**
	 * Only a StructuredSelection whose first element is an IJavaElement qualifies. An empty
	 * selection has a null first element, so it yields null.
	 */
	public static IJavaElement getSelectedElement(ISelection selection) {
		if (selection != null && selection instanceof StructuredSelection) {
			Object elementOne = ((StructuredSelection) selection).getFirstElement();
			if (elementOne instanceof IJavaElement) {
				return (IJavaElement) elementOne;
			}
		}
		return null;
	}

	/**
	 * The casts are unchecked here. A non-structured selection or a non-Java first element throws
	 * ClassCastException, and an empty selection passes null on, which fails at
	 * element.getJavaProject().
	 */
	public static String getSelectedType(ISelection selection) {
		javaSel = (IJavaElement) ((IStructuredSelection) selection).getFirstElement();
		return getSelectedType(javaSel);
	}

	public static String getSelectedType(IJavaElement element) {
		javaSel = element;
		jProject = element.getJavaProject();
		jName = element.getElementName();
		// The signature fields are reset first so values from a previously inspected element never
		// leak into this one. A JavaModelException part-way through leaves the remaining fields at
		// these defaults.
		sigFlags = 0;
		sigRet = null;
		sigParamTypes = null;
		sigParamNames = null;
		sigParamTypeNames = null;
		sigExceptions = null;
		sigExtension = null;
		sigInterfaces = null;

		int type = element.getElementType();
		switch (type) {
			case IJavaElement.PACKAGE_DECLARATION:
				jType = "Package";
				break;
			case IJavaElement.IMPORT_CONTAINER:
				jType = "Import Group";
				break;
			case IJavaElement.IMPORT_DECLARATION:
				jType = "Import";
				break;
			case IJavaElement.CLASS_FILE:
				jType = "Class File";
				break;
			case IJavaElement.FIELD:
				IField field = (IField) element;
				try {
					sigFlags = field.getFlags();
					sigRet = field.getTypeSignature();
				} catch (JavaModelException e) {
					e.printStackTrace();
				}
				jType = "Field";
				break;
			case IJavaElement.METHOD:
				IMethod method = (IMethod) element;
				jType = "Method";
				try {
					// The varargs bit is masked out of the method flags. Constructors get a null
					// sigRet.
					sigFlags = method.getFlags() & ~Flags.AccVarargs;
					sigRet = method.isConstructor() ? null : method.getReturnType();
					sigParamTypes = method.getParameterTypes();
					sigParamNames = method.getParameterNames();
					sigParamTypeNames = getTypeParameterNames(method.getTypeParameters());
					sigExceptions = method.getExceptionTypes();
				} catch (JavaModelException e) {
					e.printStackTrace();
				}
				break;
			case IJavaElement.LOCAL_VARIABLE:
				jType = "Local Variable";
				break;
			case IJavaElement.INITIALIZER:
				jType = "Initializer";
				break;
			case IJavaElement.TYPE:
				IType cType = (IType) element;
				// An anonymous type has an empty name; only named types get flags and supertype
				// signatures.
				if (cType.getElementName().length() < 1) {
					jType = "Anonymous Class";
				} else {
					jType = "Class";
					try {
						sigFlags = cType.getFlags();
						sigExtension = cType.getSuperclassTypeSignature();
						sigInterfaces = cType.getSuperInterfaceTypeSignatures();
					} catch (JavaModelException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				// Unlisted kinds are labelled with their numeric constant, e.g. a compilation unit
				// gives "5".
				jType = Integer.toString(type);
				break;
		}
		return jType;
	}

	/**
	 * Names come back in declaration order; an empty input gives an empty array.
	 */
	public static String[] getTypeParameterNames(ITypeParameter[] typeParameters) {
		String[] typeParametersNames= new String[typeParameters.length];
		for (int i= 0; i < typeParameters.length; i++) {
			typeParametersNames[i]= typeParameters[i].getElementName();
		}
		return typeParametersNames;
	}
}
