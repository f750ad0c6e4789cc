#!/bin/bash
# Starts and stops the stand-in for the app's outside parts (account HTTP server, cloud TCP
# server, gateway devices: stubs/standin, class standin.StandIn) in its own network namespace.
#
#   stubs/standin.sh start [standin options...]   (re)start; options go to the Java program
#   stubs/standin.sh stop
#
# Network: namespace "velvinix", veth pair vlx0 (host side, 10.77.0.1/24) and vlx1 (namespace
# side, 10.77.0.2/24). The stand-in listens on 10.77.0.2 only (HTTP 8080, cloud 27531/27532,
# gateway UDP 28530 and TCP 28536). Pid in target/standin.pid, log in target/standin.log.
set -u

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(dirname "$HERE")"
NS=velvinix
HOST_IF=vlx0
NS_IF=vlx1
HOST_ADDR=10.77.0.1/24
NS_ADDR=10.77.0.2/24
NS_IP=10.77.0.2
PIDFILE="$ROOT/target/standin.pid"
LOGFILE="$ROOT/target/standin.log"
CLASSES="$ROOT/target/classes"

find_gson() {
    local repo="$HOME/.m2/repository/com/google/code/gson/gson"
    if [ -f "$repo/2.10.1/gson-2.10.1.jar" ]; then
        echo "$repo/2.10.1/gson-2.10.1.jar"
    else
        ls "$repo"/*/gson-*.jar 2>/dev/null | grep -v -e sources -e javadoc | sort -V | tail -n 1
    fi
}

stop() {
    if [ -f "$PIDFILE" ]; then
        local pid
        pid="$(cat "$PIDFILE" 2>/dev/null)"
        if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
            kill "$pid" 2>/dev/null
            for _ in $(seq 1 50); do
                kill -0 "$pid" 2>/dev/null || break
                sleep 0.1
            done
            kill -9 "$pid" 2>/dev/null
        fi
        rm -f "$PIDFILE"
    fi
    # anything still left inside the namespace was started by this script
    if ip netns list 2>/dev/null | grep -qw "$NS"; then
        for p in $(ip netns pids "$NS" 2>/dev/null); do
            kill -9 "$p" 2>/dev/null
        done
    fi
    ip link del "$HOST_IF" 2>/dev/null
    ip netns del "$NS" 2>/dev/null
    return 0
}

start() {
    stop
    mkdir -p "$ROOT/target"
    local gson
    gson="$(find_gson)"
    if [ -z "$gson" ] || [ ! -f "$gson" ]; then
        echo "standin.sh: no gson jar under ~/.m2 (run mvn dependency:resolve first)" >&2
        return 1
    fi
    # The stand-in's classes normally come from the Maven build (stubs/ is a source root);
    # compile this package alone when they are missing or older than the sources.
    local cls="$CLASSES/standin/StandIn.class"
    if [ ! -f "$cls" ] || [ -n "$(find "$HERE/standin" -name '*.java' -newer "$cls" 2>/dev/null)" ]; then
        javac -encoding UTF-8 -d "$CLASSES" -cp "$gson" $(find "$HERE/standin" -name '*.java') || return 1
    fi

    ip netns add "$NS" || return 1
    ip link add "$HOST_IF" type veth peer name "$NS_IF" || { stop; return 1; }
    ip link set "$NS_IF" netns "$NS" || { stop; return 1; }
    ip addr add "$HOST_ADDR" brd + dev "$HOST_IF" || { stop; return 1; }
    ip link set "$HOST_IF" up || { stop; return 1; }
    ip netns exec "$NS" ip link set lo up || { stop; return 1; }
    ip netns exec "$NS" ip addr add "$NS_ADDR" brd + dev "$NS_IF" || { stop; return 1; }
    ip netns exec "$NS" ip link set "$NS_IF" up || { stop; return 1; }

    # ip netns exec and setsid both exec in place, so $! is the java process itself
    LC_ALL=C.UTF-8 setsid ip netns exec "$NS" java -Dfile.encoding=UTF-8 -cp "$CLASSES:$gson" \
        standin.StandIn "$@" </dev/null >"$LOGFILE" 2>&1 &
    echo $! >"$PIDFILE"

    local pid
    pid="$(cat "$PIDFILE")"
    for _ in $(seq 1 100); do
        if ! kill -0 "$pid" 2>/dev/null; then
            echo "standin.sh: stand-in exited during start; log follows" >&2
            cat "$LOGFILE" >&2
            stop
            return 1
        fi
        if (exec 3<>"/dev/tcp/$NS_IP/8080") 2>/dev/null; then
            echo "standin: up on $NS_IP (pid $pid, log $LOGFILE)"
            return 0
        fi
        sleep 0.2
    done
    echo "standin.sh: port 8080 on $NS_IP not open after 20 s; log follows" >&2
    cat "$LOGFILE" >&2
    stop
    return 1
}

cmd="${1:-}"
[ $# -gt 0 ] && shift
case "$cmd" in
    start) start "$@" ;;
    stop) stop ;;
    *) echo "usage: $0 start [standin options...] | stop" >&2; exit 2 ;;
esac
