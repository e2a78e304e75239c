package net.fenbenia.swt.action;

/**
 * Owns an action factory and receives the commands its actions run.
 */
public interface IActionSource {

	public AbstractActionFactory getActionFactory();

	/**
	 * Invokes the actions available in the actionFactory.  The key(s) for the available actions can be fetched via
	 * getActionKeys().
	 * 
	 * @param actionKey, the key associated with the requested action{@link ToolAction#key}.
	 */
	public void runCommand(String actionKey, String text);
}
