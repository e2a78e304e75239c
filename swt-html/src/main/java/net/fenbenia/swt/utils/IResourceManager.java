package net.fenbenia.swt.utils;

/**
 * Resource manager
 */
public interface IResourceManager {}
