#!/bin/sh
# Stand-in for the app's servers (catalogs, cloud, community, news, RSS, licence, mail), for local
# runs and tests; not the real service. Compiles it into /tmp and starts it in the foreground.
# Usage: stubs/server/run.sh [dataDir] [workDir]   (defaults: stubs/server/data, a new temp folder)
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
OUT=${STANDIN_CLASSES:-/tmp/standin-classes}
mkdir -p "$OUT"
javac -d "$OUT" "$HERE"/standin/*.java
exec java -Dstandin.home="$HERE" -cp "$OUT" standin.StandInServer "$@"
