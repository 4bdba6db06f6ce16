package lanrefen.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe di supporto a cui è affidata la connessione con il database.
 **/
public class DatabaseConnection
{
	private String databaseAddress;
	private String databaseName;
	private String userName;
	private String userPassword;
	private Connection database;
	private boolean connected;
	
	/**
	 * Costruttore di un oggetto <code>DatabaseConnection</code>.
	 * @param databaseAddress Indirizzo del database alla quale si vuole connettere.
	 * @param databaseName Nome del database su cui si vuole lavorare.
	 * @param userName Nome dell'utente col quale ci si connette.
	 * @param databasePassword Password d'accesso col quale connettersi.
	 **/
	public DatabaseConnection(String databaseAddress, String databaseName, String userName, String databasePassword)
	{
		this.databaseAddress = databaseAddress;
		this.databaseName = databaseName;
		this.userName = userName;
		userPassword = databasePassword;
		// The object starts disconnected. Nothing touches the database until connection() is
		// called.
		connected = false;
	}
	
	/**
	 * Costruttore di un oggetto <code>DatabaseConnection</code>.
	 * @param databaseName Nome del database su cui si vuole lavorare. Il nome
	 * utente e la password sono vuoti.
	 **/
	public DatabaseConnection(String databaseName)
	{
		// This delegates to the three-argument constructor, so it connects to localhost with an
		// empty user name and password.
		this(databaseName, "", "");
	}
	
	/**
	 * Costruttore di un oggetto <code>DatabaseConnection</code>.
	 * @param databaseAddress Indirizzo del database alla quale si vuole connettere.
	 * @param databaseName Nome del database su cui si vuole lavorare. Il nome
	 * utente e la password sono vuoti.
	 **/
	public DatabaseConnection(String databaseAddress, String databaseName)
	{
		this(databaseAddress, databaseName, "", "");
	}
	
	/**
	 * Costruttore di un oggetto <code>DatabaseConnection</code> verso <code>localhost</code>.
	 * @param databaseName Nome del database su cui si vuole lavorare.
	 * @param userName Nome dell'utente col quale ci si connette.
	 * @param userPassword Password d'accesso col quale connettersi.
	 **/
	public DatabaseConnection(String databaseName, String userName, String userPassword)
	{
		this("localhost", databaseName, userName, userPassword);
	}
	
	/**
	 * Si connette al database MySQL.
	 * @return true se la connessione è stata stabilita.
	 * @throws Exception
	 **/
	public boolean connection() throws Exception
	{
		// connected is reset first, so a failing driver load or getConnection leaves it false
		// while the exception propagates.
		connected = false;
		Class.forName("com.mysql.jdbc.Driver");
		database = DriverManager.getConnection("jdbc:mysql://"+databaseAddress+"/"+databaseName, userName, userPassword);
		connected = true;
		return connected;
	}
	
	/**
	 * Esegue una query al database.
	 * @param query Query.
	 * @return Il risultato.
	 * @throws Exception
	 */
	public String[][] executeQuery(String query) throws Exception
	{
		int colonne = 0;
		// connection() must have succeeded first; before that, database is null.
		Statement stmt = database.createStatement();
		List<String[]> resultList = new ArrayList<String[]>();
		try
		{
			ResultSet rs = stmt.executeQuery(query);
			ResultSetMetaData rsmd = rs.getMetaData();
			colonne = rsmd.getColumnCount();
			while(rs.next()) // per ogni riga del risultato, corrispondente a una tupla
			{
				String[] record = new String[colonne];
				for(int i=0; i<colonne; i++)
					record[i] = rs.getString(i+1);
				resultList.add(record);
			}
			rs.close();
		}
		finally
		{
			// Closing the statement closes its result set too, on failure as well.
			stmt.close();
		}
		// An empty result gives a zero-length array, never null. Each row keeps the column order
		// of the query.
		String[][] resultArray = resultList.toArray(new String[0][]);
		return resultArray;
	}
	
	/**
	 * Esegue un update al database.
	 * @param query Query.
	 * @throws Exception
	 */
	public void executeUpdate(String query) throws Exception
	{
		Statement stmt = database.createStatement();
		try
		{
			stmt.executeUpdate(query);
		}
		finally
		{
			stmt.close();
		}
	}
	
	/**
	 * Chiude la connection al database. Eventuali errori vengono
	 * stampati e ignorati.
	 **/
	public void disconnect()
	{
		try
		{
			database.close();
			// If close throws, connected stays true.
			connected = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Indica lo stato di connessione al database.
	 * @return Si/No.
	 **/
	public boolean isConnected()
	{
		// This reports only this object's flag. It does not check whether the server connection is
		// still alive.
		return connected;
	}
	
}
