#!/bin/sh
# Run by Maven (exec, phase generate-sources): copies src/main/java to target/src, less the files
# listed in not-built.txt (first-commit files not joined to the build yet), so that kotlinc and
# javac both read only the staged files.
set -eu
rm -rf target/src; mkdir -p target; cp -r src/main/java target/src
grep -v '^#' not-built.txt | sed '/^$/d; s|^|target/src/|' | xargs rm -f
