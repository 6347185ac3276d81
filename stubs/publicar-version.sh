#!/bin/sh
# Stand-in de la publicacion de una version nueva en el servidor de actualizaciones: recompila la constante de version
# del cliente (Contenedores.InformacionDeVersion.VERSION) o del actualizador (bccr.modelos.Constantes.VERSION_DE_ACTUALIZADOR)
# con el numero dado, la pone en el jar que sirve stubs/actualizaciones (que deja stubs/instalar.sh) y sube ese numero
# en su configuracion.properties. Uso: sh stubs/publicar-version.sh cliente 28 | sh stubs/publicar-version.sh actualizador 15
set -e
cd "$(dirname "$0")/.."
SERVIDO=stubs/actualizaciones/recursosLiberica17 TMP=$(mktemp -d)
if [ "$1" = cliente ]; then
  FUENTE=001_Contenedores/src/main/java/Contenedores/InformacionDeVersion.java CLASE=Contenedores/InformacionDeVersion.class
  JAR=bccr-firma-fva-clienteMultiplataforma.jar CLAVE=version
else
  FUENTE=002_bccr/src/main/java/bccr/modelos/Constantes.java CLASE=bccr/modelos/Constantes.class
  JAR=ServicioActualizadorClienteBCCR.jar CLAVE=versionDelActualizador
fi
sed "s/VERSION\(_DE_ACTUALIZADOR\)\{0,1\} *= *[0-9]*;/VERSION\1 = $2;/" $FUENTE > $TMP/$(basename $FUENTE)
javac -d $TMP $TMP/$(basename $FUENTE)
jar uf $SERVIDO/actualizador/$JAR -C $TMP $CLASE
[ "$1" = cliente ] && jarsigner -keystore stubs/generado/firmante-jar.p12 -storepass changeit $SERVIDO/actualizador/$JAR firmante > /dev/null
sed -i "s/^$CLAVE=.*/$CLAVE=$2/" $SERVIDO/configuracion.properties
echo "Publicado $JAR con $CLAVE=$2"
