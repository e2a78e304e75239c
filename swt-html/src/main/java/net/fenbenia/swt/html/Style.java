package net.fenbenia.swt.html;

/**
 * Marks the classes that build and apply the html styles.
 */
public interface Style {}
