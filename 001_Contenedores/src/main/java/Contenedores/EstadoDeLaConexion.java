/*
 * Process-wide holder of a single connected flag, shared through one lazily created instance.
 */
package Contenedores;

public class EstadoDeLaConexion {
	
	public static EstadoDeLaConexion instanciaSingleton;	
	public boolean conectado;
		
	private EstadoDeLaConexion()
	{		
	}
	
	/**
	 * Creates the instance on the first call and returns it afterwards; the public field can also
	 * be read or replaced directly.
	 */
	public static EstadoDeLaConexion getInstanciaSingleton() 
	{
		if(instanciaSingleton == null)
		{
			instanciaSingleton = new EstadoDeLaConexion();
		}
		
		return instanciaSingleton;
	}	

	public boolean isConectado() {
		return conectado;
	}

	public void setConectado(boolean conectado) {
		this.conectado = conectado;
	}
}
