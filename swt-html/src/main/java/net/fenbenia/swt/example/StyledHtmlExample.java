package net.fenbenia.swt.example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.fenbenia.swt.StyledCoolBar;
import net.fenbenia.swt.StyledHtml;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Example: a StyledCoolBar above a StyledHtml, wired as the JavaDoc view wires them. Loads the
 * HTML file named by the first argument and prints the edited HTML when the window closes.
 */
public class StyledHtmlExample {

	public static void main(String[] args) throws IOException {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setText("StyledHtml Example");
		shell.setLayout(new GridLayout());

		StyledCoolBar coolBar = new StyledCoolBar(shell, SWT.FLAT);
		StyledHtml styledHtml = new StyledHtml(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		styledHtml.setLayoutData(new GridData(GridData.FILL_BOTH));
		coolBar.addCommandListener(styledHtml);
		coolBar.addFeedbackListener(styledHtml);

		if (args.length > 0) {
			styledHtml.setText(new String(Files.readAllBytes(Paths.get(args[0]))));
		}
		shell.addListener(SWT.Close, e -> System.out.println(styledHtml.getHtml()));

		shell.setSize(700, 500);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}
}
