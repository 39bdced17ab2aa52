#!/bin/bash
# Stand-in server files, made under target/standin by the build (run from the project root):
# a hosts file that points (at the loopback address given as $1, 127.0.0.1 by default) the app's hosts at this machine, and one self-signed TLS key for all
# of them (servidor.p12) with a trust store holding its certificate (confianca.p12).
set -euo pipefail
dir=target/standin
hosts="api.example api.mail-service.example api.mailroom.example api.sample-host.example api.servico.example apicorrespondencia.example backend.example consumo-api.example correspondencia.example dados.exemplo.example login.exemplo.example patrimonio.example patrimonioapi.example portal.exemplo.example portarias.example portarias.servico.example servicoacesso.example"
mkdir -p "$dir"
echo "${1:-127.0.0.1} localhost $hosts" > "$dir/hosts"
if [ ! -f "$dir/servidor.p12" ] || [ ! -f "$dir/confianca.p12" ]; then
  rm -f "$dir/servidor.p12" "$dir/confianca.p12"
  san="$(printf 'dns:%s,' $hosts)dns:localhost,ip:127.0.0.1"
  keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.example" \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$dir/servidor.p12" -storepass standin -keypass standin
  keytool -exportcert -rfc -alias standin -storetype PKCS12 -keystore "$dir/servidor.p12" -storepass standin -file "$dir/servidor.pem"
  keytool -importcert -noprompt -alias standin -file "$dir/servidor.pem" -storetype PKCS12 -keystore "$dir/confianca.p12" -storepass standin
fi
