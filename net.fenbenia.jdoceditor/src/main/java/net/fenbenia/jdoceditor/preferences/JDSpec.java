/*
 * Maps package-path prefixes such as "java/" to seven-entry lists that describe where that
 * package's Javadoc lives: the prefix, a base path, four flags (local, remote, filesystem,
 * container) and an internal path. The map is persisted as an XMLEncoder string under the
 * preference "jdoceditor.javadocSpecs", and constructDefaultStore supplies defaults when that
 * preference is empty. Getters answer "" or false for unknown keys, and setters then do nothing.
 * constructHRef reloads the preference, finds the longest matching prefix through KeyComparator,
 * and builds a file, jar or http URL for the referenced page.
 */
package net.fenbenia.jdoceditor.preferences;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import net.fenbenia.jdoceditor.JDocEditorPlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;

public class JDSpec {


	/**
	 * These are positions in each spec list. The add order in addJDSpecItem and
	 * constructDefaultStore must match them.
	 */
	private static int PACKAGEPREFIX = 0;
	private static int PACKAGEPATH = 1;
	private static int LOCAL = 2;
	private static int REMOTE = 3;
	private static int FILESYSTEM = 4;
	private static int CONTAINER = 5;
	private static int INTERNALPATH = 6;

	/**
	 * Raw map from key String to LinkedList. loadJDSpec and constructHRef replace it wholesale.
	 */
	private HashMap store;

	public JDSpec() {
		IPreferenceStore prefs = JDocEditorPlugin.getDefault().getPreferenceStore();
		String xml = prefs.getString("jdoceditor.javadocSpecs");

		if ((xml == null) || (xml.length() == 0)) {
			xml = constructDefaultStore();
		}

		store = fromXMLString(xml);
	}

	public JDSpec(String store) {
		this.store = fromXMLString(store);
	}

	/**
	 * Only serialises the map; nothing is written back to the preference store here.
	 */
	public String saveJDSpec() {
		return toXMLString(store);
	}

	public void loadJDSpec(String xml) {
		store = fromXMLString(xml);
	}

	public void removeJDSpecItem(String key) {
		store.remove(key);
	}

	/**
	 * Overwrites any existing entry with the same key. With every flag false, constructHRef
	 * returns null for this entry until the flags are set.
	 */
	public void addJDSpecItem(String key) {
		LinkedList ll = new LinkedList();
		ll.add("");
		ll.add("");
		ll.add(new Boolean(false));
		ll.add(new Boolean(false));
		ll.add(new Boolean(false));
		ll.add(new Boolean(false));
		ll.add("");

		store.put(key, ll);
	}

	/**
	 * Returns a fresh copy sorted longest first, e.g. "org/eclipse/jdt/" (16 chars) before
	 * "org/eclipse/" (12) before "javax/" (6) before "java/" (5).
	 */
	public Set getKeys() {
		TreeSet treeset = new TreeSet(new KeyComparator());
		Iterator itr = store.keySet().iterator();
		while (itr.hasNext())
			treeset.add((String) itr.next());
		return treeset;
	}
	/**
	 * An unknown key gives "". The other getters follow the same pattern, with false for the
	 * flags.
	 */
	public String getPackagePrefix(String key) {
		LinkedList ll = (LinkedList) store.get(key);

		if (ll == null) {
			return "";
		}

		return (String) ll.get(PACKAGEPREFIX);
	}

	public void setPackagePrefix(String key, String packagePrefix) {
		LinkedList ll = (LinkedList) store.get(key);
		if (ll == null) {
			return;
		}
		ll.set(PACKAGEPREFIX, packagePrefix);
	}

	public String getPackagePath(String key) {
		LinkedList ll = (LinkedList) store.get(key);

		if (ll == null) {
			return "";
		}

		return (String) ll.get(PACKAGEPATH);
	}

	public void setPackagePath(String key, String packagePath) {
		LinkedList ll = (LinkedList) store.get(key);
		if (ll == null) {
			return;
		}
		ll.set(PACKAGEPATH, packagePath);
	}

	public String getInternalPath(String key) {
		LinkedList ll = (LinkedList) store.get(key);
		if (ll == null) {
			return "";
		}
		return (String) ll.get(INTERNALPATH);
	}

	public void setInternalPath(String key, String internalPath) {
		LinkedList ll = (LinkedList) store.get(key);
		if (ll == null) {
			return;
		}
		ll.set(INTERNALPATH, internalPath);
	}

