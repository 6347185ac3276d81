/*
 * Drives the agent's system-tray presence. It turns connection-state changes into icon, tooltip,
 * balloon and menu updates, and closes open JavaFX dialogs when the connection drops or returns.
 * getInstance creates one instance lazily and picks the Swing frame path or the AWT TrayIcon path
 * from the OS name. setTrayIcon or setLinuxFrame must then supply the matching widget before any
 * menu or icon method runs, since those dereference it directly. onConnectionStateChanged
 * dispatches to showDisconnected, showReconnecting or showConnected, which read and write the
 * shared AppState.state and EstadoDeLaConexion flag, so the reconnect and disconnect notices fire
 * only on the first such event after a connection.
 */
package Tray;

import Contenedores.EstadoDeLaConexion;
import Contenedores.TipoDeDesconexion;

import Notificaciones.ConfirmacionDeAutenticacionControlador;
import Notificaciones.ConfirmacionDeFirmaControlador;
import Notificaciones.NotificacionDeFirmaNoCompletaControlador;
import Notificaciones.NotificacionesControlador;
import Notificaciones.ReintentosDeConexionControlador;
import Notificaciones.ValidacionesFallidasControlador;

import Sesiones.Inicio.BorrarCertificados.BorrarCertificadosFormController;
import Sesiones.SessionController;
import Sesiones.SessionView;

import Estados.ConnectionState2;
import Estados.DisconnectReason;
import Estados.SignerDeviceType;
import Estados.ActivationMode;

import Mapeo.SessionResetter;

import app.session.AppState;

import app.signing.ConfigurationStarter;

import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.net.URL;

