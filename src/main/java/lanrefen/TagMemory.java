/*
 * Parses a MEMORY tag: checks that its name is present and unique ignoring case among earlier
 * memories, rejects unknown attributes, and parses an optional initial value into a CMLString
 * using the known categories.
 */
package lanrefen;

import java.util.List;

import org.xml.sax.Attributes;

final class TagMemory {
	protected final String name;
	/**
	 * Null when the tag has no initialValue attribute; an empty value is rejected rather than
	 * stored.
	 */
	protected CMLString initialValue;
	
	protected TagMemory(Attributes attributes, List<TagCategory> categoriesList, List<TagMemory> memoriesList) throws CMLDatabaseException {
		final String _name = attributes.getValue("name");
		final String _initialValue = attributes.getValue("initialValue");
		
		/* Checks */
		if (_name == null) throw new CMLDatabaseException("Missing attribute \"name\" in \"MEMORY\" tag!");
		for (TagMemory t : memoriesList) {
			if (t.name.equalsIgnoreCase(_name))
				throw new CMLDatabaseException("Duplicate name \"" + _name + "\" for \"MEMORY\" tag!");
		}
		
		name = _name;
		
		if (_initialValue != null && "".equals(_initialValue))
			throw new CMLDatabaseException("Attribute \"initialValue\" in \"MEMORY\" tag cannot be empty!");
		
		if (_initialValue != null) initialValue = new CMLString(_initialValue, categoriesList);
		else initialValue = null;
		
		/* Check for unknown attributes */
		for (int i=0; i<attributes.getLength(); i++) {
			String attr = attributes.getLocalName(i);
			if (!"name".equals(attr) && !"initialValue".equals(attr))
				throw new CMLDatabaseException("Uknown attribute \"" + attr + "\" in \"MEMORY\" tag!");
		}
	}
}
