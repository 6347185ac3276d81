package mibedex.client;

import Contenedores.errorcodes.YearResponse;

import app.session.AppState;

/**
* Consulta el año actual en mibedex y lo guarda en el estado de la aplicación.
*/
public class MibedexStatusThread extends Thread {
	
	@Override
	public void run() {			                
        fetchAndStoreResult();     
	}
	
	/** Obtiene el año actual y lo guarda si la consulta fue exitosa.
	*/
	private void fetchAndStoreResult(){		
		 try	{
			 authentication.AuthenticationService elCoordinador = new authentication.AuthenticationService();
			 YearResponse elResultado = elCoordinador.fetchCertificateInfo();
			 // Only a successful result overwrites the stored value. On failure, or on any
			 // Throwable, the previous value stays.
			 if(elResultado.succeeded){
				 AppState.getInstance().currentYear = elResultado.year;
			 }        
		 }		 
		 catch(Throwable e)
         {     
         	e.printStackTrace();                                                    
         }
	}
}
