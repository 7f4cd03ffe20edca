#!/usr/bin/env bash
# Lays out the sources that are compiled: every file of src/main/java except those listed in
# build/not-yet-built.txt (one path a line, relative to src/main/java), as symbolic links in $2.
set -euo pipefail
root=$1; out=$2
list=${NYB:-$root/build/not-yet-built.txt}   # NYB=/dev/null compiles every file
rm -rf "$out"; mkdir -p "$out"
cd "$root/src/main/java"
find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's#^\./##' | sort |
  if [ -f "$list" ]; then grep -vxF -f <(grep -v '^#' "$list" | sed '/^$/d'); else cat; fi |
  while read -r f; do mkdir -p "$out/$(dirname "$f")"; ln -s "$PWD/$f" "$out/$f"; done
