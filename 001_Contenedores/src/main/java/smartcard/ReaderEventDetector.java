/*
 * Turns PKCS#11 slot lists into reader events and offers smart card helpers. detectChanges queries
 * the slots that currently hold a card and compares them by object handle with the caller's
 * earlier list: handles found only in the fresh list become Insercion events, and handles found
 * only in the earlier list become Remocion events. With no earlier list, every current slot counts
 * as inserted. loadModule loads and initializes a PKCS#11 module, and connectWaitingCards waits on
 * each javax.smartcardio terminal until a card appears.
 */
package smartcard;

import Contenedores.EventoDeLector;
import Contenedores.Slot;

import Valvavo.InvocadorPKCS11;

import Estados.CardEvent;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

public class ReaderEventDetector
{
    /**
     * Returns null when the module cannot be loaded; if loading succeeds but initialize fails, the
     * loaded but uninitialized module is still returned, because the error is only printed.
     */
    public Module loadModule(String rutaLibreriaSmartcard)
    {
        Module elModulo = null;
        try 
        {
            elModulo = Module.getInstance(rutaLibreriaSmartcard);
            
            // Inicializa la librería Cryptoki del módulo.
            elModulo.initialize(null);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        return elModulo;
    }
    
    public static void connectWaitingCards()
    {
        Card card = null;
        CardTerminal terminal = null;
        TerminalFactory factory = TerminalFactory.getDefault();
        List<CardTerminal> terminals;
        
        try {
            	terminals = factory.terminals().list();
                    
                for (CardTerminal terminal1 : terminals) {
                    terminal = terminal1;
                    
                    // A timeout of zero makes waitForCardPresent wait without limit, so the loop
                    // blocks at each terminal until a card is inserted there.
                    if (terminal.waitForCardPresent(0)) {
                        card = terminal.connect("*");
                    }
                }
        
            } catch (CardException e) {
                e.printStackTrace();

            }
    }
    
    public void runGarbageCollection()
    {
        Runtime.getRuntime().gc();
    }

    /**
     * Used when there is no earlier list: each given slot yields an Insercion event carrying its
     * slot description id and object handle.
     */
    public List<EventoDeLector> detectInsertions(PKCS11 pkcs11, List<Slot> elListadoDeSlotsConectadosActualmente) throws PKCS11Exception
    {
        List<EventoDeLector> elListadoDeEventos = new ArrayList<EventoDeLector>();
        
        for (Slot elSlotConectadoActualmente : elListadoDeSlotsConectadosActualmente)
        {
            EventoDeLector elEvento = new EventoDeLector();
            elEvento.IdDeLector = elSlotConectadoActualmente.getIdSlotDescription();
            elEvento.TipoDeEvento = CardEvent.Insercion;
            elEvento.IdObjectHandle = elSlotConectadoActualmente.getIdObjectHandle();
            elListadoDeEventos.add(elEvento);
        }
        
        return elListadoDeEventos;
    }

    public List<EventoDeLector> diffInsertions(PKCS11 pkcs11, List<Slot> ListaDeSlotConectadasActualmente, List<Slot> listadoDeSlotConectados) throws PKCS11Exception
    {
        List<EventoDeLector> elListadoDeEventos = new ArrayList<EventoDeLector>();
        boolean insertado = false;
        
        if(ListaDeSlotConectadasActualmente != null)
        {
            // Events are searched for only when the two lists differ in size, so equal counts
            // produce nothing even if the handles changed.
            if (listadoDeSlotConectados.size() != ListaDeSlotConectadasActualmente.size())
            {
                // A fresh slot whose handle is absent from the earlier list is new; for example,
                // earlier handles 5 and 7 against fresh 5, 9 and 11 give insertions for 9 and 11.
                for (Slot informacionDelSlot : listadoDeSlotConectados) 
                {
                    insertado = false;
                    for (Slot slotConectados : ListaDeSlotConectadasActualmente)
                    {
                        if(slotConectados.getIdObjectHandle() == informacionDelSlot.getIdObjectHandle()) {
                            insertado = true;
                            break;
                        }
                    }
                    
                    if(!insertado){
                        EventoDeLector elEvento = new EventoDeLector();
                        elEvento.IdDeLector = informacionDelSlot.getIdSlotDescription();
                        elEvento.TipoDeEvento = CardEvent.Insercion;
                        elEvento.IdObjectHandle = informacionDelSlot.getIdObjectHandle();
                        elListadoDeEventos.add(elEvento);
                    }
                }
            }
        }
        else
        {
            // A null earlier list means no snapshot exists yet, so all fresh slots are reported as
            // inserted.
            elListadoDeEventos.addAll(detectInsertions(pkcs11, listadoDeSlotConectados));
        }
        
        return elListadoDeEventos;
    }

    public List<EventoDeLector> diffRemovals(PKCS11 pkcs11, List<Slot> ListaDeSlotConectadasActualmente, List<Slot> listadoDeSlotConectados)
    {
        List<EventoDeLector> elListadoDeEventos = new ArrayList<EventoDeLector>();
        boolean insertado = false;

        // The earlier list must be non-null, because its size is read without a check;
        // detectChanges guards this.
        if (ListaDeSlotConectadasActualmente.size() != listadoDeSlotConectados.size())
        {
            // Mirrors the insertion scan: earlier slots missing from the fresh list become
            // Remocion events in earlier-list order, so earlier 5, 7 and 9 against fresh 5 give
            // removals for 7 and 9.
            for (Slot slotConectados : ListaDeSlotConectadasActualmente)
            {
                insertado = false;
                for (Slot informacionDelSlot : listadoDeSlotConectados)  {
                    if(slotConectados.getIdObjectHandle() == informacionDelSlot.getIdObjectHandle()){
                        insertado = true;
                        break;
                    }
                }
                
                if(!insertado){
                    EventoDeLector elEvento = new EventoDeLector();
                    elEvento.IdDeLector = slotConectados.getIdSlotDescription();
                    elEvento.TipoDeEvento = CardEvent.Remocion;
                    elEvento.IdObjectHandle = slotConectados.getIdObjectHandle();
                    elListadoDeEventos.add(elEvento);
                }
            }
        }
        return elListadoDeEventos;
    }

    public List<EventoDeLector> detectChanges(PKCS11 pkcs11, List<Slot> ListaDeSlotConectadasActualmente) throws PKCS11Exception, Throwable
    {
        List<EventoDeLector> elEventoList = new ArrayList<EventoDeLector>();
        
        // Fresh snapshot of the slots holding a card; the caller's list is compared against it but
        // not modified.
        List<Slot> listadoDeSlotConectados = InvocadorPKCS11.Instancia().ListeLosLectoresConTarjeta();
        
        // Insertions come before removals, so earlier 5 and 7 against fresh 5, 9 and 11 yield
        // insertions 9 and 11, then removal 7.
        elEventoList.addAll(diffInsertions(pkcs11, ListaDeSlotConectadasActualmente, listadoDeSlotConectados));
        if(ListaDeSlotConectadasActualmente != null)
        {
            elEventoList.addAll(diffRemovals(pkcs11, ListaDeSlotConectadasActualmente, listadoDeSlotConectados));
        }    
        
        return elEventoList;        
    }

}
