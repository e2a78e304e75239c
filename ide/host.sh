#!/usr/bin/env bash
# Lays out the plug-in's host, the Eclipse IDE 4.26 from Debian's packages, in HOSTDIR:
#   ide/host.sh HOSTDIR BUNDLE.jar...
# installs the Debian packages when they are missing, fetches the bundles Debian lacks from
# Maven Central and writes HOSTDIR/configuration/config.ini with the host's bundles and the
# given ones.
set -euo pipefail
host=$(realpath -m "$1"); shift
here=$(dirname "$(realpath "$0")")

packages="libeclipse-jdt-ui-java libeclipse-ui-ide-application-java libequinox-launcher-java
 libeclipse-e4-ui-workbench-addons-swt-java libeclipse-e4-ui-css-swt-theme-java
 libeclipse-ui-themes-java libeclipse-e4-ui-swt-gtk-java libeclipse-emf-ecore-change-java
 libeclipse-ui-navigator-resources-java libequinox-event-java libfelix-scr-java
 libcommons-jxpath-java libbatik-java libgtk-3-0 xvfb xauth xdg-utils"
if ! dpkg -s $packages >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $packages >/dev/null
fi

case "$(uname -m)" in
	aarch64) swt_fragment=org.eclipse.swt.gtk.linux.aarch64 ;;
	*) swt_fragment=org.eclipse.swt.gtk.linux.x86_64 ;;
esac
mkdir -p "$host/jars" "$host/configuration"
for artifact in org.osgi:org.osgi.service.event:1.4.1 org.osgi:org.osgi.service.prefs:1.1.2 \
	org.osgi:org.osgi.util.promise:1.2.0 org.osgi:org.osgi.util.function:1.2.0 \
	org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcpg-jdk18on:1.72 \
	javax.servlet:javax.servlet-api:3.1.0 org.eclipse.platform:org.eclipse.swt:3.122.0 \
	org.eclipse.platform:$swt_fragment:3.122.0; do
	name=$(echo "$artifact" | cut -d: -f2)-$(echo "$artifact" | cut -d: -f3).jar
	[ -f "$host/jars/$name" ] || mvn -B -q -f "$here/../pom.xml" -N dependency:copy \
		-Dartifact="$artifact" -DoutputDirectory="$host/jars" >/dev/null
done

bundles=()
for jar in /usr/lib/eclipse/plugins/*.jar; do
	case "$jar" in *org.eclipse.equinox.launcher_*|*org.eclipse.osgi_*) continue ;; esac
	bundles+=("$(realpath "$jar")")
done
for name in icu4j jna jna-platform atinject-jsr330-api xml-apis xml-apis-ext batik-css batik-i18n \
	batik-util batik-gui-util commons-jxpath org.apache.felix.scr geronimo-annotation-1.3-spec xz; do
	bundles+=("$(realpath "/usr/share/java/$name.jar")")
done
bundles+=("$host"/jars/*.jar)
for jar in "$@"; do bundles+=("$(realpath "$jar")"); done

list=""
for jar in "${bundles[@]}"; do
	entry="reference:file:$jar"
	case "$(basename "$jar")" in
		org.apache.felix.scr*) entry="$entry@2:start" ;;
		org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) entry="$entry@2:start" ;;
		org.eclipse.core.runtime_*) entry="$entry@4:start" ;;
	esac
	list="$list${list:+,}$entry"
done
cat > "$host/configuration/config.ini" <<EOT
osgi.framework=file:$(realpath /usr/lib/eclipse/plugins/org.eclipse.osgi_*.jar)
osgi.bundles.defaultStartLevel=4
osgi.bundles=$list
eclipse.application=org.eclipse.ui.ide.workbench
osgi.configuration.cascaded=false
osgi.checkConfiguration=true
eclipse.p2.data.area=@config.dir/../p2
EOT
