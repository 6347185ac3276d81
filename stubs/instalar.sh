#!/bin/sh
# Stand-in del instalador del producto: arma /opt/Agente-MIBEDEX (carpeta privada de la instalacion) con el jar
# construido, como lo leen el actualizador y el agente; deja tambien los jars en la carpeta que sirve el stand-in
# del servidor de actualizaciones. Uso (como root, desde la raiz del proyecto): sh stubs/instalar.sh
set -e
cd "$(dirname "$0")/.."
RAIZ=/opt/Agente-MIBEDEX APP=/opt/Agente-MIBEDEX/lib/app GEN=stubs/generado
SERVIDO=stubs/actualizaciones/recursosLiberica17/actualizador
mvn -q -DskipTests package
mkdir -p $GEN $APP $RAIZ/bin $RAIZ/lib/javafx $RAIZ/lib/dependencias
# CA de prueba, certificados y firmante del jar del cliente (stubs/pki).
bash stubs/pki/generar.sh
rm -f $APP/bccr.cacerts
keytool -importcert -noprompt -alias ca-cert-global-v4 -file $GEN/ca.crt -keystore $APP/bccr.cacerts -storepass TRUSTSTORE_PASSWORD
# Jar del cliente (completo y firmado) y jar del actualizador (solo 002: el cliente debe cargarse del jar de la carpeta del usuario).
cp target/agente-mibedex.jar $APP/bccr-firma-fva-clienteMultiplataforma.jar
jarsigner -keystore $GEN/firmante-jar.p12 -storepass changeit $APP/bccr-firma-fva-clienteMultiplataforma.jar firmante
jar cf $APP/ServicioActualizadorClienteBCCR.jar -C target/classes bccr -C target/classes app/runtime -C target/classes app/updater -C target/classes log4j.properties
cp 001_Contenedores/src/main/resources/config.properties $APP/
cp $SERVIDO/Agente-MIBEDEX.png $RAIZ/lib/
cp $APP/*.jar $SERVIDO/
# Bibliotecas: JavaFX (modulos, jars de linux) aparte del resto.
rm -rf $RAIZ/lib/dependencias/* $RAIZ/lib/javafx/*
# La misma version recien instalada: que el actualizador copie de nuevo el jar del cliente a la carpeta del usuario.
rm -f ~/.cache/Agente-MIBEDEX/bccr-firma-fva-clienteMultiplataforma.jar
mvn -q dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory=$RAIZ/lib/dependencias
mv $RAIZ/lib/dependencias/javafx-*-linux.jar $RAIZ/lib/javafx/ && rm -f $RAIZ/lib/dependencias/javafx-*.jar
cat > $RAIZ/bin/Agente-MIBEDEX <<FIN
#!/bin/sh
exec java --module-path $RAIZ/lib/javafx --add-modules javafx.controls,javafx.fxml,javafx.swing,javafx.web \\
  --add-exports=jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED -Djavax.net.ssl.trustStore=$APP/bccr.cacerts -Djavax.net.ssl.trustStorePassword=TRUSTSTORE_PASSWORD \\
  -cp "$APP/ServicioActualizadorClienteBCCR.jar:$RAIZ/lib/dependencias/*" bccr.principal.InicializadorDeActualizacion "\$@"
FIN
chmod 755 $RAIZ/bin/Agente-MIBEDEX
echo "Instalado en $RAIZ"
