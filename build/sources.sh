#!/bin/bash
# Run by exec-maven-plugin at generate-sources while some issues are open: build/sources.sh <out dir> <path>...
# Copies src/main/java to <out dir>, leaving out each <path> (relative to src/main/java), whose issue has
# not landed yet. The pom compiles <out dir> in place of src/main/java.
set -euo pipefail
out=$1; shift
rm -rf "$out" && mkdir -p "$out" && cp -r src/main/java/. "$out/"
for p in "$@"; do rm -rf "${out:?}/$p"; done
