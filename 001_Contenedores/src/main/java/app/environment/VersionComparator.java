/*
 * Compares dotted numeric version strings, after cutting each at its first hyphen, and answers
 * whether the first is lower than the second. Parts are compared as integers from left to right.
 */
package app.environment;

public class VersionComparator {

	public boolean isLowerThan(String laVersion, String laVersionMenor) {
		boolean esMenor = false;
		// A null or empty installed version counts as lower.
		if (laVersion != null && !laVersion.isEmpty()) {
			String[] laVersionEnCadena = stripBuildSuffix(laVersion).split("\\.");
			String[] laVersionMenorEnCadena = stripBuildSuffix(laVersionMenor).split("\\.");
			int laCantidadDeCaracteresVersion = laVersionEnCadena.length;
			int laCantidadDeCaracteresVersionMenor = laVersionMenorEnCadena.length;
			// A version with fewer parts than the minimum counts as lower outright, e.g. 2.5
			// against 2.5.0; parts beyond the minimum's count are ignored, so 2.5.1 is not lower
			// than 2.5.
			if (laCantidadDeCaracteresVersion >= laCantidadDeCaracteresVersionMenor) {
				for (int elIndice = 0; (laCantidadDeCaracteresVersionMenor - 1) >= elIndice; elIndice++) {
					int laSubVersion = parseSubVersion(laVersionEnCadena[elIndice]);
					int laSubVersionMenor = parseSubVersion(laVersionMenorEnCadena[elIndice]);
					// The first differing part decides: 3.1 against 2.9 stops at 3 > 2 as not
					// lower.
					if (laSubVersion > laSubVersionMenor) break;
					else if (laSubVersion < laSubVersionMenor) {
						esMenor = true;
						break;
					}
				}
			} else esMenor = true;
		} else esMenor = true;
		return esMenor;
	}
	
	private String stripBuildSuffix(String laVersion) {
		String laVersionSinGuion = "";
		int laPosicionDelGuion = laVersion.indexOf("-");
		if (laPosicionDelGuion == -1)
			laVersionSinGuion = laVersion;
		else laVersionSinGuion = laVersion.substring(0, laPosicionDelGuion);
		return laVersionSinGuion;
	}

	private int parseSubVersion(String elTexto) {
		// A non-numeric part makes parseInt throw NumberFormatException to the caller.
		return Integer.parseInt(elTexto);
	}
}
