#!/usr/bin/env bash
# Startet den Dienst auf der lokalen Beispieldatenbank, mit dem Stand-in des Stammdatendienstes
# (stubs/Stammdatendienst.java), den der Dienst als HTTP-Proxy erreicht.
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/prepare-db.sh
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cp="target/classes:$(cat target/classpath.txt)"
stammdatenPort=6199
java -cp "$cp" stubs/Stammdatendienst.java "$stammdatenPort" &
trap 'kill $!' EXIT
MARLIN_STAMMDATEN_PORT=80 java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$stammdatenPort" \
    -cp "$cp" luwa.marlin.ship_library.ShipLibrary
