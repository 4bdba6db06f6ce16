package lanrefen.stats;

import lanrefen.util.Couple;

import java.util.List;

/**
 * Una versione che non fa nulla di un {@link BotEventListener}.
 * <br>
 * La variabile statica {@link #standardListener} contiene l'unica istanza di questo singleton
 * del {@link BotEventListener} che non fa nulla
 * 
 **/
public final class NoEventListener implements BotEventListener
{

	// il singleton di questo listener
	public static final NoEventListener standardListener = new NoEventListener();
	// istanzio
	private NoEventListener()
	{
		// The constructor is private so standardListener stays the only instance.
		;
	}
	
	@Override
	public boolean saveMessagesList(String userName, List<Couple<String, String>> string)
	{
		// The messages are discarded and success is always reported.
		return true;
	}

}