	/**
	 * The cast assumes a Boolean at this index, which addJDSpecItem and the defaults always store.
	 */
	public boolean getFilesystem(String key) {
		LinkedList ll = (LinkedList) store.get(key);
		if(ll == null) {
			return false;
		}
		return ((Boolean) ll.get(FILESYSTEM)).booleanValue();
	}

	public void setFilesystem(String key, boolean filesystem) {
		LinkedList ll = (LinkedList) store.get(key);
		if(ll == null) {
			return;
		}
		ll.set(FILESYSTEM, new Boolean(filesystem));
	}
	public boolean getContainer(String key) {
		LinkedList ll = (LinkedList) store.get(key);
		if(ll == null)  {
			return false;
		}

		return ((Boolean) ll.get(CONTAINER)).booleanValue();
	}

	public void setContainer(String key, boolean container) {
		LinkedList ll = (LinkedList) store.get(key);
		if(ll == null) {
			return;
		}
		ll.set(CONTAINER, new Boolean(container));
	}

	public boolean getLocal(String key) {
		LinkedList ll=(LinkedList) store.get(key);

		if(ll == null) {
			return false;
		}

		return ((Boolean) ll.get(LOCAL)).booleanValue();
	}

	public void setLocal(String key, boolean local) {
		LinkedList ll=(LinkedList) store.get(key);
		if(ll == null) {
			return;
		}
		ll.set(LOCAL, new Boolean(local));
	}

	public boolean getRemote(String key) {
		LinkedList ll = (LinkedList) store.get(key);

		if (ll == null) {
			return false;
		}

		return ((Boolean) ll.get(REMOTE)).booleanValue();
	}

	public void setRemote(String key, boolean remote) {
		LinkedList ll = (LinkedList) store.get(key);
		if (ll == null) {
			return;
		}
		ll.set(REMOTE, new Boolean(remote));
	}

	public boolean contains(String key) {
		return store.containsKey(key);
	}

	/**
	 * The reload discards any unsaved changes made through this instance's setters. Only the local
	 * and filesystem flags decide the URL form; remote and container are not read.
	 */
	public String constructHRef(String fqnRef) {

		IPreferenceStore prefs = JDocEditorPlugin.getDefault().getPreferenceStore();
		String xml = prefs.getString("jdoceditor.javadocSpecs");
		if ((xml == null) || (xml.length() == 0)) {
			xml=constructDefaultStore();
		}
		store = fromXMLString(xml);
		Iterator itr = getKeys().iterator();
		String key;
		while (itr.hasNext()) {
			key = (String)itr.next();
			// Keys arrive longest first, so the most specific prefix wins:
			// "org/eclipse/jdt/core/IType" matches "org/eclipse/jdt/" before "org/eclipse/".
			// fqnRef is expected in slash form.
			if (fqnRef.startsWith(key)) {
				boolean local = getLocal(key);
				boolean filesystem = getFilesystem(key);
				String base = getPackagePath(key);
				// One leading and one trailing slash are trimmed so each join adds exactly one
				// separator, e.g. "/docs/api/" becomes "docs/api".
				if (base.startsWith("/")) {
					base=base.substring(1);
				}
				if (base.endsWith("/")) {
					base=base.substring(0, base.length()-1);
				}
				String iref = getInternalPath(key);
				if (iref.startsWith("/")) {
					iref=iref.substring(1);
				}
				if (iref.endsWith("/")) {
					iref=iref.substring(0, iref.length()-1);
				}
				String href="";
				if (local && filesystem) {
					href="file:/" + base +"/" + fqnRef + ".html";
				} else if (local && !filesystem) {
					href = "jar:file:/" + base+"!/" + iref + "/" + fqnRef + ".html";
				} else if (!local && filesystem) {
					href = "http://" + base + "/" + fqnRef + ".html";
				} else {
					// neither local nor filesystem: no way to build a reference
					return null;
				}
				return href;
			}
		}
		// No prefix matched.
		return null;
	}

