#!/usr/bin/env bash
# Starts the app in MicroEmulator's window (under Xvfb when there is no display), with the
# 240x320 device of devices/, the memory card and RMS in run/home, and the JVM's HTTP proxy
# pointed at the local backend stand-in, which this script starts too.
#   ./start.sh            build if needed, then run; stop with Ctrl-C
set -euo pipefail
cd "$(dirname "$0")"
RUN=${RUN:-$PWD/run}
PORT=${PORT:-18080}
mkdir -p "$RUN/home"
[ -f target/classes/main/Quran.class ] || mvn -B -q -DskipTests package
[ -f target/classpath.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt):devices"
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true' EXIT
java -cp target/classes backend.Backend "$PORT" stubs/backend/data & pids+=($!)
if [ -z "${DISPLAY:-}" ]; then
	command -v Xvfb >/dev/null || { apt-get update -q && apt-get install -y -q xvfb; }
	Xvfb :99 -screen 0 1024x768x24 -nolisten tcp & pids+=($!)
	export DISPLAY=:99
	sleep 1
fi
java -Duser.home="$RUN/home" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" \
	org.microemu.app.Main --logCallLocation false --quit --impl org.microemu.cldc.file.FileSystem \
	-d s40/device.xml --appclasspath target/classes main.Quran
