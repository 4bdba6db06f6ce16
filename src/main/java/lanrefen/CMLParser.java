/*
 * Reads CML XML documents with SAX and appends what they declare to lists the caller supplies:
 * categories with their answers, rules, REQUIRED constraints, emotions, memories, checks and
 * labels. Each createFrom builds a parser whose constructor runs the whole parse, so the lists are
 * filled when it returns. startElement and endElement keep stacks and current-element fields that
 * track nesting, and characters collects an ANSWER's body text. Tags outside a CML element are
 * ignored, and every failure surfaces as a CMLDatabaseException naming the file and position.
 */
package lanrefen;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

class CMLParser extends DefaultHandler {
	/**
	 * Set by SAX before any element event; the constructor reads it to report the row and column
	 * of a parse error.
	 */
	private Locator locator;
	@Override
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	/**
	 * True only between the CML start and end tags; while false, startElement and endElement skip
	 * all other tags.
	 */
	private boolean cml = false;
	private final String fileName;

	private final List<TagCategory> categoriesList;
	/**
	 * The top entry is the category that ANSWER tags add to; a RULE without a category attribute
	 * pushes a generated one.
	 */
	private final Stack<TagCategory> categoriesStack;

	private final List<TagRequired> constraintsList;
	/**
	 * Each REQUIRED start pushes and each end pops, so the stack holds the constraints enclosing
	 * the current tag; answers, rules, updates and checks are built from it.
	 */
	private final Stack<TagRequired> currentConstraintsStack;

	private final List<TagRule> rulesList;
	private final Stack<TagRule> rulesStack;

	private final List<TagEmotion> emotionsList;
	private final List<TagMemory> memoriesList;
	private final List<TagCheck> checksList;
	/**
	 * Non-null only between a CHECK start and end; an UPDATE goes to it in preference to the
	 * innermost rule.
	 */
	private TagCheck currentCheck;
	private final List<TagLabel> labelsList;

	/**
	 * The labels attribute of the open CATEGORY, passed to each ANSWER inside it and cleared when
	 * the category ends.
	 */
	private String currentLabels = null;

	/**
	 * The most LABEL tags accepted, one bit of a long each.
	 */
	private static final int BITS_IN_A_LONG = Long.SIZE;

	/**
	 * Non-null only inside an ANSWER without a text attribute; characters appends to it only then.
	 */
	private StringBuilder contentBuffer = null;

	/**
	 * Files are parsed in list order into the same lists, so later files add to what earlier ones
	 * left. An IOException stops at that file, with earlier files' entries kept.
	 */
	protected static final void createFrom(List<File> filesList,
			List<TagCategory> categoriesList,
			List<TagRule> rulesList,
			List<TagEmotion> emotionsList,
			List<TagMemory> memoriesList,
			List<TagCheck> checksList,
			List<TagRequired> requiredsList,
			List<TagLabel> labelsList) throws CMLDatabaseException {
		for (int f = 0; f < filesList.size(); f ++) {
			File file = filesList.get(f);
			FileReader fileReader = null;
			try {
				fileReader = new FileReader(file);
				new CMLParser (
						file.getPath(),
						fileReader,
						categoriesList,
						rulesList,
						emotionsList,
						memoriesList,
						checksList,
						requiredsList,
						labelsList
				);
			}
			catch(IOException e) {
				CMLDatabaseException newE = new CMLDatabaseException(
						new StringBuilder("Error while reading the file \"").
						append(file.getPath()).append("\"!\n\"").
						append(e.getMessage()).append("\"").toString()
				);
				// Keeps the trace of the read failure rather than of this wrapper.
				newE.setStackTrace(e.getStackTrace());
				throw newE;
			}
			finally {
				// The reader is closed whether parsing succeeded or not; a failure while closing
				// is ignored.
				if (fileReader != null)
					try {
						fileReader.close();
					} catch (IOException e) {
					}
			}
		}
	}

	/**
	 * The file name in error messages is empty, and the reader is not closed here.
	 */
	protected static final void createFrom(Reader reader,
			List<TagCategory> categoriesList,
			List<TagRule> rulesList,
			List<TagEmotion> emotionsList,
			List<TagMemory> memoriesList,
			List<TagCheck> checksList,
			List<TagRequired> requiredsList,
			List<TagLabel> labelsList)
			throws CMLDatabaseException {
		new CMLParser(
				"",
				reader,
				categoriesList,
				rulesList,
				emotionsList,
				memoriesList,
				checksList,
				requiredsList,
				labelsList
		);
	}

