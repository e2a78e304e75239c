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


	private static int PACKAGEPREFIX = 0;
	private static int PACKAGEPATH = 1;
	private static int LOCAL = 2;
	private static int REMOTE = 3;
	private static int FILESYSTEM = 4;
	private static int CONTAINER = 5;
	private static int INTERNALPATH = 6;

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

	public String saveJDSpec() {
		return toXMLString(store);
	}

	public void loadJDSpec(String xml) {
		store = fromXMLString(xml);
	}

	public void removeJDSpecItem(String key) {
		store.remove(key);
	}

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

	public Set getKeys() {
		TreeSet treeset = new TreeSet(new KeyComparator());
		Iterator itr = store.keySet().iterator();
		while (itr.hasNext())
			treeset.add(new String((String) itr.next()));
		return treeset;
	}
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
			if (fqnRef.startsWith(key)) {
				boolean local = getLocal(key);
				boolean filesystem = getFilesystem(key);
				String base = getPackagePath(key);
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
		return null;
	}

	public static HashMap fromXMLString(String storeXml) {
		byte[] istream = storeXml.getBytes();
		XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(istream));
		return (HashMap) decoder.readObject();
	}

	public static String toXMLString(HashMap store) {
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(ostream);
		encoder.writeObject(store);
		encoder.close();
		return ostream.toString();
	}

	public static String constructDefaultStore() {
		HashMap hm=new HashMap();
		LinkedList l1=new LinkedList();
		l1.add("org/eclipse/jdt/");
		l1.add(Platform.getInstallLocation().getURL().getPath() + "plugins/org.eclipse.jdt.doc.isv_3.3.0.v20080204-1800.jar");
		l1.add(new Boolean(true));
		l1.add(new Boolean(false));
		l1.add(new Boolean(false));
		l1.add(new Boolean(true));
		l1.add("reference/api/");
		hm.put("org/eclipse/jdt/",l1);

		LinkedList l2=new LinkedList();
		l2.add("org/eclipse/ltk/");
		l2.add(Platform.getInstallLocation().getURL().getPath() + "plugins/org.eclipse.platform.doc.isv_3.4.0.v20080204-1800.jar");
		l2.add(new Boolean(true));
		l2.add(new Boolean(false));
		l2.add(new Boolean(false));
		l2.add(new Boolean(true));
		l2.add("reference/api/");
		hm.put("org/eclipse/ltk/",l2);

		LinkedList l3=new LinkedList();
		l3.add("org/eclipse/");
		l3.add(Platform.getInstallLocation().getURL().getPath() + "plugins/org.eclipse.platform.doc.isv_3.4.0.v20080204-1800.jar");
		l3.add(new Boolean(true));
		l3.add(new Boolean(false));
		l3.add(new Boolean(false));
		l3.add(new Boolean(true));
		l3.add("reference/api/");
		hm.put("org/eclipse/",l3);

		LinkedList l4 = new LinkedList();
		l4.add("org/osgi/");
		l4.add("www.osgi.org/javadoc/r4/");
		l4.add(new Boolean(false));
		l4.add(new Boolean(true));
		l4.add(new Boolean(true));
		l4.add(new Boolean(false));
		l4.add("reference/osgi/");
		hm.put("org/osgi/", l4);

		LinkedList l5 = new LinkedList();
		l5.add("java/");
		l5.add("C:/Sun/Sdk1.5/docs/api");
		l5.add(new Boolean(true));
		l5.add(new Boolean(false));
		l5.add(new Boolean(true));
		l5.add(new Boolean(false));
		l5.add("");
		hm.put("java/", l5);

		LinkedList l6 = new LinkedList();
		l6.add("javax/");
		l6.add("C:/Sun/Sdk1.5/docs/api");
		l6.add(new Boolean(true));
		l6.add(new Boolean(false));
		l6.add(new Boolean(true));
		l6.add(new Boolean(false));
		l6.add("");
		hm.put("javax/",l6);

		LinkedList l7=new LinkedList();
		l7.add("org/pdfbox/");
		l7.add("www.jdocs.com/pdfbox/0.6.6/api/");
		l7.add(new Boolean(false));
		l7.add(new Boolean(true));
		l7.add(new Boolean(true));
		l7.add(new Boolean(false));
		l7.add("");
		hm.put("org/pdfbox/", l7);

		return toXMLString(hm);

	}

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
