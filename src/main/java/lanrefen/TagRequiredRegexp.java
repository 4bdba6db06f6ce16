/*
 * Parses a REQUIRED tag that holds a regular expression, the string it is applied to and a
 * negation flag, and turns it into a cached RequiredRegexp constraint.
 */
package lanrefen;

import java.util.List;

import org.xml.sax.Attributes;

final class TagRequiredRegexp implements TagRequired {
	protected final String regexp;
	protected CMLString target;
	protected boolean not;
	
	protected TagRequiredRegexp(Attributes attributes, List<TagCategory> categoriesList) throws CMLDatabaseException {
		final String _regexp = attributes.getValue("regexp");
		final String _target = attributes.getValue("target");
		final String _not = attributes.getValue("not");
		
		/* Checks */
		if (_regexp == null) throw new CMLDatabaseException("Missing \"regexp\" attribute in \"REQUIRED\" tag!");
		
		regexp = _regexp;
		
		// Without a target attribute, the literal %USER_MESSAGE% is parsed as the target
		// CMLString.
		if (_target == null)
			target = new CMLString("%USER_MESSAGE%", categoriesList);
		else
			target = new CMLString(_target, categoriesList);
		
		// Only "true", in any case, sets the flag; a missing or any other value leaves it false.
		not = "true".equalsIgnoreCase(_not);
		
		/* Check for unknown attributes */
		for (int i=0; i<attributes.getLength(); i++) {
			String attr = attributes.getLocalName(i);
			if (!"regexp".equals(attr) && !"target".equals(attr) && 
					!"not".equals(attr))
				throw new CMLDatabaseException("Uknown attribute \"" + attr + "\" in \"REQUIRED\" tag!");
		}
	}
	
	@Override
	public final Constraint toConstraint(List<TagEmotion> emotionsList, List<TagMemory> memoriesList) throws CMLDatabaseException {
		// Built once and reused; the lists are not needed for this type.
		if (constraint == null)
			constraint = new RequiredRegexp(this);
		return constraint;
	}
	
	private RequiredRegexp constraint = null;
	
	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof TagRequiredRegexp)) return false;
		TagRequiredRegexp c = (TagRequiredRegexp)obj;
		
		// Expressions compare ignoring case, and targets compare through CMLString.equals.
		if (!regexp.equalsIgnoreCase(c.regexp) || !target.equals(c.target) || 
				not != c.not)
			return false;
		
		return true;
	}
	
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[ \"").append(regexp).append("\"\tapplied on:\t\"").append(target).append("\"\tnot:\t").append(not).append("\" ]");
		return sb.toString();
	}
}
