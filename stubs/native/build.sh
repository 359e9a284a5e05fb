#!/bin/bash
# Builds the native stand-ins of stubs/native into target/native (found through java.library.path).
# Under Robolectric (SDK 35) the decoder loads barcodereader80 only.
set -e
out=target/native; mkdir -p $out
jh=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(which javac))))}
cc() { gcc -shared -fPIC -I$jh/include -I$jh/include/linux -o $out/lib$1.so stubs/native/$2; }
cc serial_port serial_port.c
cc system_control system_control.c
for l in IAL SDL barcodereader80; do cc $l empty.c; done