	/**
	 * getBytes and toXMLString's ostream.toString both use the platform default charset, so a
	 * round trip stays consistent. The top-level object is cast to HashMap.
	 */
	public static HashMap fromXMLString(String storeXml) {
		byte[] istream = storeXml.getBytes();
		XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(istream));
		return (HashMap) decoder.readObject();
	}

	public static String toXMLString(HashMap store) {
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(ostream);
		encoder.writeObject(store);
		// Closing flushes the encoder's XML into the stream before it is read back as a String.
		encoder.close();
		return ostream.toString();
	}

	/**
	 * Every entry lists its values in the order of the index constants, and its key equals its
	 * package prefix. The jar paths are built on the platform's install location.
	 */
	public static String constructDefaultStore() {
		HashMap specs=new HashMap();
		LinkedList jdtSpec=new LinkedList();
		jdtSpec.add("org/eclipse/jdt/");
		jdtSpec.add(Platform.getInstallLocation().getURL().getPath() + "plugins/org.eclipse.jdt.doc.isv_3.3.0.v20080204-1800.jar");
		jdtSpec.add(new Boolean(true));
		jdtSpec.add(new Boolean(false));
		jdtSpec.add(new Boolean(false));
		jdtSpec.add(new Boolean(true));
		jdtSpec.add("reference/api/");
		specs.put("org/eclipse/jdt/",jdtSpec);

		// Because "org/eclipse/ltk/" and "org/eclipse/jdt/" are longer than "org/eclipse/",
		// constructHRef picks them ahead of the general entry.
		LinkedList ltkSpec=new LinkedList();
		ltkSpec.add("org/eclipse/ltk/");
		ltkSpec.add(Platform.getInstallLocation().getURL().getPath() + "plugins/org.eclipse.platform.doc.isv_3.4.0.v20080204-1800.jar");
		ltkSpec.add(new Boolean(true));
		ltkSpec.add(new Boolean(false));
		ltkSpec.add(new Boolean(false));
		ltkSpec.add(new Boolean(true));
		ltkSpec.add("reference/api/");
		specs.put("org/eclipse/ltk/",ltkSpec);

		LinkedList eclipseSpec=new LinkedList();
		eclipseSpec.add("org/eclipse/");
		eclipseSpec.add(Platform.getInstallLocation().getURL().getPath() + "plugins/org.eclipse.platform.doc.isv_3.4.0.v20080204-1800.jar");
		eclipseSpec.add(new Boolean(true));
		eclipseSpec.add(new Boolean(false));
		eclipseSpec.add(new Boolean(false));
		eclipseSpec.add(new Boolean(true));
		eclipseSpec.add("reference/api/");
		specs.put("org/eclipse/",eclipseSpec);

		LinkedList osgiSpec = new LinkedList();
		osgiSpec.add("org/osgi/");
		osgiSpec.add("www.osgi.org/javadoc/r4/");
		osgiSpec.add(new Boolean(false));
		osgiSpec.add(new Boolean(true));
		osgiSpec.add(new Boolean(true));
		osgiSpec.add(new Boolean(false));
		osgiSpec.add("reference/osgi/");
		specs.put("org/osgi/", osgiSpec);

		LinkedList javaSpec = new LinkedList();
		javaSpec.add("java/");
		javaSpec.add("C:/Sun/Sdk1.5/docs/api");
		// Local and filesystem are both true, so a file: URL is built and the empty internal path
		// is never used.
		javaSpec.add(new Boolean(true));
		javaSpec.add(new Boolean(false));
		javaSpec.add(new Boolean(true));
		javaSpec.add(new Boolean(false));
		javaSpec.add("");
		specs.put("java/", javaSpec);

		LinkedList javaxSpec = new LinkedList();
		javaxSpec.add("javax/");
		javaxSpec.add("C:/Sun/Sdk1.5/docs/api");
		javaxSpec.add(new Boolean(true));
		javaxSpec.add(new Boolean(false));
		javaxSpec.add(new Boolean(true));
		javaxSpec.add(new Boolean(false));
		javaxSpec.add("");
		specs.put("javax/",javaxSpec);

		LinkedList pdfboxSpec=new LinkedList();
		pdfboxSpec.add("org/pdfbox/");
		pdfboxSpec.add("www.jdocs.com/pdfbox/0.6.6/api/");
		pdfboxSpec.add(new Boolean(false));
		pdfboxSpec.add(new Boolean(true));
		pdfboxSpec.add(new Boolean(true));
		pdfboxSpec.add(new Boolean(false));
		pdfboxSpec.add("");
		specs.put("org/pdfbox/", pdfboxSpec);

		return toXMLString(specs);

	}

	/**
	 * Longer strings sort first, and equal lengths fall back to String.compareTo. Distinct strings
	 * never compare as 0, so the TreeSet keeps every key.
	 */
	class KeyComparator implements Comparator{

		@Override
		public int compare(Object o1, Object o2)
		{
			String s1=(String)o1;
			String s2=(String)o2;

			if (s1.length() < s2.length())
				return 1;
			else if (s1.length() > s2.length())
				return -1;
			else
				return s1.compareTo(s2);
		}

	}
}
