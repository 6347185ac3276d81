/*
 * Pairs a detected version string with whether detection succeeded.
 */
package app.environment;

public class VersionResult {

	public String version;
	public boolean obtained;
	
	public VersionResult(String laVersion, boolean seObtuvoLaVersion) {
		this.version = laVersion;
		this.obtained = seObtuvoLaVersion;
	}
}
