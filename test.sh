#!/usr/bin/env bash
# Builds the app and its stand-ins, starts the stand-ins in their network namespace, runs the
# tests, and stops the stand-ins again.
set -u
cd "$(dirname "$0")"
mvn -B -q -DskipTests test-compile || exit 1
bash stubs/standin.sh start || exit 1
mvn -B test
rc=$?
bash stubs/standin.sh stop
exit $rc
