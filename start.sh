#!/usr/bin/env bash
# Starts the stand-ins (account server, cloud server, gateways) in their network namespace, then
# the app's launcher screen under Robolectric: it prints what the screen shows and saves
# target/screens/start.png. The stand-ins keep running until `bash stubs/standin.sh stop`.
set -u
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile || exit 1
exec 9>/tmp/velvinix-standin.lock
flock 9
# the stand-in must not inherit the lock, or it holds it until standin.sh stop
bash stubs/standin.sh start "$@" 9>&- || exit 1
mvn -B -q surefire:test -Dtest=StartApp -Dtest.output.toFile=false
