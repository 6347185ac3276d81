/*
 * Undecorated, always-on-top 32x32 window near the top-right corner of the screen, showing the
 * agent icon; a click on its label opens popupMenu, which callers fill with items.
 */
package Tray;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * En Linux no hay bandeja AWT: una ventana pequeña con el ícono del agente; un clic muestra su menú.
 */
public class LinuxTrayFrame extends JFrame {

	public JPopupMenu popupMenu = new JPopupMenu();
	private JLabel elIcono = new JLabel();

	public LinuxTrayFrame() {
		super("Agente MIBEDEX");
		setUndecorated(true);
		setAlwaysOnTop(true);
		add(elIcono);
		setSize(32, 32);
		// Places the frame 40 px from the right edge and 8 px from the top, e.g. x = 1880 on a
		// screen 1920 px wide.
		setLocation(Toolkit.getDefaultToolkit().getScreenSize().width - 40, 8);
		elIcono.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				popupMenu.show(elIcono, e.getX(), e.getY());
			}
		});
	}

	@Override
	public void setIconImage(Image laImagen) {
		super.setIconImage(laImagen);
		// Also puts the image in the label, scaled to 32x32 to fill the frame, because the
		// undecorated frame has no title bar to show it.
		elIcono.setIcon(new ImageIcon(laImagen.getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
	}
}
