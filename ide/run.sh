#!/usr/bin/env bash
# Builds the plug-in and starts the Eclipse IDE with it on the current DISPLAY:
#   ide/run.sh [WORKSPACE]        (default workspace: ./workspace)
set -euo pipefail
cd "$(dirname "$0")/.."
workspace=$(realpath -m "${1:-workspace}")
mvn -B -q install -DskipTests
bash ide/host.sh target/host net.fenbenia.jdoceditor/target/net.fenbenia.jdoceditor-1.0.0.jar
exec java -Xmx2g -jar /usr/share/java/equinox-launcher.jar -install "$PWD/target/host" \
	-configuration "$PWD/target/host/configuration" -data "$workspace" \
	-application org.eclipse.ui.ide.workbench -nosplash -consoleLog -clean
