/*
 * Watches global key events and runs tray and console actions for Ctrl+Alt chords. Press and
 * release events set and clear static flags, one per watched key, and every press re-tests the
 * chords against those flags, so a chord fires when its last key goes down, in any order. Shortcut
 * chords need AppState.shortcuts to be Habilitado, while the Ctrl+Alt+S chord needs
 * AppState.accessibility to be Habilitado instead.
 */
package Sesiones;

import Tray.ConsolaControlador;
import Tray.TrayHotkeyHandler;

import Estados.FeatureToggle;
import Estados.OptionToggle;

import app.session.AppState;

import app.signing.SignatureRequestChecker;

import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;
import com.github.kwhat.jnativehook.keyboard.NativeKeyListener;

public class HotkeyListener implements NativeKeyListener {

    /**
     * Flags stay set until the matching release event arrives and are static, so every instance
     * shares them. keyC follows A, keyD follows C, keySpace follows D, keyF follows F, keyG
     * follows V, keyH follows R, keyI follows P and keyJ follows S.
     */
    private static boolean ctrlPressed = false, altPressed = false, keyC = false, keyD = false, keySpace = false, keyF = false, keyG = false, keyH = false, keyI = false, keyJ = false;
    private static TrayHotkeyHandler trayController;
    private static ConsolaControlador console;

    /**
     * Each construction replaces the shared static tray handler and console with new ones.
     */
    public HotkeyListener() {
        trayController = new TrayHotkeyHandler();
        console = new ConsolaControlador();
    }

    @Override
    public void nativeKeyPressed(NativeKeyEvent e) {

        switch (e.getKeyCode()) {
            case NativeKeyEvent.VC_CONTROL: {
                ctrlPressed = true;
                break;
            }
            case NativeKeyEvent.VC_ALT: {
                altPressed = true;
                break;
            }
            case NativeKeyEvent.VC_A: {
                keyC = true;
                break;
            }
            case NativeKeyEvent.VC_C: {
                keyD = true;
                break;
            }
            case NativeKeyEvent.VC_D: {
                keySpace = true;
                break;
            }
            case NativeKeyEvent.VC_F: {
                keyF = true;
                break;
            }
            case NativeKeyEvent.VC_V: {
                keyG = true;
                break;
            }
            case NativeKeyEvent.VC_R: {
                keyH = true;
                break;
            }
            case NativeKeyEvent.VC_P: {
                keyI = true;
                break;
            }
            case NativeKeyEvent.VC_S: {
                keyJ = true;
                break;
            }
        }

        if (AppState.getInstance().shortcuts == OptionToggle.Habilitado) {

            // Only the first matching chord in this chain fires, so holding Ctrl+Alt+A+C runs
            // showConsole and not Conecte. Example: Ctrl, Alt, then C sets keyD and calls
            // console.Conecte.
            if (ctrlPressed && altPressed && keyC) {
                trayController.showConsole();
            } else if (ctrlPressed && altPressed && keyD) {
                console.Conecte();
            } else if (ctrlPressed && altPressed && keySpace) {
                console.Desconecte();
            } else if (ctrlPressed && altPressed && keyF) {
                console.MuestreElFormulacionDeFirma();
            } else if (ctrlPressed && altPressed && keyG) {
                console.MuestreElFormularioDeValidacion();
            } else if (ctrlPressed && altPressed && keyH) {
                console.MuestreElFormularioDeRegistroMovil();
            } else if (ctrlPressed && altPressed && keyI) {
                console.MuestreElFormularioDeDesbloqueoMovil();
            }
        }

        // This check is separate from the chain above, so one press can trigger both; each
        // Ctrl+Alt+S press starts a new SignatureRequestChecker thread.
        if (AppState.getInstance().accessibility == FeatureToggle.Habilitado) {
            if (ctrlPressed && altPressed && keyJ) {

                SignatureRequestChecker elHilo = new SignatureRequestChecker();
                elHilo.start();
            }
        }
    }

    @Override
    public void nativeKeyReleased(NativeKeyEvent e) {
        // Mirrors the press mapping; releasing either modifier disarms every chord.
        switch (e.getKeyCode()) {
            case NativeKeyEvent.VC_CONTROL: {
                ctrlPressed = false;
                break;
            }
            case NativeKeyEvent.VC_ALT: {
                altPressed = false;
                break;
            }
            case NativeKeyEvent.VC_A: {
                keyC = false;
                break;
            }
            case NativeKeyEvent.VC_C: {
                keyD = false;
                break;
            }
            case NativeKeyEvent.VC_D: {
                keySpace = false;
                break;
            }
            case NativeKeyEvent.VC_F: {
                keyF = false;
                break;
            }
            case NativeKeyEvent.VC_V: {
                keyG = false;
                break;
            }
            case NativeKeyEvent.VC_R: {
                keyH = false;
                break;
            }
            case NativeKeyEvent.VC_P: {
                keyI = false;
                break;
            }
            case NativeKeyEvent.VC_S: {
                keyJ = false;
                break;
            }
        }
    }
}
