#!/usr/bin/env bash
# Starts the program in MicroEmulator: builds if needed, starts Xvfb where there is no DISPLAY,
# starts the stand-ins (ad gateway, update server) and BlueCove's emulated Bluetooth stack when they
# are not running yet, compiles the SMS stand-in (stubs/sms, ahead of microemu-jsr-120's empty
# sms:// connection on the class path), then runs org.microemu.app.Main midlet.GameMidlet on the built classes.
# Run it twice for two phones: the second window finds the first one's stand-ins and stack.
# UPDATE_VERSION sets the version the update stand-in offers (the game itself is 1.0.0).
set -eu
cd "$(dirname "$0")"
[ -d target/classes ] || mvn -B -q -DskipTests package
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp=$(cat target/cp.txt)
[ -d target/sms ] || javac --release 8 -cp "$cp" -d target/sms stubs/sms/*.java
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:99
  Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 &
  sleep 1
fi
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
up 8770 || { java stubs/adgateway/AdGateway.java 8770 >target/adgateway.log 2>&1 & }
up 8765 || { java stubs/updateserver/UpdateServer.java 8765 "${UPDATE_VERSION:-1.0.1}" >target/updateserver.log 2>&1 & }
up 8090 || { java -cp "$cp" com.intel.bluetooth.emu.EmuServer >target/emuserver.log 2>&1 & }
for p in 8770 8765 8090; do for i in $(seq 50); do up $p && break; sleep 0.2; done; done
exec java -Dbluecove.stack=emulator \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8770 -Dhttp.nonProxyHosts='localhost|127.0.0.1' \
  -Dupdate.url=http://127.0.0.1:8765/update \
  -cp "target/classes:target/sms:$cp" org.microemu.app.Main \
  --propertiesjad stubs/adgateway/standin.jad --resizableDevice 240 320 midlet.GameMidlet "$@"
