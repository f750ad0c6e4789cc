#!/usr/bin/env bash
# Builds the app and its stand-ins, starts the stand-ins in their network namespace, runs the
# tests (all, or the test classes named as arguments), and stops the stand-ins again.
# The namespace and the phone's UDP port are machine-wide, so runs take a lock.
set -u
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile || exit 1
exec 9>/tmp/velvinix-standin.lock
flock 9
bash stubs/standin.sh start || exit 1
if [ $# -gt 0 ]; then
    mvn -B -q surefire:test -Dtest="$(IFS=,; echo "$*")"
else
    mvn -B test
fi
rc=$?
bash stubs/standin.sh stop
exit $rc
