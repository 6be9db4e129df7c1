#!/bin/sh
# Stand-in for the application server's startserver.bat of the voice toolkit's server install: starts this
# project's voice server (com.ibm.voice.server.cc.sip.CallControlSIPlet, SIP on 127.0.0.1:5070) and the MRCP
# speech server stand-in (mrcpstub.MRCPServer) from the jars in ../lib, and exits once both listen
# (exit 0) or one of them has ended (exit 1). usage: startserver.bat <server name>
WAS="$(cd "$(dirname "$0")/.." && pwd)"
LOGS="$WAS/logs/${1:-IBMVoiceServer}"
WVX_ROOT="$(cd "$WAS/../.." && pwd)/VoiceToolkit/VXML"
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
mkdir -p "$LOGS" "$WVX_ROOT/vxicache"
# the speech server listens on the port of the synthesizer URI the voice server is set to use
TTS=$(sed -n 's/^com\.ibm\.voice\.server\.vc\.mrcpuri\.tts=//p' "$WVX_ROOT/config/wvx.properties" | tail -1)
for p in voiceserver mrcp; do
  if [ -f "$LOGS/$p.pid" ] && kill -0 "$(cat "$LOGS/$p.pid")" 2>/dev/null; then
    echo "startserver: $p already running (pid $(cat "$LOGS/$p.pid"))"; exit 1
  fi
done
nohup "$JAVA" -cp "$WAS/lib/*" ${TTS:+-Dcom.ibm.voice.server.vc.mrcpuri.tts=$TTS} mrcpstub.MRCPServer \
  > "$LOGS/mrcp.log" 2>&1 < /dev/null &
echo $! > "$LOGS/mrcp.pid"
nohup "$JAVA" -cp "$WAS/lib/*" -DWVX_ROOT="$WVX_ROOT" com.ibm.voice.server.cc.sip.CallControlSIPlet \
  > "$LOGS/voiceserver.log" 2>&1 < /dev/null &
echo $! > "$LOGS/voiceserver.pid"
while :; do
  up=0
  grep -q "^MRCP v1 stand-in listening" "$LOGS/mrcp.log" && up=$((up + 1))
  grep -q "^Voice server listening for SIP" "$LOGS/voiceserver.log" && up=$((up + 1))
  [ $up = 2 ] && { echo "startserver: voice server and MRCP stand-in started, logs in $LOGS"; exit 0; }
  for p in voiceserver mrcp; do
    if ! kill -0 "$(cat "$LOGS/$p.pid")" 2>/dev/null; then
      echo "startserver: $p ended, see $LOGS/$p.log"; cat "$LOGS/$p.log"; sh "$WAS/bin/stopserver.bat" "${1:-IBMVoiceServer}"; exit 1
    fi
  done
  sleep 0.5
done
