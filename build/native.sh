#!/usr/bin/env bash
# Native step of the Maven build (generate-sources): the JNI libraries that the code loads with System.loadLibrary
# (com_sxit_lib_DataProvider, romote_msg) are not served; their work is done by the Java stand-ins in stubs/, so
# the libraries are built empty with gcc into target/native, which surefire puts on java.library.path.
set -euo pipefail
out=$1/native
mkdir -p "$out"
for lib in com_sxit_lib_DataProvider romote_msg; do
  [ -f "$out/lib$lib.so" ] || gcc -shared -fPIC -x c /dev/null -o "$out/lib$lib.so"
done