import javafx.application.Platform;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ConnectionTray {
	private TrayIcon trayIcon;
	/**
	 * Swing frame whose popupMenu and icon are used whenever isLinux is true.
	 */
	private LinuxTrayFrame linuxFrame;
	/**
	 * Selects between linuxFrame and trayIcon in every menu, tooltip and icon method. It is set
	 * from the OS name at construction and then overwritten by whichever of setTrayIcon or
	 * setLinuxFrame is called last.
	 */
	private boolean isLinux;
	private SessionView sessionView;
	private static ConnectionTray instance;
	/**
	 * Static handler handed to both connect-item factories when addConnectionItem builds the
	 * Conectar entry.
	 */
	public static SessionController sessionHandler;
	/**
	 * Reference to the EstadoDeLaConexion singleton, fetched again before each read or write.
	 */
	public EstadoDeLaConexion connectionState;
		
	/**
	 * Any OS name that does not contain "windows" or "os x" (case-insensitive), for example
	 * "Linux", selects the Swing frame path. The OS check runs on every call, but it only matters
	 * the first time, while instance is still null.
	 */
	public static ConnectionTray getInstance() {
		String elSistemaOperativo = getOperatingSystem();
		if (instance == null) {
			if (elSistemaOperativo.toLowerCase().contains("windows") || elSistemaOperativo.toLowerCase().contains("os x")) {
				instance = new ConnectionTray(false);
			}else {
				instance = new ConnectionTray(true);
			}
		}
		return instance;
	}
	
	private static String getOperatingSystem() {
		 return System.getProperty("os.name");
	}
	
	private ConnectionTray(boolean laPlataforma) {
		this.isLinux = laPlataforma;
	}
	
	public void setTrayIcon(TrayIcon elTray) {
		this.isLinux = false;
		this.trayIcon = elTray;
	}
	
	public void setLinuxFrame(LinuxTrayFrame linuxFormulario) {
		this.isLinux = true;
		this.linuxFrame = linuxFormulario;
	}
	
	public void setSessionView(SessionView elInicioDeSesion) {
		this.sessionView = elInicioDeSesion;
	}
	
	/**
	 * Conectado is acted on only when the previous state was Reconectando, so a move to Conectado
	 * from any other state leaves the tray unchanged here. The & operator evaluates both
	 * comparisons, and both must be true.
	 */
	public void onConnectionStateChanged(ConnectionState2 elEstadoAnterior, ConnectionState2 elNuevoEstado, TipoDeDesconexion tipoDeDesconexion) {

		if (elNuevoEstado == ConnectionState2.Desconectado) {
			showDisconnected(tipoDeDesconexion);
		} else if (elNuevoEstado == ConnectionState2.Reconectando) {
			showReconnecting(tipoDeDesconexion);
		} else if (elNuevoEstado == ConnectionState2.Conectado & elEstadoAnterior == ConnectionState2.Reconectando) {
			showConnected();
		}
	}
	
	/**
	 * Dialogs are closed on every call. The icon, balloon and console update happen only when
	 * AppState was Conectado, because the guard switches the state to Reconectando. A second
	 * Reconectando event therefore only hides windows again.
	 */
	public void showReconnecting(TipoDeDesconexion tipoDeDesconexion) {
		hideReconnectionRetryWindow();
		hideValidationFailedWindow();
		hideMyAccountWindow();
		hideSignatureConfirmWindow();
		hideAuthConfirmWindow();
		hideCertificateDeleteWindow();
		if (AppState.getInstance().state == ConnectionState2.Conectado) {
			AppState.getInstance().state = ConnectionState2.Reconectando;
			showReconnectingIcon();			
			showBalloon("Reconectando", "La conexión con el servicio se perdió. Se intentará restablecer lo antes posible.");
			hideIncompleteSignatureWindow();
			ConsolaControlador.Instancia().VerifiqueElEstadoDelAgente(AppState.getInstance().state);
		}
	}
	
	/**
	 * Does nothing unless the app is in Conectado or Reconectando; when it does run, it always
	 * leaves the state at Conectado.
	 */
	public void showConnected() {
		if (AppState.getInstance().state == ConnectionState2.Conectado || AppState.getInstance().state == ConnectionState2.Reconectando) {
			hideReconnectionRetryWindow();
			hideMyAccountWindow();
			hideCertificateDeleteWindow();
			hideNotificationsWindow();
			hideValidationFailedWindow();
			// showConnectedMobile sets the menu items, the icon and the "Conectado Móvil" tooltip.
			// The setTooltip call below replaces that tooltip, so the card text is the one left
			// showing.
			showConnectedMobile();
			connectionState = EstadoDeLaConexion.getInstanciaSingleton();
			connectionState.setConectado(true);
			AppState.getInstance().state = ConnectionState2.Conectado;
			removeRetryItem();
			setTooltip("Agente MIBEDEX (Conectado Tarjeta)");
			// sessionView must have been set through setSessionView whenever the component is
			// flagged as outdated.
			if (AppState.getInstance().componentOutdated) sessionView.showOutdatedComponent();
			// showConnectedIcon always returns true, so the success balloon with the holder name
			// appears on every pass through here.
			if (showConnectedIcon()) showBalloon("Conectado", AppState.getInstance().holderName + " ha iniciado sesión exitosamente");
			ConsolaControlador.Instancia().CierreElFormularioDeIngresoALasOpcionesSiEstaAbierto();
			ConsolaControlador.Instancia().AbraLaOpcionSeleccionadaPorAutenticacion();
			ConsolaControlador.Instancia().VerifiqueElEstadoDelAgente(AppState.getInstance().state);
			// Runs last, after the console has been told the new state.
			startBackgroundTask();
		}
	}
	
	/**
	 * The disconnected menu and the dialog cleanup run whatever the prior state was.
	 */
	public void showDisconnected(TipoDeDesconexion tipoDeDesconexion) {
		showDisconnectedMenu();
		hideReconnectionRetryWindow();
		hideValidationFailedWindow();
		hideMyAccountWindow();
		hideSignatureConfirmWindow();
		hideAuthConfirmWindow();
		hideCertificateDeleteWindow();
		if (AppState.getInstance().state == ConnectionState2.Conectado || AppState.getInstance().state == ConnectionState2.Reconectando) {
			// While isLoaded is false, a disconnect only flips isLoaded to true and leaves the
			// state, icon and balloons untouched. Later disconnects perform the full switch to
			// Desconectado.
			if (AppState.getInstance().isLoaded) {
				connectionState = EstadoDeLaConexion.getInstanciaSingleton();
				connectionState.setConectado(false);
				AppState.getInstance().state = ConnectionState2.Desconectado;
				showDisconnectedIcon();
				hideIncompleteSignatureWindow();
				// Inactivity uses the BalloonReconectarControlador variant, which also receives
				// sessionView. A user logout shows a fixed reminder, and any other reason shows
				// the message carried by tipoDeDesconexion.
				if (tipoDeDesconexion.getTipoDeDesconexion() == DisconnectReason.DESCONEXION_POR_INACTIVIDAD.getValue()) {
					showReconnectBalloon("Desconectado", tipoDeDesconexion.getMensajeDesconexion());
				}
				else {
					if (tipoDeDesconexion.getTipoDeDesconexion() == DisconnectReason.DESCONEXION_POR_USUARIO.getValue()) showBalloon("Desconectado", "Se ha cerrado sesión, recuerde retirar su tarjeta.");
					else showBalloon("Desconectado", tipoDeDesconexion.getMensajeDesconexion());
				}
				ConsolaControlador.Instancia().VerifiqueElEstadoDelAgente(AppState.getInstance().state);
			}
			else {
				AppState.getInstance().isLoaded = true;
			}
		}
		// Sits outside the state guard, so every call resets all sessions, even when the state was
		// already Desconectado.
		SessionResetter elEliminador = new SessionResetter();
		elEliminador.resetAllSessions();
	}
	
	/**
	 * In Manual start mode the Conectar item is disabled. A disabled Reintentar item is added
	 * above the last menu entry if none exists yet.
	 */
	public void showConnectionProblem() {
		showConnectionProblemIcon();
		if (AppState.getInstance().startMode == ActivationMode.Manual) disableMenuItem("Conectar");
		addDisabledRetryItem();
	}
	
	/**
	 * Reverses showConnectionProblem: removes Reintentar, restores the disconnected icon and
	 * re-enables Conectar.
	 */
	public void showConnecting() {
		removeRetryItem();
		showDisconnectedIcon();
		enableMenuItem("Conectar");
	}
	
	/**
	 * Has no effect when no Reintentar item is present, because enableMenuItem only changes items
	 * that already exist.
	 */
	public void showRetry() {
		enableMenuItem("Reintentar");
	}
		
	/**
	 * Returns true unconditionally; the result gates the balloon in showConnected.
	 */
	private boolean showConnectedIcon() {
		URL laRutaDelIcono = getClass().getClassLoader().getResource("Recursos/icono_conectado.png");
		setIconFromUrl(laRutaDelIcono);
		return true;
	}
	
	public void showDisconnectedIcon() {
		setTooltip("Agente MIBEDEX (Desconectado)");
		URL laRutaDelIcono = getClass().getClassLoader().getResource("Recursos/icono_desconectado.png");
		setIconFromUrl(laRutaDelIcono);
	}
	
	public void showReconnectingIcon() {
		setTooltip("Agente MIBEDEX (Reconectando)");
		URL laRutaDelIcono = getClass().getClassLoader().getResource("Recursos/icono_reconectando.png");
		setIconFromUrl(laRutaDelIcono);
	}

	public void showConnectionProblemIcon() {
		setTooltip("Agente MIBEDEX (Problemas de conexión)");
		URL laRutaDelIcono = getClass().getClassLoader().getResource("Recursos/icono_error.png");
		setIconFromUrl(laRutaDelIcono);
	}
	
	/**
	 * On the Swing frame path no tooltip is set at all.
	 */
	private void setTooltip(String elTexto) {
		if (!isLinux) this.trayIcon.setToolTip(elTexto);
	}
		
	/**
	 * Calls are serialized on this instance. The hide of the previous balloon is queued to the
	 * JavaFX thread, while the new balloon is constructed right away on the caller's thread.
	 */
	private synchronized void showBalloon(String elTitulo, String elDetalle) {
		this.hideBalloonWindow();
		new BalloonControlador(elDetalle);	
	}
	
	private synchronized void showReconnectBalloon(String elTitulo, String elDetalle) {
		this.hideBalloonWindow();
		new BalloonReconectarControlador(elDetalle, sessionView);	
	}
	
	/**
	 * On the Swing path Configuration is always disabled. On the AWT path it is enabled only when
	 * canOpenConfiguration is set and the signer device is Tarjeta, and is otherwise left as it
	 * was.
	 */
	public void showConnectedMobile() {
		enableMenuItem("Desconectar");
		disableMenuItem("Conectar");
		ConsolaControlador.Instancia().HabiliteElBotonMiCuenta();
		disableMenuItem("Reintentar");
		if (isLinux) ConsolaControlador.Instancia().DeshabiliteElBotonConfiguracion();
		else {
			if (AppState.getInstance().canOpenConfiguration && AppState.getInstance().signerDeviceType == SignerDeviceType.Tarjeta) ConsolaControlador.Instancia().HabiliteElBotonConfiguracion();
		}
		showConnectedIcon();
		setTooltip("Agente MIBEDEX (Conectado Móvil)");
	}
	
	/**
	 * Mirrors showConnectedMobile, except that Configuration is enabled on the Swing path and
	 * disabled on the AWT path.
	 */
	public void showDisconnectedMenu() {
		enableMenuItem("Conectar");
		disableMenuItem("Desconectar");
		ConsolaControlador.Instancia().DeshabiliteElBotonMiCuenta();
		if (isLinux) ConsolaControlador.Instancia().HabiliteElBotonConfiguracion();
		else ConsolaControlador.Instancia().DeshabiliteElBotonConfiguracion();
		showDisconnectedIcon();
	}
		
	/**
	 * Enables every top-level item whose label equals elNombre exactly; with no match the menu is
	 * unchanged. On the Swing path each component is cast to JMenuItem.
	 */
	public void enableMenuItem(String elNombre) {
		if (isLinux) {
			JPopupMenu elMenuDeNotificacion = this.linuxFrame.popupMenu;
			for (int i = 0; i < elMenuDeNotificacion.getComponentCount(); ++i) {
				JMenuItem elMenuItem = (JMenuItem)elMenuDeNotificacion.getComponent(i);
				if (elMenuItem.getText().equals(elNombre)) {
					elMenuItem.setEnabled(true);
				}
			}
		}else {
			PopupMenu elMenuDeNotificacion = trayIcon.getPopupMenu();
			for (int i = 0; i < elMenuDeNotificacion.getItemCount(); i++) {
				if (elMenuDeNotificacion.getItem(i).getLabel().equals(elNombre)) {
					elMenuDeNotificacion.getItem(i).setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Finds the top-level entry labelled elNombre, casts it to a submenu and enables its first
	 * child labelled "Mi cuenta". The entry must be a JMenu or Menu for the cast to succeed.
	 */
	public void enableMyAccountItem(String elNombre) {
		if (this.isLinux) {
			JPopupMenu elMenuDeNotificacion = this.linuxFrame.popupMenu;
			for (int i = 0; i < elMenuDeNotificacion.getComponentCount(); ++i) {
				JMenuItem elMenuItem = (JMenuItem)elMenuDeNotificacion.getComponent(i);
				if (elMenuItem.getText().equals(elNombre)) {
					JMenu menuMiCuenta = (JMenu)elMenuDeNotificacion.getComponent(i);
					for (int j = 0; j < menuMiCuenta.getItemCount(); ++j) {
						if (menuMiCuenta.getItem(j).getText().equals("Mi cuenta")) {
							menuMiCuenta.getItem(j).setEnabled(true);
							break;
						}
					}
				}
			}
		} else {
			PopupMenu elMenuDeNotificacion = trayIcon.getPopupMenu();
			for (int i = 0; i < elMenuDeNotificacion.getItemCount(); i++) {
				if (elMenuDeNotificacion.getItem(i).getLabel().equals(elNombre)) {
					Menu menuMiCuenta = (Menu)elMenuDeNotificacion.getItem(i);
					for (int j = 0; j < menuMiCuenta.getItemCount(); j++) {
						if (menuMiCuenta.getItem(j).getLabel().equals("Mi cuenta")) {
							menuMiCuenta.getItem(j).setEnabled(true);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same lookup as enableMyAccountItem, but it disables the "Mi cuenta" child.
	 */
	public void disableMyAccountItem(String elNombre) {
		if (this.isLinux) {
			JPopupMenu elMenuDeNotificacion = this.linuxFrame.popupMenu;
			for (int i = 0; i < elMenuDeNotificacion.getComponentCount(); ++i) {
				JMenuItem elMenuItem = (JMenuItem)elMenuDeNotificacion.getComponent(i);
				if (elMenuItem.getText().equals(elNombre)) {
					JMenu menuMiCuenta = (JMenu)elMenuDeNotificacion.getComponent(i);
					for (int j = 0; j < menuMiCuenta.getItemCount(); ++j) {
						if (menuMiCuenta.getItem(j).getText().equals("Mi cuenta")) {
							menuMiCuenta.getItem(j).setEnabled(false);
							break;
						}
					}
				}
			}
		} else {
			PopupMenu elMenuDeNotificacion = trayIcon.getPopupMenu();
			for (int i = 0; i < elMenuDeNotificacion.getItemCount(); i++) {
				if (elMenuDeNotificacion.getItem(i).getLabel().equals(elNombre)) {
					Menu menuMiCuenta = (Menu)elMenuDeNotificacion.getItem(i);
					for (int j = 0; j < menuMiCuenta.getItemCount(); j++) {
						if (menuMiCuenta.getItem(j).getLabel().equals("Mi cuenta")) {
							menuMiCuenta.getItem(j).setEnabled(false);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Counterpart of enableMenuItem that disables every exact label match.
	 */
	public void disableMenuItem(String elNombre) {
		if (isLinux) {
			JPopupMenu elMenuDeNotificacion = this.linuxFrame.popupMenu;
			for (int i = 0; i < elMenuDeNotificacion.getComponentCount(); ++i) {
				JMenuItem elMenuItem = (JMenuItem)elMenuDeNotificacion.getComponent(i);
				if (elMenuItem.getText().equals(elNombre)) {
					elMenuItem.setEnabled(false);
				}
			}
		} else {
			PopupMenu elMenuDeNotificacion = trayIcon.getPopupMenu();
			for (int i = 0; i < elMenuDeNotificacion.getItemCount(); i++) {
				if (elMenuDeNotificacion.getItem(i).getLabel().equals(elNombre)) {
					elMenuDeNotificacion.getItem(i).setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * Removes Reintentar entries by index while scanning forward. The loop bound is read again on
	 * each pass, so it shrinks after a removal.
	 */
	public void removeRetryItem() {
		if (isLinux) {
			JPopupMenu elMenuDeNotificacion = this.linuxFrame.popupMenu;
			for (int i = 0; i < elMenuDeNotificacion.getComponentCount(); ++i) {
				JMenuItem elMenuItem = (JMenuItem)elMenuDeNotificacion.getComponent(i);
				if (elMenuItem.getText().equals("Reintentar")) {
					elMenuDeNotificacion.remove(i);
				}
			}
		} else {
			PopupMenu elMenuDeNotificacion = trayIcon.getPopupMenu();
			for (int i = 0; i < elMenuDeNotificacion.getItemCount(); i++) {
				if (elMenuDeNotificacion.getItem(i).getLabel().equals("Reintentar")) {
					elMenuDeNotificacion.remove(i);
				}
			}
		}
	}

	/**
	 * Same scan as removeRetryItem, applied to the Conectar label.
	 */
	public void removeConnectItem() {
		if (isLinux) {
			JPopupMenu elMenuDeNotificacion = this.linuxFrame.popupMenu;
			for (int i = 0; i < elMenuDeNotificacion.getComponentCount(); ++i) {
				JMenuItem elMenuItem = (JMenuItem)elMenuDeNotificacion.getComponent(i);
				if (elMenuItem.getText().equals("Conectar")) {
					elMenuDeNotificacion.remove(i);
				}
			}
		} else {
			PopupMenu elMenuDeNotificacion = trayIcon.getPopupMenu();
			for (int i = 0; i < elMenuDeNotificacion.getItemCount(); i++) {
				if (elMenuDeNotificacion.getItem(i).getLabel().equals("Conectar")) {
					elMenuDeNotificacion.remove(i);
				}
			}
		}
	}
	
	/**
	 * Adds the duplicate check that addEnabledRetryItem itself does not perform.
	 */
	public void ensureRetryItem() {
		if (!hasRetryItem()) addEnabledRetryItem();
	}
	
	/**
	 * Returns at the first Reintentar match and false when the menu has none.
	 */
	public boolean hasRetryItem() {
		if (isLinux) {
			JPopupMenu elMenuDeNotificacion = this.linuxFrame.popupMenu;
			for (int i = 0; i < elMenuDeNotificacion.getComponentCount(); ++i) {
				JMenuItem elMenuItem = (JMenuItem)elMenuDeNotificacion.getComponent(i);
				if (elMenuItem.getText().equals("Reintentar")) {
					return true;
				}
			}
		} else {
			PopupMenu elMenuDeNotificacion = trayIcon.getPopupMenu();
			for (int i = 0; i < elMenuDeNotificacion.getItemCount(); i++) {
				if (elMenuDeNotificacion.getItem(i).getLabel().equals("Reintentar")) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean hasConnectItem() {
		if (isLinux) {
			JPopupMenu elMenuDeNotificacion = this.linuxFrame.popupMenu;
			for (int i = 0; i < elMenuDeNotificacion.getComponentCount(); ++i) {
				JMenuItem elMenuItem = (JMenuItem)elMenuDeNotificacion.getComponent(i);
				if (elMenuItem.getText().equals("Conectar")) {
					return true;
				}
			}
		} else {
			PopupMenu elMenuDeNotificacion = trayIcon.getPopupMenu();
			for (int i = 0; i < elMenuDeNotificacion.getItemCount(); i++) {
				if (elMenuDeNotificacion.getItem(i).getLabel().equals("Conectar")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Inserts Conectar four positions from the end; with 7 entries it goes to index 3 and the last
	 * four stay below it. It starts disabled when already connected or while a Reintentar item
	 * exists. A failure, such as a popup with fewer than four entries (negative index), is caught
	 * and printed, and nothing is inserted.
	 */
	public void addConnectionItem() {
		if (!hasConnectItem()) {
	        try {
	        	if (this.isLinux) {
	        		JMenuItem laOpcion = new SwingConnectItemFactory(sessionHandler).create();
	        		int laPosicion = this.linuxFrame.popupMenu.getComponentCount() - 4;
	        		this.linuxFrame.popupMenu.insert(laOpcion, laPosicion);
	        		connectionState = EstadoDeLaConexion.getInstanciaSingleton();
					if (connectionState.isConectado() || hasRetryItem()) this.linuxFrame.popupMenu.getComponent(laPosicion).setEnabled(false);
	        	} else {
	        		MenuItem laOpcion = new AwtConnectItemFactory(sessionHandler).create();
	        		int laPosicion = this.trayIcon.getPopupMenu().getItemCount() - 4;
	            	this.trayIcon.getPopupMenu().insert(laOpcion, laPosicion);
	                connectionState = EstadoDeLaConexion.getInstanciaSingleton();
					if (connectionState.isConectado() || hasRetryItem()) this.trayIcon.getPopupMenu().getItem(laPosicion).setEnabled(false);
	        	}
	        } catch (Throwable e) {
	            e.printStackTrace();
	        }
		}
	}

	/**
	 * Places the item just above the last entry; with 5 entries it is inserted at index 4, so the
	 * previous last entry stays last.
	 */
	private void addDisabledRetryItem() {
		if (!hasRetryItem()) {
			if (isLinux) {
				JMenuItem laOpcion = new SwingRetryItemFactory().create();
				laOpcion.setEnabled(false);
				int laPosicion = this.linuxFrame.popupMenu.getComponentCount() - 1;
				this.linuxFrame.popupMenu.insert(laOpcion, laPosicion);
			} else {
				MenuItem laOpcion = new AwtRetryItemFactory().create();
				laOpcion.setEnabled(false);
				int laPosicion = this.trayIcon.getPopupMenu().getItemCount() - 1;
				this.trayIcon.getPopupMenu().insert(laOpcion, laPosicion);
			}
		}
	}
	
	/**
	 * Same placement as addDisabledRetryItem, but the item starts enabled.
	 */
	private void addEnabledRetryItem() {
		if (isLinux) {
			JMenuItem laOpcion = new SwingRetryItemFactory().create();
			laOpcion.setEnabled(true);
			int laPosicion = this.linuxFrame.popupMenu.getComponentCount() - 1;
			this.linuxFrame.popupMenu.insert(laOpcion, laPosicion);
		} else {
			MenuItem laOpcion = new AwtRetryItemFactory().create();
			laOpcion.setEnabled(true);
			int laPosicion = this.trayIcon.getPopupMenu().getItemCount() - 1;
			this.trayIcon.getPopupMenu().insert(laOpcion, laPosicion);
		}
	}
	
	/**
	 * The null check runs on the caller's thread and the hide is queued onto the JavaFX thread.
	 * notify must be called while holding the controller's monitor, hence the synchronized block;
	 * it wakes one thread waiting on that controller before the window is hidden. The other hide
	 * methods below follow this pattern.
	 */
	public void hideReconnectionRetryWindow() {
		if (ReintentosDeConexionControlador.laInstancia != null) {
			Platform.runLater(() -> {
				synchronized (ReintentosDeConexionControlador.laInstancia) {
					ReintentosDeConexionControlador.laInstancia.notify();
					ReintentosDeConexionControlador.laInstancia.scene.getWindow().hide();
				}				
			});
		}
	}
	
	public void hideValidationFailedWindow() {
		if (ValidacionesFallidasControlador.laInstancia != null) {
			Platform.runLater(() -> {
				synchronized (ValidacionesFallidasControlador.laInstancia) {
					ValidacionesFallidasControlador.laInstancia.notify();
					ValidacionesFallidasControlador.laInstancia.scene.getWindow().hide();
				}				
			});
		}
	}
	
	public void hideMyAccountWindow() {
		if (MiCuentaControlador.laInstancia != null) {
			Platform.runLater(() -> {
				synchronized (MiCuentaControlador.laInstancia) {
					MiCuentaControlador.laInstancia.notify();
					MiCuentaControlador.laInstancia.scene.getWindow().hide();
				}				
			});
		}
	}

	public void hideNotificationsWindow() {
		if (NotificacionesControlador.laInstancia != null) {
			Platform.runLater(() -> {
				synchronized (NotificacionesControlador.laInstancia) {
					NotificacionesControlador.laInstancia.notify();
					NotificacionesControlador.laInstancia.scene.getWindow().hide();
				}				
			});
		}
	}
	
	public void hideBalloonWindow() {
		if (BalloonControlador.laInstancia != null) {
			Platform.runLater(() -> {
				synchronized (BalloonControlador.laInstancia) {
					BalloonControlador.laInstancia.notify();
					BalloonControlador.laInstancia.scene.getWindow().hide();
				}				
			});
		}
	}
	
	public void hideIncompleteSignatureWindow() {
		if (NotificacionDeFirmaNoCompletaControlador.laInstancia != null) {
			Platform.runLater(() -> {
				synchronized (NotificacionDeFirmaNoCompletaControlador.laInstancia) {
					NotificacionDeFirmaNoCompletaControlador.laInstancia.notify();
					NotificacionDeFirmaNoCompletaControlador.laInstancia.scene.getWindow().hide();
				}				
			});
		}
	}
	
	public void hideSignatureConfirmWindow() {
		if (ConfirmacionDeFirmaControlador.laInstancia != null) {
			Platform.runLater(() -> {
				synchronized (ConfirmacionDeFirmaControlador.laInstancia) {
					ConfirmacionDeFirmaControlador.laInstancia.notify();
					ConfirmacionDeFirmaControlador.laInstancia.scene.getWindow().hide();
				}				
			});
		}
	}

	public void hideAuthConfirmWindow() {
		if (ConfirmacionDeAutenticacionControlador.laInstancia != null) {
			Platform.runLater(() -> {
				synchronized (ConfirmacionDeAutenticacionControlador.laInstancia) {
					ConfirmacionDeAutenticacionControlador.laInstancia.notify();
					ConfirmacionDeAutenticacionControlador.laInstancia.scene.getWindow().hide();
				}				
			});
		}
	}

	/**
	 * Unlike the other hide methods, this one hides through the controller's static stage rather
	 * than a scene window.
	 */
	public void hideCertificateDeleteWindow() {
		if (BorrarCertificadosFormController.laInstancia != null) {
			Platform.runLater(() -> {
				synchronized (BorrarCertificadosFormController.laInstancia) {
					BorrarCertificadosFormController.laInstancia.notify();
					BorrarCertificadosFormController.stage.hide();
				}				
			});
		}
	}

	/**
	 * On the AWT path the image is auto-sized to the tray slot; on the Swing path it becomes the
	 * frame's icon.
	 */
	public void setIconFromUrl(URL laRutaDelIcono) {
		Image laImage = Toolkit.getDefaultToolkit().getImage(laRutaDelIcono);
		if (isLinux) {
			linuxFrame.setIconImage(laImage);
		} else {
			trayIcon.setImage(laImage);
			trayIcon.setImageAutoSize(true);
		}
	}
	
	/**
	 * Each call creates and starts a new ConfigurationStarter, so repeated Conectado events each
	 * start one; no reference to it is kept.
	 */
	private void startBackgroundTask() {
        ConfigurationStarter elHilo = new ConfigurationStarter();
        elHilo.start();
	}
}
