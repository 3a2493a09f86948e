#!/usr/bin/env bash
# The start: runs the monitor server replacement (stubs/monitor) on this machine, then the app from its
# launcher activity under Robolectric, the host here, and prints what its first screens show.
# Usage: ./start.sh [PORT]
set -euo pipefail
cd "$(dirname "$0")"
port=${1:-8089}
mvn -q -B test-compile
java -cp target/classes monitor.MonitorServer "$port" &
server=$!
trap 'kill $server' EXIT
mvn -q -B surefire:test -Dtest=AppStart -Dmonitor.url="http://127.0.0.1:$port/monitorTC/"
