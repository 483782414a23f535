#!/bin/bash
# Starts the stand-in for the app's server (ApiServer.java) on port 443, after making its
# certificate for api.example, the trust store and the hosts file that the app's JVM reads.
# "start.sh <dir> --wait" only waits until the server answers.
set -euo pipefail
dir=$(mkdir -p "$1" && cd "$1" && pwd)
if [ "${2:-}" = --wait ]; then
  for _ in $(seq 300); do (: > /dev/tcp/127.0.0.1/443) 2>/dev/null && exit 0; sleep 0.1; done
  echo "the api.example stand-in did not start" >&2
  exit 1
fi
cd "$(dirname "$0")"
if [ ! -f "$dir/truststore.p12" ]; then
  rm -f "$dir/server.p12" "$dir/api.cer"
  keytool -genkeypair -alias api -keyalg RSA -dname CN=api.example -ext SAN=dns:api.example \
    -validity 3650 -keystore "$dir/server.p12" -storepass changeit
  keytool -exportcert -alias api -keystore "$dir/server.p12" -storepass changeit -file "$dir/api.cer"
  keytool -importcert -noprompt -alias api -file "$dir/api.cer" -keystore "$dir/truststore.p12" -storepass changeit
fi
printf '127.0.0.1 localhost\n127.0.0.1 api.example\n' > "$dir/hosts"
exec java ApiServer.java 443 data settings.properties "$dir/server.p12" changeit
