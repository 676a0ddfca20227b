#!/usr/bin/env bash
# Starts the app in MicroEmulator on a 240x400 screen, with the stand-ins from stubs/: the map,
# search and route server (stubs.MapServer, 127.0.0.1:18080) and the phone's SMS, contacts,
# location and push stand-ins (settings below). Extra arguments go to the JVM, e.g.
#   bash stubs/start.sh -Dlocation.fix=error            a GPS that finds no fix
#   bash stubs/start.sh -Dpush.connections=sms://:5000   a push start (text in target/sms-inbox.txt)
#   bash stubs/start.sh -Dstub.latestBuild=2             the server offers build 2 (the app is build 1)
set -eu
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/classes:$(cat target/cp.txt)"
java -cp "$CP" "$@" stubs.MapServer &
server=$!
trap 'kill $server' EXIT
java -cp "$CP" -Dmicroedition.location.version=1.0 -Dlocation.fix=28.6139,77.2090 \
  -Dsms.outbox=target/sms-outbox.txt -Dsms.inbox=target/sms-inbox.txt -Dpim.contacts=stubs/phone/contacts.csv \
  "$@" stubs.PushStart --resizableDevice 240 400 --appclassloader system \
  com.raldenex.midlet.AppMIDlet --propertiesjad src/main/jad/app.jad
