#!/usr/bin/env bash
# Runs the plug-in's tests inside the Eclipse IDE, on the current DISPLAY: builds a test fragment
# of the plug-in bundle, starts the workbench with both, and prints the results. The fragment's
# startup class runs the tests once the workbench is up, then closes it.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$PWD/target/test-harness
bundle=net.fenbenia.jdoceditor/target/net.fenbenia.jdoceditor-1.0.0.jar
rm -rf "$out"
mkdir -p "$out/classes/lib"
[ -f "$bundle" ] || mvn -B -q install -DskipTests
bash ide/host.sh target/host
for artifact in junit:junit:4.13.2 org.hamcrest:hamcrest-core:1.3; do
	mvn -B -q -N dependency:copy -Dartifact=$artifact -DoutputDirectory="$out/classes/lib" -Dmdep.stripVersion=true >/dev/null
done
unzip -q "$bundle" 'lib/*' -d "$out/bundle"
cp=$(ls /usr/lib/eclipse/plugins/*.jar target/host/jars/*.jar "$bundle" "$out"/bundle/lib/*.jar "$out"/classes/lib/*.jar | tr '\n' :)
javac -nowarn -d "$out/classes" -cp "$cp" $(find test-harness/src -name '*.java')
cp -r test-harness/resources/. "$out/classes/"
cp swt-spell/src/test/resources/dict.zip "$out/classes/"
jar cfm "$out/net.fenbenia.jdoceditor.tests.jar" test-harness/MANIFEST.MF -C "$out/classes" .
bash ide/host.sh target/host "$bundle" "$out/net.fenbenia.jdoceditor.tests.jar"
# a home of its own: words the tests add to the personal dictionary stay out of the user's
timeout 900 java -Xmx2g -Duser.home="$out/home" -Djdoceditor.test.result="$out/result.txt" -jar /usr/share/java/equinox-launcher.jar \
	-install "$PWD/target/host" -configuration "$PWD/target/host/configuration" -data "$out/workspace" \
	-application org.eclipse.ui.ide.workbench -nosplash -consoleLog -clean > "$out/ide.log" 2>&1 || true
if [ ! -f "$out/result.txt" ]; then
	tail -50 "$out/ide.log"
	echo "the IDE tests did not run"
	exit 1
fi
echo
cat "$out/result.txt"
grep -q '^[0-9]* passed, 0 failed$' "$out/result.txt"
