/*
 * Defines one control constant whose integer code starts at 3 and can be reassigned at runtime.
 */
package device.control;

public enum ControlCode { CONTROL_GET_USER_PIN_INFO(3);

  private int code;

  public static ControlCode[] copyValues() {
    return values().clone();
  }

  public static ControlCode fromName(String name) {
    return Enum.valueOf(ControlCode.class, name);
  }

  ControlCode(int elValor) {
    code = elValor;
  }

  public int getCode() {
    return code;
  }

  /**
   * Enum constants are shared singletons, so this changes the code every caller sees.
   */
  public void setCode(int elValor) {
    code = elValor;
  }
}
