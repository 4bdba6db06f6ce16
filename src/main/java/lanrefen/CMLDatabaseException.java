/*
 * Reports database build errors, such as an empty category or a missing UNKNOWN category.
 */
package lanrefen;

import org.xml.sax.SAXException;

public final class CMLDatabaseException extends SAXException
{
	private static final long serialVersionUID=8612902364142048711L;
	protected CMLDatabaseException(String text)
	{
		super(text);
	}
	/**
	 * Keeps e as the embedded cause.
	 */
	protected CMLDatabaseException(String text,Exception e)
	{
		super(text,e);
	}
}