	/**
	 * The object only serves as the SAX handler; the parse runs here and the caller keeps just the
	 * filled lists.
	 */
	private CMLParser (
			String fileName,
			Reader reader,
			List<TagCategory> categoriesList,
			List<TagRule> rulesList,
			List<TagEmotion> emotionsList,
			List<TagMemory> memoriesList,
			List<TagCheck> checksList,
			List<TagRequired> requiredsList,
			List<TagLabel> labelsList)
	throws CMLDatabaseException {
		this.categoriesList = categoriesList;
		categoriesStack = new Stack<TagCategory>();
		constraintsList = requiredsList;
		currentConstraintsStack = new Stack<TagRequired>();
		this.rulesList = rulesList;
		rulesStack = new Stack<TagRule>();
		this.emotionsList = emotionsList;
		this.memoriesList = memoriesList;
		this.checksList = checksList;
		this.labelsList = labelsList;
		this.fileName = fileName;

		try {
			XMLReader xmlReader = XMLReaderFactory.createXMLReader();
			try {
				// External entities are switched off where supported; a SAXException from a parser
				// lacking these features is ignored and parsing goes on.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// the parser doesn't support these features
			}
			xmlReader.setContentHandler(this);
			xmlReader.setErrorHandler(null);
			InputSource inputSource = new InputSource(reader);
			xmlReader.parse(inputSource);
		}
		catch(Exception e) {
			// Any exception, including those the handler methods throw, is wrapped again with the
			// locator's current row and column.
			CMLDatabaseException newE = new CMLDatabaseException(new StringBuilder("Error in file \"").
					append(fileName).append("\" at row ").
					append(locator.getLineNumber()).append(", column ").
					append(locator.getColumnNumber()).append("!\n").
					append(e.getMessage()).toString());
			newE.setStackTrace(e.getStackTrace());
			throw newE;
		}
	}

	@Override
	public final void startElement (String uri, String localName, String qName, Attributes attributes )
	throws SAXException {
		if ("CML".equalsIgnoreCase(localName)) {
			cml = true;
			return;
		}
		else if (cml == false)
			return;
		else if ("CATEGORY".equalsIgnoreCase(localName)) {
			String categoryLabels = attributes.getValue ("labels");
			TagCategory category = new TagCategory(attributes, categoriesList,fileName);
			categoriesList.add(category);
			categoriesStack.push(category);
			currentLabels = categoryLabels;
		}
		else if ("ANSWER".equalsIgnoreCase(localName)) {
			// An ANSWER is accepted when a category is open, or when the innermost rule allows
			// answers.
			if (categoriesStack.isEmpty()
					&& (rulesStack.isEmpty() || rulesStack.peek().tagAnswerAllowed == false))
				throw new CMLDatabaseException("\"ANSWER\" tag must be inside a \"RULE\" or a \"CATEGORY\" tag!");
			String text = attributes.getValue ("text");
			if (text == null)
				contentBuffer = new StringBuilder();
			// For example multi="3" adds three answers built from the same attributes; a missing
			// multi means one, and a non-number or a value of zero or less is rejected.
			String stringMulti = attributes.getValue("multi");
			int intMulti;
			if (stringMulti != null) {
				try {
					intMulti =  Integer.parseInt(stringMulti);
					} catch(NumberFormatException e) {
					throw new CMLDatabaseException("Attribute \"multi\" in \"ANSWER\" tag must be a valid number!");
				}
				if (intMulti <= 0)
					throw new CMLDatabaseException("Attribute \"multi\" in \"ANSWER\" tag must be grater than zero!");
			}
			else
				intMulti = 1;
			for (int i=0; i<intMulti; i++) {
				TagAnswer answer = new TagAnswer(attributes, categoriesList, currentConstraintsStack, currentLabels);
				categoriesStack.peek().answersList.add(answer);
			}
		}
		else if ("REQUIRED".equalsIgnoreCase(localName)) {
			String memory = attributes.getValue ("memory");
			String emotion = attributes.getValue ("emotion");
			String regexp = attributes.getValue ("regexp");
			TagRequired newRequired;
			// The first attribute present decides the type, checked as memory, then emotion, then
			// regexp.
			if (memory != null)
				newRequired = new TagRequiredMemory(attributes);
			else if (emotion != null)
				newRequired = new TagRequiredEmotion(attributes);
			else if (regexp != null)
				newRequired = new TagRequiredRegexp(attributes, categoriesList);
			else throw new CMLDatabaseException("Missing \"memory\", \"emotion\" or \"regexp\" attribute in \"REQUIRED\" tag!");
			// An equal constraint already in the list is reused, so equal REQUIRED tags share one
			// object; either way one entry is pushed, matching the pop in endElement.
			int i = constraintsList.indexOf(newRequired);
			TagRequired finalRequired;
			if (i == -1) {
				constraintsList.add(newRequired);
				finalRequired = newRequired;
			}
			else finalRequired = constraintsList.get(i);
			currentConstraintsStack.push(finalRequired);
		}
		else if ("RULE".equalsIgnoreCase(localName)) {
			String categoryName = attributes.getValue("category");
			TagRule rule = new TagRule(
					attributes,
					rulesList,
					rulesStack,
					categoriesList,
					currentConstraintsStack
			);
			rulesList.add(rule);
			rulesStack.push(rule);
			// The generated category is named after the current count of categories; with 5
			// already present it is "5". It is pushed so that nested answers attach to it.
			if (categoryName == null) {
				TagCategory category = new TagCategory (
						new StringBuilder().append(categoriesList.size()).toString(),
						fileName
				);
				categoriesList.add(category);
				categoriesStack.push(category);
				rule.categoryName = category.name;
			}
		}
		else if ("UPDATE".equalsIgnoreCase(localName)) {
			// An UPDATE is valid only inside a rule or a check.
			if (rulesStack.isEmpty() && currentCheck == null)
				throw new CMLDatabaseException("\"UPDATE\" tag must be inside a \"RULE\" or a \"CHECK\" tag!");
			TagCondition condition;
			if (currentCheck != null)
				condition = currentCheck; else
				condition = rulesStack.peek();
			String emotion = attributes.getValue ("emotion");
			String memory = attributes.getValue ("memory");
			String postpone = attributes.getValue ("postpone");
			boolean isPostponed;
			if (postpone == null) isPostponed = false;
			else isPostponed="true".equalsIgnoreCase(postpone);
			TagUpdate tagUpdate;
			// Exactly one of emotion and memory must be given; both or neither is a syntax error.
			if (emotion != null && memory == null) {
				tagUpdate = new TagUpdateEmotion(attributes, currentConstraintsStack);
				if (!condition.tagUpdateEmotionAllowed)
					throw new CMLDatabaseException("The compact syntax of \"RULE\" or \"CHECK\" tag doesn't allowed \"UPDATE\" tag for emotion!");
			}
			else if (emotion == null && memory != null) {
				tagUpdate = new TagUpdateMemory(attributes, categoriesList, currentConstraintsStack);
				if (!condition.tagUpdateMemoryAllowed)
					throw new CMLDatabaseException("The compact syntax of  \"RULE\" or \"CHECK\" tag doesn't allowed \"UPDATE\" tag for memory!");
			}
			else
				throw new CMLDatabaseException("Invalid syntax for \"UPDATE\" tag!");
			if (isPostponed) {
				condition.postUpdatesList.add(tagUpdate);
			}
			else {
				condition.preUpdatesList.add(tagUpdate);
			}
		}
		else if ("EMOTION".equalsIgnoreCase(localName)) {
			TagEmotion emotion = new TagEmotion(attributes, emotionsList);
			emotionsList.add(emotion);
		}
		else if ("MEMORY".equalsIgnoreCase(localName)) {
			TagMemory memory = new TagMemory(
					attributes,
					categoriesList,
					memoriesList);
			memoriesList.add(memory);
		}
		else if ("LABEL".equalsIgnoreCase(localName)) {
			// Each label takes one bit of a long, so at most 64 labels are allowed; the 65th
			// throws.
			if (labelsList.size() >= BITS_IN_A_LONG) throw new CMLDatabaseException(
					new StringBuilder("Cannot create more that ").append(BITS_IN_A_LONG).
					append(" labels!").toString()
			);
			TagLabel label = new TagLabel(
					attributes,
					labelsList
			);
			labelsList.add(label);
		}
		else if ("CHECK".equalsIgnoreCase(localName)) {
			TagCheck check = new TagCheck(
					attributes,
					categoriesList,
					currentConstraintsStack
			);
			checksList.add(check);
			// Checks are not stacked: a CHECK inside another replaces the current one.
			currentCheck = check;
		}
		else throw new CMLDatabaseException(
				new StringBuilder("Unknown tag named \"").append(localName.toUpperCase()).
				append("\"!").toString()
		);
	}

