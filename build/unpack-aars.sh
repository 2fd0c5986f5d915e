#!/usr/bin/env bash
# Unzips each AAR that Maven copied to target/aars/{main,test} into target/aar/<name> and unpacks its classes
# (classes.jar and libs/*.jar) into target/classes, or target/test-classes for the test AARs.
set -euo pipefail
target=$1
for kind in main test; do
  classes=$target/classes; [ "$kind" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target"/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    [ -f "$dir/.done" ] && [ "$dir/.done" -nt "$aar" ] && [ -d "$classes/META-INF" ] && continue
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
    touch "$dir/.done"
  done
done
