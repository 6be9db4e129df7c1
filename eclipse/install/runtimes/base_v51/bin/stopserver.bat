#!/bin/sh
# Stand-in for the application server's stopserver.bat of the voice toolkit's server install: stops the voice
# server and the MRCP speech server stand-in that startserver.bat started, and exits once both have ended.
# usage: stopserver.bat <server name>
WAS="$(cd "$(dirname "$0")/.." && pwd)"
LOGS="$WAS/logs/${1:-IBMVoiceServer}"
for p in voiceserver mrcp; do
  [ -f "$LOGS/$p.pid" ] || continue
  pid=$(cat "$LOGS/$p.pid")
  kill "$pid" 2>/dev/null
  n=0
  while kill -0 "$pid" 2>/dev/null; do
    n=$((n + 1)); [ $n = 40 ] && kill -9 "$pid" 2>/dev/null
    sleep 0.25
  done
  rm -f "$LOGS/$p.pid"
  echo "stopserver: $p stopped"
done
exit 0
