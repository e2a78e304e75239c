/*
 * Builds Javadoc comment text for the Java element found at the first source range's offset and
 * inserts it into the editor's document. generateJavaDoc drives the flow: createComment picks a
 * CodeGeneration call by element kind (field, method, type or package declaration), an empty stub
 * replaces a null result, and installComment indents the text to the member's line prefix and
 * inserts it at the offset. Afterwards the compilation unit is reconciled if it has gone out of
 * step with its buffer. All line breaks come from the shared view's cuEol field.
 */
package net.fenbenia.jdoceditor.core;

import net.fenbenia.jdoceditor.views.JDocView;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.internal.corext.util.MethodOverrideTester;
import org.eclipse.jdt.internal.corext.util.SuperTypeHierarchyCache;
import org.eclipse.jdt.ui.CodeGeneration;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

public class Stubber {
	private static final Logger logger = Logger.getLogger(Stubber.class);

	private JDocView docView;

	public Stubber(JDocView docView) {
		this.docView = docView;
	}

	/**
	 * Only ranges[0] is consulted. Imports, initializers and other element kinds leave the result
	 * null, and so does a CoreException, which is logged rather than thrown.
	 */
	public String createComment(ITextEditor editor, IDocument cuDocument, ISourceRange[] ranges) {
		String comment = null;
		IJavaElement member = Platform.getElementAt(editor, ranges[0].getOffset());
		if(member != null) {
			try {
				switch(member.getElementType()) {
					case IJavaElement.FIELD:
						comment = createFieldComment((IField) member, docView.cuEol);
						break;
					case IJavaElement.METHOD:
						comment = createMethodComment((IMethod) member, docView.cuEol);
						break;
					case IJavaElement.TYPE:
						comment = createTypeComment((IType) member, docView.cuEol);
						break;
					case IJavaElement.PACKAGE_DECLARATION:
						comment = createFileComment((IPackageDeclaration) member, docView.cuEol);
						break;
					default:
						break;
				}
			} catch(CoreException e) {
				logger.error("Failed to generate JavaDoc [cause="+e.getMessage()+"]");
			}
		}
		return comment;
	}

	/**
	 * The element lookup is repeated here, in createComment and in installComment, so each of them
	 * handles a missing element on its own.
	 */
	public void generateJavaDoc(ITextEditor editor, IDocument doc, ISourceRange[] cuSrcRanges) {
		IJavaElement member= Platform.getElementAt(editor, cuSrcRanges[0].getOffset());
		if (member == null)
			return;

	    String comment= createComment(editor, doc, cuSrcRanges);
	    if(comment == null) { // no comment could be created; fall back to an empty stub
			StringBuffer buf= new StringBuffer();
			buf.append("/**").append(docView.cuEol); //$NON-NLS-1$
			buf.append(" *").append(docView.cuEol); //$NON-NLS-1$
			buf.append(" */").append(docView.cuEol); //$NON-NLS-1$
			comment= buf.toString();
		}

		try {
			installComment(editor, doc, cuSrcRanges, comment);
		
		    // Reconciling after the edit brings the Java model back in line with the changed
		    // buffer, so later element lookups see the inserted comment.
		    ICompilationUnit cuUnit = Platform.getCompilationUnit(editor);
			if (!cuUnit.isConsistent())
				cuUnit.reconcile(ICompilationUnit.NO_AST, false, null, null);
		} catch(CoreException e) {
			logger.error("Failed to generate JavaDoc [cause="+e.getMessage()+"]");
		}
	}

	public void installComment(ITextEditor editor, IDocument doc, ISourceRange[] cuSrcRanges,
			String comment) throws JavaModelException {

		int offset= cuSrcRanges[0].getOffset();

		IJavaElement member= Platform.getElementAt(editor, offset);
		if (member == null)
			return;

		if (member.isReadOnly()) {
			logger.debug("Read only member");
			return;
		}

		String prefix= Platform.determinePrefix(doc, offset);
		int indentLevel= Platform.determineIndentLevel(prefix);
		comment= Platform.format(comment, indentLevel);
		// the formatter leaves the lines after the first unindented: they get the member's prefix
		comment= comment.replaceAll(docView.cuEol, docView.cuEol + prefix);
		if (!comment.endsWith(docView.cuEol))
			comment += docView.cuEol;

		try {
			doc.replace(offset, 0, comment + prefix);
		} catch (BadLocationException x) {
			logger.error("Failed to install new JavaDoc body [cause="+x.getMessage()+"]");
		}
	}

	/**
	 * Signature.toString turns a type signature into readable source form, e.g. "QString;" becomes
	 * "String".
	 */
	private String createFieldComment(IField field, String lineDelimiter) throws JavaModelException, CoreException  {
		String typeName = Signature.toString(field.getTypeSignature());
		String fieldName= field.getElementName();

		ICompilationUnit cu = field.getCompilationUnit();
		return CodeGeneration.getFieldComment(cu, typeName, fieldName, docView.cuEol);
	}

	private String createTypeComment(IType type, String lineDelimiter) throws CoreException {
		return CodeGeneration.getTypeComment(type.getCompilationUnit(), type.getTypeQualifiedName('.'), lineDelimiter);
	}

	private String createFileComment(IPackageDeclaration decl, String lineDelimiter) throws CoreException {
		// The cast relies on the package declaration's parent being a compilation unit.
		ICompilationUnit cuUnit = (ICompilationUnit)decl.getParent();
		return CodeGeneration.getFileComment(cuUnit, lineDelimiter);
	}

	/**
	 * Constructors skip the hierarchy lookup, so overridden stays null. For other methods, the
	 * cached supertype hierarchy is searched for a method this one overrides, and CodeGeneration
	 * receives that method along with meth.
	 */
	private String createMethodComment(IMethod meth, String lineDelimiter) throws CoreException {
		IType declaringType = meth.getDeclaringType();

		IMethod overridden = null;

		if (!meth.isConstructor()) {
			ITypeHierarchy hierarchy= SuperTypeHierarchyCache.getTypeHierarchy(declaringType);
			MethodOverrideTester overrideTester= new MethodOverrideTester(declaringType, hierarchy);
			overridden = overrideTester.findOverriddenMethod(meth, true);
		}

		return CodeGeneration.getMethodComment(meth, overridden, lineDelimiter);
	}
}
