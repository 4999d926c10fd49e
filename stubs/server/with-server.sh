#!/bin/bash
# Runs a command with the stand-in server (stub_server.py: the shop's API and the VK API, a plain
# stand-in) answering on 127.0.0.1:443, then stops the server and exits with the command's code.
#   bash stubs/server/with-server.sh CMD ARGS...   run CMD ARGS with the server in the background
#   bash stubs/server/with-server.sh               run the server in the foreground
# First makes, if missing, a self-signed certificate for every name in stubs/hosts
# (target/stub-cert/) and a PKCS12 trust store holding it (target/stub-truststore.p12, password
# changeit), for the JVM: -Djdk.net.hosts.file=stubs/hosts
# -Djavax.net.ssl.trustStore=target/stub-truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
# STUB_PORT (default 443) and STUB_BIND (default 127.0.0.1) move the server.
set -e
cd "$(dirname "$0")/../.."

mkdir -p target
CERT_DIR=target/stub-cert
TRUST_STORE=target/stub-truststore.p12
PORT=${STUB_PORT:-443}
BIND=${STUB_BIND:-127.0.0.1}

if [ ! -f "$CERT_DIR/cert.pem" ] || [ ! -f "$CERT_DIR/key.pem" ]; then
    mkdir -p "$CERT_DIR"
    names=$(awk '$1 !~ /^#/ { for (i = 2; i <= NF; i++) print $i }' stubs/hosts | sort -u)
    san="IP:127.0.0.1"
    for name in $names; do
        san="$san,DNS:$name"
    done
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=shop.example" \
        -addext "subjectAltName=$san" \
        -keyout "$CERT_DIR/key.pem" -out "$CERT_DIR/cert.pem" 2>/dev/null
    rm -f "$TRUST_STORE"
fi
if [ ! -f "$TRUST_STORE" ]; then
    keytool -importcert -noprompt -storetype PKCS12 -alias stub-server \
        -file "$CERT_DIR/cert.pem" -keystore "$TRUST_STORE" -storepass changeit >/dev/null 2>&1
fi

SERVER=(python3 stubs/server/stub_server.py --bind "$BIND" --port "$PORT"
        --cert "$CERT_DIR/cert.pem" --key "$CERT_DIR/key.pem")
if [ $# -eq 0 ]; then
    exec "${SERVER[@]}"
fi

"${SERVER[@]}" > target/stub-server.log 2>&1 &
server_pid=$!
trap 'kill $server_pid 2>/dev/null; wait $server_pid 2>/dev/null' EXIT
for i in $(seq 1 100); do
    if ! kill -0 $server_pid 2>/dev/null; then
        echo "stub server did not start:" >&2
        cat target/stub-server.log >&2
        exit 1
    fi
    if python3 -c "import socket; socket.create_connection(('$BIND', $PORT), 1).close()" 2>/dev/null; then
        break
    fi
    sleep 0.1
done

set +e
"$@"
code=$?
exit $code
