/*
 * Loads the start mode and the keyboard shortcut setting from the repository into AppState,
 * registers the controller with the ConnectionTray singleton, then builds a menu for the platform.
 * On Linux, a Swing popup inside LinuxTrayFrame gets Consola, Desconectar, Configuración, an Ayuda
 * submenu and an exit item; elsewhere an AWT PopupMenu is attached to a system TrayIcon. Both
 * paths end by telling the tray to show the disconnected menu and add its connection item.
 */
package Tray;

import Configuracion.RepositorioDeConfiguracion;

import Notificaciones.SoporteControlador;

import Sesiones.SessionController;

import app.session.AppState;
import app.session.SignatureHubClient;
import app.system.AppPaths;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Crea el ícono del agente con su menú (TrayIcon de AWT, o LinuxTrayFrame en Linux), se lo entrega a ConnectionTray
 * y carga en AppState el modo de inicio y los atajos guardados en config.properties.
 */
public class UiCreator {

	public void createUi(SessionController elControlador) throws Exception {
		RepositorioDeConfiguracion elRepositorio = new RepositorioDeConfiguracion();
		// The saved settings are placed in AppState before the tray and its menus are created.
		AppState.getInstance().startMode = elRepositorio.getTipoDeInicio();
		AppState.getInstance().shortcuts = elRepositorio.getAtajosDelTeclado();

		TrayHotkeyHandler laConsola = new TrayHotkeyHandler();
		// The controller is stored both as the tray's view and in the static sessionHandler that
		// the Reintentar items read when they are clicked.
		ConnectionTray elTray = ConnectionTray.getInstance();
		elTray.setSessionView(elControlador);
		ConnectionTray.sessionHandler = elControlador;

		if (AppPaths.isLinux()) {
			LinuxTrayFrame elFormulario = new LinuxTrayFrame();
			elFormulario.popupMenu.add(laConsola.menuItem);
			JMenuItem laOpcionDesconectar = new JMenuItem("Desconectar");
			laOpcionDesconectar.addActionListener(e -> ConsolaControlador.Instancia().Desconecte());
			elFormulario.popupMenu.add(laOpcionDesconectar);
			elFormulario.popupMenu.add(new LinuxConfigurationOption().menuItem);
			JMenu laAyuda = new JMenu("Ayuda");
			JMenuItem laOpcionMiCuenta = new JMenuItem("Mi cuenta");
			// Mi cuenta is created disabled and this code never enables it; its click handler
			// passes the item itself to MiCuentaControlador.
			laOpcionMiCuenta.setEnabled(false);
			laOpcionMiCuenta.addActionListener(e -> new MiCuentaControlador(laOpcionMiCuenta));
			JMenuItem laOpcionSoporte = new JMenuItem("Soporte");
			// Soporte and Acerca de disable themselves before opening their window and pass the
			// item to its controller, so a double click cannot open a second window.
			laOpcionSoporte.addActionListener(e -> { laOpcionSoporte.setEnabled(false); new SoporteControlador(laOpcionSoporte); });
			JMenuItem laOpcionAcercaDe = new JMenuItem("Acerca de");
			laOpcionAcercaDe.addActionListener(e -> { laOpcionAcercaDe.setEnabled(false); new FormularioAcercaDeControlador(laOpcionAcercaDe); });
			laAyuda.add(laOpcionMiCuenta);
			laAyuda.add(laOpcionSoporte);
			laAyuda.add(laOpcionAcercaDe);
			elFormulario.popupMenu.add(laAyuda);
			elFormulario.popupMenu.add(new TrayExitMenu().getExitMenuItem());
			// The frame is handed to the tray first, the tray then sets up the disconnected menu
			// and the connection item, and only after that is the window made visible with the
			// final menu.
			elTray.setLinuxFrame(elFormulario);
			elTray.showDisconnectedMenu();
			elTray.addConnectionItem();
			elFormulario.setVisible(true);
		} else {
			PopupMenu elMenu = new PopupMenu();
			MenuItem laOpcionConsola = new MenuItem("Consola");
			laOpcionConsola.addActionListener(e -> laConsola.showConsole());
			elMenu.add(laOpcionConsola);
			MenuItem laOpcionDesconectar = new MenuItem("Desconectar");
			laOpcionDesconectar.addActionListener(e -> ConsolaControlador.Instancia().Desconecte());
			elMenu.add(laOpcionDesconectar);
			elMenu.add(new HelpMenu().getMenu());
			MenuItem laOpcionSalir = new MenuItem("Salir");
			// Salir disconnects the hub client before System.exit(0), so the connection is closed
			// explicitly rather than dropped when the process ends.
			laOpcionSalir.addActionListener(e -> { SignatureHubClient.getInstance().disconnect(); System.exit(0); });
			elMenu.add(laOpcionSalir);
			TrayIcon elIcono = new TrayIcon(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("Recursos/icono_desconectado.png")), "Agente MIBEDEX", elMenu);
			// getSystemTray throws UnsupportedOperationException where the tray is unsupported,
			// and add throws AWTException if no tray is present; createUi declares Exception, so
			// both reach its caller.
			SystemTray.getSystemTray().add(elIcono);
			elTray.setTrayIcon(elIcono);
			elTray.showDisconnectedMenu();
			elTray.addConnectionItem();
		}
	}
}
