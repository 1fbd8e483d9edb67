#!/usr/bin/env bash
# Makes the stand-in server's certificate (for the hosts the code names), a trust store holding
# it, and the hosts file that points those names at this machine.
set -euo pipefail
dir=$1
mkdir -p "$dir"
hosts="auth.call.draroria.com signal.draroria.com webrtc.example"
printf '127.0.0.1 localhost %s\n' "$hosts" > "$dir/hosts"
[ -f "$dir/stub.jks" ] && exit 0
keytool -genkeypair -keystore "$dir/server.jks" -storepass changeit -keypass changeit -alias stub \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=signal.draroria.com" \
    -ext "SAN=dns:auth.call.draroria.com,dns:signal.draroria.com,dns:webrtc.example,dns:localhost"
keytool -exportcert -keystore "$dir/server.jks" -storepass changeit -alias stub -file "$dir/stub.cer"
keytool -importcert -noprompt -keystore "$dir/stub.jks" -storepass changeit -alias stub -file "$dir/stub.cer"