	@Override
	public final void endElement (String uri, String localName, String qName ) throws SAXException {
		if ("CML".equalsIgnoreCase(localName))
			cml = false;
		else if (cml == false)
			return;
		else if ("CATEGORY".equalsIgnoreCase(localName)) {
			categoriesStack.pop();
			currentLabels = null;
		}
		else if ("ANSWER".equalsIgnoreCase(localName)) {
			// The body text becomes the text of the answers just added without one, one for each
			// "multi". Dropping the buffer stops collection of text that follows the answer.
			if (contentBuffer != null) {
				List<TagAnswer> answersList = categoriesStack.peek().answersList;
				// Walks back from the newest answer while text is missing; with multi="3" and body
				// "Hi", the last three answers all get "Hi". An empty body throws.
				for (int i = answersList.size() - 1; i >= 0 && answersList.get(i).text == null; i--) {
					if (contentBuffer.length() == 0)
						throw new CMLDatabaseException("Missing \"text\" or \"script\" attribute in \"ANSWER\" tag!");
					answersList.get(i).text = new CMLString(contentBuffer.toString(), categoriesList);
				}
				contentBuffer = null;
			}
		}
		else if ("REQUIRED".equalsIgnoreCase(localName)) {
			// Pops the constraint pushed by the matching REQUIRED start, whether new or reused.
			currentConstraintsStack.pop();
		}
		else if ("RULE".equalsIgnoreCase(localName)) {
			// The category is popped only when the rule allows answers.
			TagRule rule = rulesStack.pop();
			if (rule.tagAnswerAllowed)
				categoriesStack.pop();
		}
		else if ("CHECK".equalsIgnoreCase(localName))
			currentCheck = null;
	}


	@Override
	public void characters (char ch[], int start, int length ) {
		// Text outside a collected ANSWER is dropped; SAX may deliver a body in several chunks,
		// each appended in order.
		if (contentBuffer == null)
			return;
		else {
			contentBuffer.append(ch, start, length);
		}
	}
}
