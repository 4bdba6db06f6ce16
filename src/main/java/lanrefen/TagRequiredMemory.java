/*
 * Parses a REQUIRED tag that tests a memory, named by the memory attribute, and turns it into a
 * cached RequiredMemory constraint. The type defaults to AVAILABLE. EQUAL and NOT_EQUAL need a
 * value and the other types forbid one, so itemValue is null exactly for AVAILABLE and
 * NOT_AVAILABLE.
 */
package lanrefen;

import java.util.List;

import org.xml.sax.Attributes;

import lanrefen.RequiredMemory.RequiredMemoryType;

final class TagRequiredMemory implements TagRequired {
	protected final String itemName;
	protected final RequiredMemoryType type;
	protected final String itemValue;
	
	protected TagRequiredMemory(Attributes attributes) throws CMLDatabaseException {
		final String _item = attributes.getValue("memory");
		final String _type = attributes.getValue("type");
		final String _value = attributes.getValue("value");
		
		/* Checks */
		if (_item == null) throw new CMLDatabaseException("Missing \"item\" attribute in \"REQUIRED\" tag!");
		itemName = _item;
		
		/* NOTE: "AVAILABLE" is the default */
		if (_type == null)
			type = RequiredMemoryType.AVAILABLE;
		else if ("EQUAL".equalsIgnoreCase(_type))
			type = RequiredMemoryType.EQUAL;
		else if ("NOT_EQUAL".equalsIgnoreCase(_type))
			type = RequiredMemoryType.NOT_EQUAL;
		else if ("AVAILABLE".equalsIgnoreCase(_type))
			type = RequiredMemoryType.AVAILABLE;
		else if ("NOT_AVAILABLE".equalsIgnoreCase(_type))
			type = RequiredMemoryType.NOT_AVAILABLE;
		else
			throw new CMLDatabaseException("Value \"" + _type + "\" is not valid for attribute \"type\" in \"REQUIRED\" tag!");
		
		switch (type) {
		case EQUAL:
		case NOT_EQUAL:
			if (_value != null)
				itemValue = _value;
			else
				throw new CMLDatabaseException("Missing \"value\" attribute in \"REQUIRED\" tag!");
			break;
		default:
			if (_value != null)
				throw new CMLDatabaseException("Attribute \"value\" is not required \"REQUIRED\" tag!");
			// _value is null here, since a non-null one was rejected just above.
			itemValue = _value;
		}
		
		/* Check for unknown attributes */
		for (int i=0; i<attributes.getLength(); i++) {
			String attr = attributes.getLocalName(i);
			if (!"memory".equals(attr) && !"type".equals(attr) && !"value".equals(attr))
				throw new CMLDatabaseException("Uknown attribute \"" + attr + "\" in \"REQUIRED\" tag!");
		}
	}
	
	@Override
	public final Constraint toConstraint(List<TagEmotion> emotionsList, List<TagMemory> memoriesList) throws CMLDatabaseException {
		// Built once; later calls return the same constraint whatever lists they pass.
		if (constraint == null) constraint = new RequiredMemory(this, memoriesList);
		return constraint;
	}
	
	private RequiredMemory constraint = null;
	
	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof TagRequiredMemory)) return false;
		TagRequiredMemory c = (TagRequiredMemory)obj;
		
		// itemValue is non-null only for EQUAL and NOT_EQUAL, and the types must match, so values
		// are compared, ignoring case, just for those types.
		if (!itemName.equalsIgnoreCase(c.itemName) || type != c.type ||
				(itemValue != null && !itemValue.equalsIgnoreCase(c.itemValue)))
			return false;
		
		return true;
	}
}
