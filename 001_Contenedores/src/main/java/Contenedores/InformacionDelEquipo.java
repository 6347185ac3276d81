/*
 * Collects details of the running machine: host name, a private IPv4 address, architecture, OS
 * name and version, and the card serial number held in AppState. Most getters recompute their
 * value, store it in the matching field and pass it through completarInformacionDesconocida. The
 * OS name from AppPaths chooses the source of the OS details. Windows and macOS values come from
 * system properties or sw_vers. Linux values are parsed once by the constructor from release files
 * and then returned unchanged by the getters.
 */
package Contenedores;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;

import app.session.AppState;
import app.system.AppPaths;

public class InformacionDelEquipo {
	private String nombreDelHost;
	private String ipPrivada;
	private String arquitectura;
	private String nombreDelSistemaOperativo;
	private String versionDelSistemaOperativo;
	private InetAddress localHost;
	
	/**
	 * Set before the constructor body runs, which the Linux check there depends on.
	 */
	private String sistemaOperativo = AppPaths.getOsName();
	private String numeroDeSerieDeLaTarjeta;
	
	/**
	 * Only on Linux does construction read files; elsewhere both OS fields stay null until the
	 * getters fill them.
	 */
	public InformacionDelEquipo() {
		if (sistemaOperativo.toLowerCase().contains("linux")) {
			obtenerInformacionSistemaOperativoLinux();
		}
	}
	
	/**
	 * A null or empty AppState cardSerialNumber, or any error reading it, gives "Desconocido".
	 */
	public String getNumeroDeSerieDeLaTarjeta() {
		try {
			if (AppState.getInstance().cardSerialNumber == null || AppState.getInstance().cardSerialNumber.isEmpty()) {
				numeroDeSerieDeLaTarjeta = "Desconocido";
			} else {
				numeroDeSerieDeLaTarjeta = AppState.getInstance().cardSerialNumber;
			}
		}catch (Exception e) {
			numeroDeSerieDeLaTarjeta = "Desconocido";
		}
		
		return numeroDeSerieDeLaTarjeta;
	}
	
	public String getNombreDelHost() {
		try {
			localHost = InetAddress.getLocalHost();					
			nombreDelHost = localHost.getHostName();
		} catch (UnknownHostException e) {
			nombreDelHost = "Desconocido";
		}
		
		return completarInformacionDesconocida(nombreDelHost);
	}
	
	public String getIpPrivada() {
		try {
			ipPrivada = getIpDesdeSO();
		} catch (SocketException e) {
			ipPrivada = "Desconocido";
		}
		return completarInformacionDesconocida(ipPrivada);
	}

	/**
	 * A null os.arch property makes toLowerCase throw, and the catch turns that into Desconocido.
	 * The success path returns the value without completarInformacionDesconocida.
	 */
	public String getArquitectura() {
		try {
			arquitectura = System.getProperty("os.arch").toLowerCase();
			return arquitectura;
		} catch (Exception e) {
			arquitectura = "Desconocido";
			return completarInformacionDesconocida(arquitectura);
		}
	}
	
	/**
	 * On Linux obtenerNombreSistemaOperativo changes nothing, so this returns the name the
	 * constructor parsed.
	 */
	public String getNombreDelSistemaOperativo() {
		nombreDelSistemaOperativo = obtenerNombreSistemaOperativo();
		return completarInformacionDesconocida(nombreDelSistemaOperativo);
	}
	
	public String getVersionDelSistemaOperativo() {
		versionDelSistemaOperativo = obtenerNombreVersionOperativo();
		return completarInformacionDesconocida(versionDelSistemaOperativo);
	}

	/**
	 * Uses the local host address unless it is loopback (127.x). Otherwise it returns the first
	 * IPv4 address found on a non-loopback interface. If none exists, the result is "IP
	 * No disponible".
	 */
	public String getIpDesdeSO() throws SocketException {
		try {	        
	        String direccionIp = Inet4Address.getLocalHost().getHostAddress();

	        if (!direccionIp.startsWith("127.")) {
	            return direccionIp;
	        } else {
	            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
	            while (interfaces.hasMoreElements()) {
	                NetworkInterface interfas = interfaces.nextElement();

	                // Skips only the loopback interface.
	                if (interfas.isLoopback())
	                    continue;

	                Enumeration<InetAddress> direcciones = interfas.getInetAddresses();
	                while (direcciones.hasMoreElements()) {
	                    InetAddress direccion = direcciones.nextElement();
	                    if (direccion.isLoopbackAddress())
	                        continue;

	                    if (direccion instanceof Inet4Address) {
	                        //se devuelve la IPV4 de este dispositivo
	                        return direccion.getHostAddress();
	                    }
	                }
	            }

	        }
	    }
	    catch(UnknownHostException ex) {
            // Only a getLocalHost failure is caught here; it is printed and followed by the
            // fallback text. SocketException from enumerating interfaces propagates to
            // getIpPrivada, which reports Desconocido.
            ex.printStackTrace();
        }
		return "IP No disponible";
		
	}
	
