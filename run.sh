#!/usr/bin/env bash
# Starts the program in MicroEmulator: builds if needed, starts Xvfb where there is no DISPLAY,
# then runs org.microemu.app.Main midlet.GameMidlet on the built classes and their dependencies.
set -eu
cd "$(dirname "$0")"
[ -d target/classes ] || mvn -B -q -DskipTests package
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:99
  Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 &
  sleep 1
fi
exec java -cp "target/classes:$(cat target/cp.txt)" org.microemu.app.Main midlet.GameMidlet "$@"
