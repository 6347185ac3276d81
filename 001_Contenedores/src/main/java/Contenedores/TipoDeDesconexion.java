/*
 * A plain holder that pairs an integer disconnection type with a message, both read and written
 * through accessors; the type defaults to 0 and the message to null.
 */
package Contenedores;

public class TipoDeDesconexion
{
	private int tipoDeDesconexion;
	private String mensajeDesconexion;
	
	public int getTipoDeDesconexion() 
	{
		return tipoDeDesconexion;
	}
	
	public void setTipoDeDesconexion(int tipoDeDesconexion) 
	{
		this.tipoDeDesconexion = tipoDeDesconexion;
	}
	
	public String getMensajeDesconexion() 
	{
		return mensajeDesconexion;
	}
	
	public void setMensajeDesconexion(String mensajeDesconexion) 
	{
		this.mensajeDesconexion = mensajeDesconexion;
	}
}
