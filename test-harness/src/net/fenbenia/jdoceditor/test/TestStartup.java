package net.fenbenia.jdoceditor.test;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the plug-in's tests in the workbench's UI thread once it is up, writes the results to the
 * file named by the system property jdoceditor.test.result and closes the workbench.
 */
public class TestStartup implements IStartup {

	static final Class<?>[] TESTS = { JDocViewTest.class, BridgeRulesTest.class, PopupActionsTest.class, HelperRulesTest.class, PreferencePagesTest.class, SpellCheckTest.class };

	@Override
	public void earlyStartup() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			Result result = new JUnitCore().run(TESTS);
			try (PrintWriter out = new PrintWriter(new FileWriter(System.getProperty("jdoceditor.test.result")))) {
				for (Failure failure : result.getFailures()) {
					out.println(failure.getTestHeader() + ": " + failure.getTrace());
				}
				out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount()
						+ " failed");
			} catch (IOException e) {
				e.printStackTrace();
			}
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
			PlatformUI.getWorkbench().close();
		});
	}
}
