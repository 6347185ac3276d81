#!/bin/bash
# Stand-in de la tarjeta del titular (dispositivo PKCS#11) y de la librería del fabricante: un token SoftHSM2
# con los certificados de autenticación y firma de stubs/generado/ (hechos por stubs/pki/generar.sh) y sus llaves
# RSA privada y pública (cada trío con el mismo CKA_LABEL y CKA_ID), y la librería de SoftHSM2 en la ruta que
# AppPaths.getPkcsLibraryPath() busca en Linux: /usr/lib/SCMiddleware/libidop11.so.
# Usa la configuración del sistema (/etc/softhsm/softhsm2.conf, tokens en /var/lib/softhsm/tokens/): corra como
# root (el agente también, o su usuario en el grupo softhsm). Paquetes Debian: softhsm2, opensc, openssl.
# Uso: stubs/tarjeta/crear-token.sh [--segundo] [--vencido] [--extra] [--quitar]
#   sin opciones  rehace la tarjeta "TARJETA" de JUAN PEREZ SOTO (PIN 1234, PIN de SO 12345678)
#   --segundo     actúa sobre una segunda tarjeta, "TARJETA2", de MARIA ROJAS MORA (dos tarjetas)
#   --vencido     con los certificados vencidos
#   --extra       con un objeto de más: un certificado ajeno, sin la política de la tarjeta
#   --quitar      solo quita la tarjeta (retiro de la tarjeta)
# SoftHSM2 lee sus tokens al iniciar el proceso: un agente en marcha ve el retiro (--quitar) pero no una tarjeta
# hecha después de iniciarlo. SoftHSM2 nunca bloquea el PIN (no da CKR_PIN_LOCKED).
set -euo pipefail
G="$(cd "$(dirname "$0")/.." && pwd)/generado"
LIB=/usr/lib/softhsm/libsofthsm2.so
ETIQUETA=TARJETA PERSONA=juan VENCIDO= EXTRA= QUITAR=
for o in "$@"; do
	case $o in
		--segundo) ETIQUETA=TARJETA2 PERSONA=maria ;;
		--vencido) VENCIDO=-vencido ;;
		--extra) EXTRA=si ;;
		--quitar) QUITAR=si ;;
		*) echo "Opción desconocida: $o" >&2; exit 1 ;;
	esac
done
[ -f "$G/$PERSONA-firma.crt" ] || "$(dirname "$0")/../pki/generar.sh"
mkdir -p /usr/lib/SCMiddleware && ln -sf "$LIB" /usr/lib/SCMiddleware/libidop11.so

softhsm2-util --delete-token --token "$ETIQUETA" >/dev/null 2>&1 || true
[ -n "$QUITAR" ] && { echo "Tarjeta $ETIQUETA quitada"; exit 0; }
softhsm2-util --init-token --free --label "$ETIQUETA" --pin 1234 --so-pin 12345678

T=$(mktemp -d) && trap 'rm -rf "$T"' EXIT
# escriba <archivo DER> <tipo> <id> <etiqueta>
escriba() {
	pkcs11-tool --module "$LIB" --token-label "$ETIQUETA" --login --pin 1234 \
		--write-object "$1" --type "$2" --id "$3" --label "$4" >/dev/null
}
# par <uso> <id> <etiqueta>: certificado, llave privada y llave pública
par() {
	openssl x509 -in "$G/$PERSONA-$1$VENCIDO.crt" -outform DER -out "$T/$1.cer"
	openssl pkey -in "$G/$PERSONA-$1.key" -outform DER -out "$T/$1.key"
	openssl pkey -in "$G/$PERSONA-$1.key" -pubout -outform DER -out "$T/$1.pub"
	escriba "$T/$1.cer" cert "$2" "$3"
	escriba "$T/$1.key" privkey "$2" "$3"
	escriba "$T/$1.pub" pubkey "$2" "$3"
}
par autenticacion 01 AUTENTICACION
par firma 02 FIRMA
if [ -n "$EXTRA" ]; then
	openssl x509 -in "$G/ajeno.crt" -outform DER -out "$T/ajeno.cer"
	escriba "$T/ajeno.cer" cert 03 AJENO
fi
pkcs11-tool --module "$LIB" --token-label "$ETIQUETA" --list-objects
