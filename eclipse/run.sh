#!/bin/bash
# Starts the Eclipse host assembled by eclipse/assemble.py (default folder eclipse/target).
#   run.sh [--sim]    the IDE workbench with the project's plug-ins (under Xvfb when there is no DISPLAY);
#                     --sim opens the SIM Phone view
#   run.sh --check-ui the workbench on a fresh workspace under Xvfb: SIM Phone view opens, both launch types'
#                     tab groups create their tabs, the model presentation is made; then it closes
#   run.sh --check-debug  starts the MRCP stand-in and the voice server (debug mode) from the built jars, then in
#                     the workbench under Xvfb: a Debug launch of a small document stops at a line breakpoint,
#                     variables, evaluate, resume, a SIM phone key ends it; a Run launch plays it through
#   run.sh --check    headless check, run twice on a fresh workspace: bundles resolved and active, extensions
#                     registered, a VoiceXML line breakpoint set in the first run restored in the second
# OUT=<dir> selects another assembly folder; further arguments go to the framework.
set -u
HERE="$(cd "$(dirname "$0")" && pwd)"
OUT="${OUT:-$HERE/target}"
FW="$OUT/eclipse/org.eclipse.osgi.jar"
# the workbench runs through the Equinox launcher, which ends the process when the application ends (File > Exit);
# "java -jar" of the framework keeps it up (osgi.noShutdown=true), as the headless --check wants
LAUNCHER="$OUT/eclipse/org.eclipse.equinox.launcher.jar"
# the sound device stand-in (stubs/, soundstub) where the JDK looks for mixer providers
SOUND="-Xbootclasspath/a:$OUT/eclipse/soundstub.jar"
# cmd.exe of the stand-in voice server install (the runtime plug-in starts and stops the server through it)
export PATH="$OUT/bin:$PATH"
[ -f "$FW" ] || { echo "run.sh: no host in $OUT, run eclipse/assemble.py first" >&2; exit 2; }
if [ "${1:-}" = "--check" ]; then
  shift
  WS="$OUT/check-workspace"
  rm -rf "$WS" "$OUT/check-configuration"
  status=0
  for mode in create verify; do
    # a copy of the configuration per check, so the check leaves the assembled one untouched
    rm -rf "$OUT/check-configuration"; mkdir -p "$OUT/check-configuration"
    cp "$OUT/configuration/config.ini" "$OUT/check-configuration/"
    # the verdict is the line the check prints (the framework's shutdown sets the exit code)
    timeout 180 java -Dvoice.hostcheck=$mode -Declipse.ignoreApp=true -Dosgi.noShutdown=true \
      -Djava.awt.headless=true "$SOUND" -jar "$FW" -configuration "file:$OUT/check-configuration/" -data "$WS" -consoleLog "$@" \
      2>&1 | tee "$OUT/check-$mode.log"
    grep -q "^HOSTCHECK PASS" "$OUT/check-$mode.log" || status=1
  done
  [ $status = 0 ] && echo "run.sh --check: passed" || echo "run.sh --check: FAILED"
  exit $status
fi
if [ "${1:-}" = "--check-debug" ]; then
  # a Debug and a Run launch in the workbench against the MRCP stand-in and the voice server started here from
  # the built jars (server on 127.0.0.2:5070 in debug mode: not this host's address, so the delegate doesn't start
  # one itself; MRCP on 5554)
  shift; ROOT="$(dirname "$HERE")"; W="$OUT/check-debug-wvx"; rm -rf "$OUT/check-debug-workspace" "$W"
  mkdir -p "$W/vxicache" "$W/config"; echo "com.ibm.vxi.intp.debugmode=true" > "$W/config/wvx.properties"
  cp -r "$ROOT/004_server/src/main/resources/vxml" "$W/"
  SCP="$(ls "$ROOT"/{stubs,003_server,004_server,008_vxi,009_srvc,010_vxmlev}/target/*-1.0-SNAPSHOT.jar "$OUT"/plugins/com.ibm.voice.server.lib_*/{js,xercesImpl}-*.jar | tr '\n' :)"
  java -cp "$SCP" mrcpstub.MRCPServer 5554 > "$OUT/check-debug-mrcp.log" 2>&1 & MRCP=$!
  java -cp "$SCP" -DWVX_ROOT="$W" -Dcom.ibm.voice.server.cc.sip.address=127.0.0.2 \
    -Dcom.ibm.voice.server.vc.mrcpuri.tts=rtsp://127.0.0.1:5554/media/synthesizer \
    -Dcom.ibm.voice.server.vc.mrcpuri.asr=rtsp://127.0.0.1:5554/media/recognizer \
    com.ibm.voice.server.cc.sip.CallControlSIPlet > "$OUT/check-debug-server.log" 2>&1 & SERVER=$!
  sleep 5
  CMD=(java -Dvoice.hostcheck=debug -Dorg.eclipse.swt.internal.gtk.disablePrinting "$SOUND" -jar "$LAUNCHER" \
    -configuration "file:$OUT/configuration/" -data "$OUT/check-debug-workspace" -consoleLog "$@")
  [ -z "${DISPLAY:-}" ] && CMD=(xvfb-run -a -s "-screen 0 1280x1024x24" "${CMD[@]}")
  timeout 300 "${CMD[@]}" 2>&1 | tee "$OUT/check-debug.log"
  kill $SERVER $MRCP
  grep -q "^HOSTCHECK PASS" "$OUT/check-debug.log"
  exit $?
fi
VIEW=()
if [ "${1:-}" = "--sim" ]; then shift; VIEW=(-Dvoice.showview=com.ibm.voicetools.sipclient.views.SIMPhone); fi
if [ "${1:-}" = "--check-ui" ]; then
  # the workbench on a fresh workspace: SIM Phone view, launch tab groups, model presentation
  shift; rm -rf "$OUT/check-ui-workspace"
  VIEW=(-Dvoice.hostcheck=ui -Dorg.eclipse.swt.internal.gtk.disablePrinting)
  CMD=(java "${VIEW[@]}" "$SOUND" -jar "$LAUNCHER" -configuration "file:$OUT/configuration/" -data "$OUT/check-ui-workspace" -consoleLog "$@")
  [ -z "${DISPLAY:-}" ] && CMD=(xvfb-run -a -s "-screen 0 1280x1024x24" "${CMD[@]}")
  timeout 300 "${CMD[@]}" 2>&1 | tee "$OUT/check-ui.log"
  grep -q "^HOSTCHECK PASS" "$OUT/check-ui.log"
  exit $?
fi
CMD=(java "${VIEW[@]}" "$SOUND" -jar "$LAUNCHER" -configuration "file:$OUT/configuration/" -data "$OUT/workspace" -consoleLog "$@")
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "${CMD[@]}"
fi
exec "${CMD[@]}"
