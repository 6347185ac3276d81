/*
 * Control codes, each with an int; CONTROL_GET_USER_PIN_INFO, the only constant, carries 3.
 */
package app.system;

public enum ControlCode {

	CONTROL_GET_USER_PIN_INFO(3);
	
	private int value;
	
	public static ControlCode[] getValues() {
		return values().clone();
	}
	
	public static ControlCode fromName(String name) {
		return Enum.valueOf(ControlCode.class, name);
	}
	
	ControlCode(int elValor) {
		this.value = elValor;
	}
	
	public int getValue() {
		return this.value;
	}
	
	/**
	 * Enum constants are single shared instances, so a change here is seen by every user of the
	 * constant.
	 */
	public void setValue(int elValor) {
		this.value = elValor;
	}
}
