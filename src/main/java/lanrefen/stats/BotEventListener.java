package lanrefen.stats;

import lanrefen.util.Couple;

import java.util.List;

/**
 * La classe <code>BotEventListener</code> è l'interfaccia dell'EventListener di un CMLBot.
 * Ogni volta che un CMLBot risponde a dei messaggi, chiama
 * {@link #saveMessagesList(String, List)} per salvarli. Questa interfaccia è usata per
 * salvare le conversazioni del CMLBot per avere poi la possibilità di analizzarle.
 * <br>L'utilizzare o meno questa interfaccia non influisce per nulla nelle
 * funzionalità del CMLBot. Per come viene chiamata, questa interfaccia
 * può fare da intermediario solamente tra un CMLBot e l'utente che sta interagendo
 * con lui.<br>
 **/
public interface BotEventListener
{

	/**
	 * Salva la lista di messaggi che l'utente {@code userName} ha inviato
	 * a un CMLBot ricevendo le risposte.
	 * @param userName
	 * @param messagesList è una lista di coppie (<code>&lt;Domanda, Risposta&gt;</code>) di 
	 * messaggi inviati a un CMLBot
	 * @return true se il salvataggio va a buon fine
	 **/
	public boolean saveMessagesList(String userName, List<Couple<String, String>> messagesList);

}
