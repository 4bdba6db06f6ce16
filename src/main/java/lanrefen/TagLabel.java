/*
 * Parses a LABEL tag and turns label expressions into pairs of 64-bit masks: one of labels held
 * and one of labels ruled out. Each label owns the bit at its index. calculateDependenciesList
 * sets that bit, resolves the labels attribute into a dependency list, and records the bits of
 * labels negated with a leading minus. compileMasks then folds each dependency's masks into its
 * own, recursively. createBitMasksFromLabels reads those compiled masks to turn any other labels
 * string into a Couple of held and incompatible masks.
 */
package lanrefen;

import lanrefen.util.Couple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

final class TagLabel {
	protected final String name;
	protected final String labels;
	
	/**
	 * Bits of this label plus, after compileMasks, those of every label it depends on, directly or
	 * through other labels.
	 */
	protected long labelsMask = 0;
	/**
	 * Bits of labels this one excludes, from its own minus-prefixed tokens and from its
	 * dependencies.
	 */
	protected long incompatibleLabelsMask = 0;
	
	private List<TagLabel> dependenciesList;
	private boolean isCompiled = false;
	
	/**
	 * Bit position of this label in every mask; it is not set in this class, so it must hold its
	 * value before calculateDependenciesList runs.
	 */
	protected int index;
	
	protected TagLabel(Attributes attributes, List<TagLabel> labelsList) throws CMLDatabaseException {
		final String _name = attributes.getValue("name");
		final String _labels = attributes.getValue("labels");
		
		/* Checks */
		if (_name == null) throw new CMLDatabaseException("Missing attribute \"name\" in \"LABEL\" tag!");
		// Names must be unique ignoring case among the labels parsed before this one.
		for (TagLabel l : labelsList) {
			if (l.name.equalsIgnoreCase(_name))
				throw new CMLDatabaseException("Duplicate name \"" + _name + "\" for \"LABEL\" tag!");
		}
		
		name = _name;
		
		/* An empty "labels" attribute is not allowed */
		if (_labels != null && _labels.length() == 0)
			throw new CMLDatabaseException("Empty value for attribute \"labels\" in \"LABEL\" tag is not allowed!");
		
		labels = _labels;
		
		/* Check for unknown attributes */
		for (int i=0; i<attributes.getLength(); i++) {
			String attr = attributes.getLocalName(i);
			if (!"name".equals(attr) && !"labels".equals(attr))
				throw new CMLDatabaseException("Uknown attribute \"" + attr + "\" in \"LABEL\" tag!");
		}
	}
	
	/**
	 * Must run on every label before any compileMasks call. compileMasks reads dependenciesList
	 * and the other labels' own bits, which are set here.
	 */
	protected final void calculateDependenciesList(Map<String, TagLabel> labelsMap) throws CMLDatabaseException {
		labelsMask |= (1L << index);
		
		if (labels == null)
			return; /* dependenciesList remains null */
		else
			dependenciesList = new ArrayList<TagLabel>();
		
		/* Calculate the corresponding bit mask */
		String tkns[] = labels.split("\\|");
		for (int i=0; i<tkns.length; i++) {
			final String label = tkns[i];
			if (label.length() == 0)
				throw new CMLDatabaseException("Empty label in labels definition: \"" + labels + "\"!");
			else if (label.charAt(0) != '-') {
				final TagLabel l = labelsMap.get(label);
				if (l != null) dependenciesList.add(l);
				else throw new CMLDatabaseException("Cannot find a label named: \"" + label + "\"!");
			}
			else {
				TagLabel l = labelsMap.get(label.substring(1));
				// A negated label contributes only its own bit, not the labels it depends on.
				if (l != null) incompatibleLabelsMask |= (1L << l.index);
				else throw new CMLDatabaseException("Cannot find a label named: \"" + label.substring(1) + "\"!");
			}
		}
	}
	
	protected final void compileMasks() throws CMLDatabaseException {
		if (isCompiled) return;
		
		if (dependenciesList == null) {
			isCompiled = true;
			return;
		}
		
		// Example: this label at index 3 with labels "a|-b", where a is at index 0 with no
		// dependencies and b is at index 2. The mask starts at 8, gains a's 1 to become 9, and the
		// incompatible mask is 4; 9 & 4 is 0, so there is no clash.
		for (int i=0; i<dependenciesList.size(); i++) {
			TagLabel dl = dependenciesList.get(i);
			if (!dl.isCompiled) dl.compileMasks();
			labelsMask |= dl.labelsMask;
			incompatibleLabelsMask |= dl.incompatibleLabelsMask;
		}
		
		/* Check coherency */
		if ((labelsMask & incompatibleLabelsMask) != 0)
			throw new CMLDatabaseException("Labels clash: \"" + labels + "\" in tag \"LABEL\" named \"" + name + "\"!");
		
		isCompiled = true;
	}
	
	/**
	 * Unlike calculateDependenciesList, a plain label here adds its whole compiled masks, so every
	 * label must have gone through compileMasks first.
	 */
	protected final static Couple<Long, Long> createBitMasksFromLabels(String labels, Map<String, TagLabel> labelsMap) throws CMLDatabaseException {
		if (labels == null)
			return null;
		
		if (labels.length() == 0)
			return new Couple<Long, Long>(0L, 0L);
		
		long lab = 0, incomp = 0;
		
		/* Calculate the corresponding bit mask */
		String tkns[] = labels.split("\\|");
		for (int i=0; i<tkns.length; i++) {
			final String label = tkns[i];
			
			if (label.length() == 0)
				throw new CMLDatabaseException("Empty label in labels definition: \"" + labels + "\"!");
			else if (label.charAt(0) != '-') {
				final TagLabel l = labelsMap.get(label);
				
				if (l != null) {
					// With a's compiled masks of 9 and 4, the string "a" alone gives lab 9 and
					// incomp 4.
					lab |= l.labelsMask;
					incomp |= l.incompatibleLabelsMask;
				}
				else throw new CMLDatabaseException("Cannot find a label named: \"" + label + "\"!");
			}
			else {
				final TagLabel l = labelsMap.get(label.substring(1));
				if (l != null) incomp |= (1L << l.index);
				else throw new CMLDatabaseException("Cannot find a label named: \"" + label.substring(1) + "\"!");
			}
		}
		
		// Rejects strings that ask for a label and its exclusion together, either directly or
		// through dependencies.
		if ((lab & incomp) != 0)
			throw new CMLDatabaseException("Conflict in labels: \"" + labels + "\"!");
		
		return new Couple<Long, Long>(lab, incomp);
	}
}