	/**
	 * Branches on the AppPaths name but stores the lowercased os.name property. For any other OS
	 * the field keeps its earlier value, which is null unless the Linux constructor path set it.
	 */
	public String obtenerNombreSistemaOperativo() {
		try {
			String sistemaOperativo = AppPaths.getOsName();
			if (sistemaOperativo.toLowerCase().contains("windows")) {
				nombreDelSistemaOperativo = System.getProperty("os.name").toLowerCase();
			} else if (sistemaOperativo.toLowerCase().contains("os x")) {
				nombreDelSistemaOperativo  = System.getProperty("os.name").toLowerCase();
			} 
			
		}catch (Exception e) {
			nombreDelSistemaOperativo = "Desconocido";
		}
		
		return nombreDelSistemaOperativo;
	}

	/**
	 * Windows uses the lowercased os.version property and macOS runs sw_vers; other systems get
	 * the stored field unchanged.
	 */
	public String obtenerNombreVersionOperativo() {
		if (sistemaOperativo.toLowerCase().contains("windows")) {
				versionDelSistemaOperativo = System.getProperty("os.version").toLowerCase();
		} else if (sistemaOperativo.toLowerCase().contains("os x")) {
			try {
				versionDelSistemaOperativo  = ejecuteElComandoParaObtenerLaVersionEnMac("sw_vers -productVersion");
			} catch (IOException e) {					
				versionDelSistemaOperativo = "Desconocido";
			}
		} 
		
		return versionDelSistemaOperativo;
	}
	
	/**
	 * Runs the command through sh -c so the shell parses the whole string, then joins all output
	 * lines with no separator. No output gives an empty string, which the getter turns into
	 * Desconocido.
	 */
	public String ejecuteElComandoParaObtenerLaVersionEnMac(String command) throws IOException {

		String laVersion = "";
		String[] cmd = {"sh","-c",command};
	    Process pb = Runtime.getRuntime().exec(cmd);        
	    BufferedReader input = new BufferedReader(new InputStreamReader(pb.getInputStream()));
	    
	    String line;
	    while ((line = input.readLine()) != null) {
	    	laVersion = laVersion + line;
	    }

	    input.close();
	    
		return laVersion;
	}
	
	
	/**
	 * Scans every /etc file ending in -release, with /proc/version appended last. Each line
	 * containing VERSION= overwrites the version, so the last match across files wins. For
	 * example, VERSION="12 (x)" becomes 12 (x) once the key and the quotes are removed. A
	 * DISTRIB_ID= line sets the name and stops reading that file. Any exception falls back to the
	 * lowercased os.version and os.name properties.
	 */
	public void obtenerInformacionSistemaOperativoLinux() {
		try {
			File dir = new File("/etc/");
		    // Starts empty so that /proc/version can still be appended when /etc is absent.
		    File[] fileList = new File[0];

		    if (dir.exists()) {
		        // listFiles gives null on an I/O error; the later copyOf then throws, and the
		        // catch applies the fallback.
		        fileList = dir.listFiles(new FilenameFilter() {
		            @Override
		            public boolean accept(File dir, String filename) {
		                return filename.endsWith("-release");
		            }
		        });
		    }
		    
		    File fileVersion = new File("/proc/version");
		    if (fileVersion.exists()) {
		    	fileList = Arrays.copyOf(fileList, fileList.length + 1);
		    	fileList[fileList.length - 1] = fileVersion;
		    }
		   
		    for (File f: fileList) {
		        BufferedReader myReader = new BufferedReader(new FileReader(f));

		        String strLine = null;
		        while ((strLine = myReader.readLine()) != null) {
		           if (strLine.contains("VERSION=")) {
		        	   versionDelSistemaOperativo = strLine.replace("VERSION=", "");
		        	   versionDelSistemaOperativo = versionDelSistemaOperativo.replace("\"", "");
		           }
		           
		           if (strLine.contains("DISTRIB_ID=")) {
		        	   nombreDelSistemaOperativo = strLine.replace("DISTRIB_ID=", "");
		        	   break;
		           }
		        }

		        myReader.close();
		    }
		    
		   // Unmatched fields become Desconocido here, so later getters return that text rather
		   // than null.
		   if (versionDelSistemaOperativo == null || versionDelSistemaOperativo.equals("")) {versionDelSistemaOperativo = "Desconocido";}
		   if (nombreDelSistemaOperativo == null || nombreDelSistemaOperativo.equals("")) {nombreDelSistemaOperativo = "Desconocido";}

		} catch (Exception e) {
			e.printStackTrace();
			versionDelSistemaOperativo = System.getProperty("os.version").toLowerCase();
			nombreDelSistemaOperativo = System.getProperty("os.name").toLowerCase();
		}
		
	}
	
	/**
	 * Replaces null or empty with Desconocido; any other text, including IP No disponible, passes
	 * through.
	 */
	public String completarInformacionDesconocida(String propiedadDelSistema) {
		
		if (propiedadDelSistema == null || propiedadDelSistema.equals("")) {
			propiedadDelSistema = "Desconocido";
		}
		
		return propiedadDelSistema;
	}
	
}
