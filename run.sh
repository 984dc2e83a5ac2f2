#!/bin/sh
# Starts the stand-in game (stubs/) with the mod and plays a session script (a file, or standard input).
# The current directory is the game's run directory (config/ is written there).
set -e
here="$(cd "$(dirname "$0")" && pwd)"
[ -f "$here/target/classpath.txt" ] && [ -d "$here/target/classes" ] || \
    (cd "$here" && mvn -q -f stubs/pom.xml install && mvn -q package -DskipTests)
exec java -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" xenhost.Launch "$@"
