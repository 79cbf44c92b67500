#!/usr/bin/env bash
# Stand-in for the parts of a phone that the video maker relies on: /system/bin/chmod, and the
# app's data folder /data/data/<package>/ where it installs and runs its ffmpeg. Run as root.
set -eu
mkdir -p /system/bin /data/data/biznified.myphotovideocollage
[ -e /system/bin/chmod ] || ln -s "$(command -v chmod)" /system/bin/chmod
