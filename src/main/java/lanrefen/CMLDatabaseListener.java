/*
 * CMLDatabaseFactory notifies these listeners after each load fills a database.
 */
package lanrefen;

interface CMLDatabaseListener
{
	void databaseChanged();
}
