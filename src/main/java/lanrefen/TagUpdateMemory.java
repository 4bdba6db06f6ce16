/*
 * Holds an UPDATE tag that writes a memory item and compiles it into an UpdateMemory. The value
 * text is compiled into a CMLString against the categories when the tag is built. At compile time,
 * the item name is resolved to an index in memoriesList and the CMLString is turned into a Phrase.
 */
package lanrefen;

import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

final class TagUpdateMemory extends TagUpdate {
	protected final String itemName;
	protected CMLString itemValue;
	
	/**
	 * Both "memory" and "value" are required. Only those two and "postpone" are allowed.
	 */
	protected TagUpdateMemory(Attributes attributesXML, List<TagCategory> categoriesList, List<TagRequired> constraintsList) throws CMLDatabaseException {
		super(constraintsList);

		String memory = attributesXML.getValue("memory");
		String value = attributesXML.getValue("value");
		
		if (memory == null) {
			throw new CMLDatabaseException("Missing attribute \"memory\" in \"UPDATE\" tag!");
		}
		else {
			this.itemName = memory;
		}

		if (value == null) {
			throw new CMLDatabaseException("Missing attribute \"value\" in \"UPDATE\" tag!");
		}
		else {
			this.itemValue = new CMLString(value, categoriesList);
		}
		
		for (int a = 0; a < attributesXML.getLength(); a ++) {
			String attribute = attributesXML.getLocalName(a);

			if (!("memory".equals(attribute) || "value".equals(attribute) || "postpone".equals(attribute))) {
					throw new CMLDatabaseException("Uknown attribute \"" + attribute + "\" in \"UPDATE\" tag!");
			}
		}
	}
	
	/**
	 * Builds an update with no constraints. The value is still compiled against categoriesList and
	 * may throw.
	 */
	protected TagUpdateMemory(String itemName, String itemValue, List<TagCategory> categoriesList) throws CMLDatabaseException {
		super(null);
		
		this.itemName = itemName;
		this.itemValue = new CMLString(itemValue, categoriesList);
	}
	
	/**
	 * Scans memoriesList for the first name that is equal, with case counted; -1 left over means
	 * no match was found. outerCondition is passed on unchanged to UpdateMemory, which reads its
	 * pattern at update time.
	 */
	@Override
	public Update compile(List<TagCategory> categoriesList, List<TagEmotion> emotionsList, List<TagMemory> memoriesList, Condition outerCondition, Map<String, TagLabel> labelsMap, Phrase[][] categoriesArray) throws CMLDatabaseException {
		int memoryIndex = -1;
		
		for (int mem = 0; mem < memoriesList.size(); mem ++) {
			TagMemory tag = memoriesList.get(mem);
			
			if (this.itemName.equals(tag.name)) {
				memoryIndex = mem;
				
				break;
			}
		}
		
		if (memoryIndex == -1) {
			throw new CMLDatabaseException("Cannot find the memory item named \"" + this.itemName + "\"!");
		}
		
		// Each compile gets a new Phrase, so two compiled updates never share one.
		Phrase newValue = new Phrase();
		this.itemValue.compileIntoPhrase(newValue, false, categoriesArray, categoriesList, memoriesList, labelsMap);
		
		return new UpdateMemory(this, emotionsList, memoriesList, outerCondition, memoryIndex, newValue);
	}
}
