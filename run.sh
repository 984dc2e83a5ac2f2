#!/bin/sh
# Starts the stand-in game (stubs/) with the mod and plays a session script (a file, or standard input).
# Usage: run.sh [-Dname=value ...] SCRIPT   (leading -D options are system properties for the game)
# The current directory is the game's run directory (config/ is written there).
set -e
here="$(cd "$(dirname "$0")" && pwd)"
[ -f "$here/target/classpath.txt" ] && [ -d "$here/target/classes" ] || \
    (cd "$here" && mvn -q -f stubs/pom.xml install && mvn -q package -DskipTests)
props=""
while [ $# -gt 0 ] && [ "${1#-D}" != "$1" ]; do props="$props $1"; shift; done
# shellcheck disable=SC2086
exec java $props -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" xenhost.Launch "$@"
