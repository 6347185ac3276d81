/*
 * Enumerates smart card terminals through the default javax.smartcardio factory and connects, with
 * any protocol, to each terminal that currently reports a card. Both methods refresh the terminals
 * field with the full list.
 */
package smartcard;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

public class TerminalScanner {

    protected List<CardTerminal> terminals;
    protected Card card;

    /**
     * Returns every terminal, with or without a card; a failing connect throws CardException and
     * ends the scan.
     */
    public List<CardTerminal> listTerminals() throws CardException 
    {
        Card card = null;
        CardTerminal terminal = null;
        TerminalFactory factory = TerminalFactory.getDefault();
        terminals = factory.terminals().list();

        for (CardTerminal terminal1 : terminals) {
            terminal = terminal1;

            if (terminal.isCardPresent()) {
                this.card = card;
                card = terminal.connect("*");
            }
        }
        return terminals;
    }
    
    /**
     * Returns only the terminals where isCardPresent was true at check time, in the factory's
     * order.
     */
    public List<CardTerminal> listTerminalsWithCard() throws CardException {
        Card card = null;
        CardTerminal terminal = null;
        TerminalFactory factory = TerminalFactory.getDefault();
        List<CardTerminal> terminalConTarjeta = new ArrayList<>();

        terminals = factory.terminals().list();

        for (CardTerminal terminal1 : terminals) {
            terminal = terminal1;

            if (terminal.isCardPresent()) {
                this.card = card;
                card = terminal.connect("*");
                terminalConTarjeta.add(terminal);
            }
        }
        return terminalConTarjeta;
    }

}
