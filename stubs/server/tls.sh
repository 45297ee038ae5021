#!/bin/sh
# Stand-in TLS material: makes the self-signed certificate (also its own CA)
# that the stand-in update/activation and reputation servers present.
set -e
dir=$(CDPATH= cd -- "$(dirname -- "$0")" && pwd)
tls="$dir/tls"
if [ -f "$tls/cert.pem" ] && [ -f "$tls/key.pem" ]; then
    exit 0
fi
mkdir -p "$tls"
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 \
    -keyout "$tls/key.pem" -out "$tls/cert.pem" \
    -subj "/CN=update.vendor.example" \
    -addext "subjectAltName=DNS:update.vendor.example,DNS:orsp.vendor.example" \
    -addext "basicConstraints=critical,CA:TRUE" \
    -addext "keyUsage=critical,digitalSignature,keyEncipherment,keyCertSign" \
    2>/dev/null
echo "tls.sh: made $tls/cert.pem and $tls/key.pem"
