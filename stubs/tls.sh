#!/usr/bin/env bash
# Makes the stand-in signage server's TLS key (target/stub-tls.p12) for the server's host names,
# and a trust store holding its certificate (target/stub-trust.p12) that the test JVM trusts.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/stub-trust.p12 ] && exit 0
mkdir -p target
san=$(awk '$2 != "localhost" {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=signage-stand-in \
  -ext "SAN=$san" -keystore target/stub-tls.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias stub -keystore target/stub-tls.p12 -storepass changeit -file target/stub.crt
keytool -importcert -noprompt -alias stub -file target/stub.crt -keystore target/stub-trust.p12 \
  -storetype PKCS12 -storepass changeit
