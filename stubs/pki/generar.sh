#!/bin/bash
# Stand-in de la PKI (emisor de los certificados de la tarjeta y de los servidores): hace en stubs/generado/
# una CA de pruebas (ca.crt, ca.key), el certificado TLS de los servidores stand-in para 127.0.0.1 y localhost
# (servidor.p12, PKCS12, clave "changeit", alias "servidor"), los certificados de dos tarjetas (juan-*, maria-*:
# autenticación con la política 2.16.188.1.1.1.1.3 y firma con 2.16.188.1.1.1.1.2, cada uno con su llave RSA 2048,
# y su variante vencida *-vencido.crt con la misma llave), un certificado ajeno sin política (ajeno.crt, objeto
# de más en la tarjeta), un certificado para firmar jars (firmante-jar.p12, alias "firmante", clave "changeit")
# y los trust stores que lee el código (bccr.cacerts, ejemplo.cacerts: PKCS12 sin MAC con la CA bajo el alias
# "ca-cert-global-v4", que abren con cualquier clave). Idempotente: no rehace lo que existe.
# Uso: stubs/pki/generar.sh   (borre stubs/generado/ para empezar de cero; requiere openssl y keytool)
# Instalación: bccr.cacerts y ejemplo.cacerts van a /opt/Agente-MIBEDEX/lib/app/ (app.runtime.TrustStoreManager,
# AppPaths.getCacertsPath, ManejadorDeTrustStore); actualizador.system.PathManager busca bccr.cacerts en
# /opt/Firmador-BCCR/lib/app/.
set -euo pipefail
G="$(cd "$(dirname "$0")/.." && pwd)/generado"
mkdir -p "$G/ca" && cd "$G"
touch ca/index.txt
cat > ca/ca.cnf <<FIN
[req]
distinguished_name = dn
[dn]
[ca]
default_ca = prueba
[prueba]
database = $G/ca/index.txt
new_certs_dir = $G/ca
certificate = $G/ca.crt
private_key = $G/ca.key
default_md = sha256
policy = libre
unique_subject = no
rand_serial = yes
[libre]
commonName = supplied
[raiz]
basicConstraints = critical, CA:TRUE
keyUsage = critical, keyCertSign, cRLSign
subjectKeyIdentifier = hash
[servidor]
keyUsage = critical, digitalSignature, keyEncipherment
extendedKeyUsage = serverAuth
subjectAltName = IP:127.0.0.1, DNS:localhost
[autenticacion]
keyUsage = critical, digitalSignature, keyEncipherment
extendedKeyUsage = clientAuth
certificatePolicies = 2.16.188.1.1.1.1.3
[firma]
keyUsage = critical, digitalSignature, nonRepudiation
certificatePolicies = 2.16.188.1.1.1.1.2
[ajeno]
keyUsage = critical, digitalSignature
[codigo]
keyUsage = critical, digitalSignature
extendedKeyUsage = codeSigning
FIN
[ -f ca.key ] || openssl genpkey -quiet -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out ca.key
[ -f ca.crt ] || openssl req -x509 -key ca.key -out ca.crt -days 3650 \
	-config ca/ca.cnf -extensions raiz -subj "/C=CR/O=PRUEBAS/CN=CA DE PRUEBAS"

# hoja <nombre> <extensiones> <sujeto> [llave] [vencido]
hoja() {
	local llave=${4:-$1} fechas=(-days 1825)
	[ -f "$1.crt" ] && return
	[ -f "$llave.key" ] || openssl genpkey -quiet -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out "$llave.key"
	[ -n "${5:-}" ] && fechas=(-startdate "$(date -u -d '-2 years' +%Y%m%d%H%M%SZ)" -enddate "$(date -u -d '-1 day' +%Y%m%d%H%M%SZ)")
	openssl req -new -key "$llave.key" -subj "$3" -out "ca/$1.csr"
	openssl ca -batch -config ca/ca.cnf -extensions "$2" -preserveDN -notext "${fechas[@]}" \
		-in "ca/$1.csr" -out "$1.crt" 2>"ca/$1.log" || { cat "ca/$1.log"; exit 1; }
}

# tarjeta <prefijo> <identificación> <nombre> <nombre de pila> <apellidos>
tarjeta() {
	local s="/C=CR/O=PERSONA FISICA/OU=CIUDADANO/serialNumber=$2/SN=$5/GN=$4/CN=$3"
	hoja "$1-autenticacion" autenticacion "$s (AUTENTICACION)"
	hoja "$1-firma" firma "$s (FIRMA)"
	hoja "$1-autenticacion-vencido" autenticacion "$s (AUTENTICACION)" "$1-autenticacion" si
	hoja "$1-firma-vencido" firma "$s (FIRMA)" "$1-firma" si
}
tarjeta juan CPF-01-0123-0456 "JUAN PEREZ SOTO" JUAN "PEREZ SOTO"
tarjeta maria CPF-02-0234-0567 "MARIA ROJAS MORA" MARIA "ROJAS MORA"
hoja ajeno ajeno "/C=CR/O=OTRA ENTIDAD/CN=CERTIFICADO AJENO"
hoja servidor servidor "/C=CR/O=PRUEBAS/CN=localhost"
hoja firmante-jar codigo "/C=CR/O=PRUEBAS/CN=FIRMANTE DE JARS"

for p in servidor firmante-jar; do
	[ -f "$p.p12" ] || openssl pkcs12 -export -in "$p.crt" -inkey "$p.key" -certfile ca.crt \
		-name "${p%-jar}" -passout pass:changeit -out "$p.p12"
done
for t in bccr.cacerts ejemplo.cacerts; do
	[ -f "$t" ] || keytool -J-Dkeystore.pkcs12.macAlgorithm=NONE -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE \
		-importcert -noprompt -alias ca-cert-global-v4 -file ca.crt -keystore "$t" -storetype PKCS12 -storepass changeit
done
echo "PKI lista en $G"
