/*
 * Holds one shared IResourceManager, creating a ResourceManager on first request unless
 * setResourceManager installed another first.
 */
package net.fenbenia.swt.util;

public class ResourceMgrFactory {

	private static IResourceManager resourceMgr;

	public static IResourceManager getResourceManager() {
		if (resourceMgr == null) {
			resourceMgr = new ResourceManager();
		}
		return resourceMgr;
	}

	public static void setResourceManager(IResourceManager resourceMgr) {
		ResourceMgrFactory.resourceMgr = resourceMgr;
	}

}
