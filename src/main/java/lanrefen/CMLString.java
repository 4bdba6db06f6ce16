package lanrefen;

import lanrefen.util.Couple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to represent a CMLString.
 */
final class CMLString {
	
	// The string to be represented.
	protected String string;
	
	/**
	 * Constructs a <code>CMLString</code> representing the given <code>String</code>.
	 * <p> The given string must conform to the {@link lanrefen lanrefen} basic string specifications.
	 */	
	protected CMLString(String string, List<TagCategory> categoriesList) throws CMLDatabaseException {
		// Runs on the raw text before any rewriting. compileIntoPhrase later turns category names
		// into "%<index>%", so a category name made only of digits would be taken for an index.
		checkForInvalidCategoryReference(string);
		this.string = findNestedInnerCategories(string, categoriesList);
	}
	
	/*
	 * Checks that the given text do not contains invalid category references.
	 */
	private static final void checkForInvalidCategoryReference(String text) throws CMLDatabaseException {
		Pattern customSubstitution = Pattern.compile("%[\\w^%]+%");
		Matcher matcher = customSubstitution.matcher(text);
		while (matcher.find()) {
			String group = matcher.group(0);
			// Strips the enclosing '%' signs, e.g. "%12%" gives "12", which is rejected.
			String categoryName = group.substring(1, group.length() - 1);
			try {
				Integer.parseInt(categoryName);
				// This exception is not a NumberFormatException, so the catch below does not
				// swallow it and it propagates.
				throw new CMLDatabaseException("Invalid category reference: \"" + categoryName + "\"! Category reference cannot be " +
						"a valid number!");
			} catch (NumberFormatException e) {
				// It is ok, categoryName cannot be parsed into a number.
			}
		}
	}
	
	/*
	 * Performs a substitution on the given string replacing inner categories, enclosed by double brackets, in it with corresponding 
	 * inner categories, enclosed by double braces. Adds all the inner categories into the given list.
	 */
	private static final String findNestedInnerCategories(String string, List<TagCategory> categoriesList) throws CMLDatabaseException {
		// Replaces brackets with braces.
		string = string.replaceAll("\\[\\[", "\\{\\{");
		// "[[" becomes "{{" and "]]" becomes "|}}". A bracketed block therefore ends with an extra
		// empty answer, e.g. "[[a|b]]" gives the answers "a", "b" and "".
		string = string.replaceAll("\\]\\]", "\\|\\}\\}");
		// Find nested inner categories.
		return findNestedInnerCategories(string, 0, categoriesList);
	}
	
	/*
	 * Start researching from index 0, reading inner categories enclosed by double braces.
	 */
	private static final String findNestedInnerCategories(String string, int innerLevel, List<TagCategory> categoriesList) throws CMLDatabaseException {
		// start is the index just after the last depth-0 delimiter consumed; level is the current
		// nesting depth.
		int start = 0, level = 0;
		StringBuilder buffer =  new StringBuilder();
		
		// Only depth-0 pairs are handled in this call. Deeper pairs stay inside innerContent and
		// are handled by the recursive call.
		Pattern pattern = Pattern.compile("\\{\\{|\\}\\}");
		Matcher matcher = pattern.matcher(string);
		// Match nested blocks.
		while (matcher.find()) {
			String token = matcher.group();
			switch (token.charAt(0)) {
				case '{' :
					// Only the outermost "{{" flushes the preceding text; nested openings just
					// raise the depth.
					if (level == 0) { 
						// Appends the exterior-level category's part (before the nested category) to the buffer.
						buffer.append(string.substring(start, matcher.start()));
						start = matcher.end();
					}
					level++;
					break;
				case '}' :
					level--;
					// A "}}" with no open "{{", e.g. "a}}", drives level below zero.
					if (level< 0) throw new CMLDatabaseException("Too many \"}}\" in \"" + string + "\"!");
					else if (level == 0) {
						// Find nested inner categories.
						String innerContent = string.substring(start, matcher.start());
						// The recursive call registers the deeper categories first, so a child
						// always gets a lower index than its parent. With 3 categories already
						// listed, "{{a|{{b|c}}}}" adds "b|c" as i3 and then "a|%i3%" as i4.
						String innerCategoryName = findNestedInnerCategories(innerContent, innerLevel + 1, categoriesList);
						// Appends the category name to the buffer.
						buffer.append("%" + innerCategoryName + "%");
						start = matcher.end();
					}
			}
		}
		// A non-zero level here means some "{{" was never closed.
		if (level != 0) throw new CMLDatabaseException("Too many \"{{\" in \"" + string + "\"!");	
		
		// At the end it appends the exterior-level category's part (after the nested category) to the buffer.
		buffer.append(string.substring(start, string.length()));
		String innerCategory = buffer.toString();
	
		// The top-level text is returned rewritten and is never added to categoriesList.
		if (innerLevel == 0) return innerCategory;				// It is the father category.
		else {														// It is a child category.
			// The name comes from the list size, so it depends on every category added before it,
			// including ones outside this string.
			String innerCategoryName = "i" + categoriesList.size();
			TagCategory category = new TagCategory(innerCategoryName, null);
			categoriesList.add(category);
			
			start = 0;
			// Every '|' separates answers, so "a||b" yields an empty middle answer, except the bars
			// between the labels of a category reference, such as "%greet[a|b]%".
			pattern = Pattern.compile("\\|(?![\\w:>|-]*[\\)\\]]%)");
			matcher = pattern.matcher(innerCategory);
			// Creates all the answers for the inner category.
			while (matcher.find()) {
				String answerText = innerCategory.substring(start, matcher.start());
				category.answersList.add(new TagAnswer(answerText, categoriesList));
				start = matcher.end();
			}
			// The text after the last '|' is always added, so an inner category has at least one
			// answer, even for "{{}}".
			category.answersList.add(new TagAnswer(innerCategory.substring(start, innerCategory.length()), categoriesList));
			
			return innerCategoryName;
		}
	}	
	
	/**
	 * Compiles this <code>CMLString</code> into a {@link Phrase Phrase} object.
	 * <p> The compiled version of the phrase is more efficient to be processed.
	 * 
	 * @param phrase					the phrase to be compiled. 
	 * @param refused					if <code>true</code> the created phrase is in the refused mode.
	 * @param categories				the array of the categories in the language.
	 * @param categoriesList			the list of categories in the language.
	 * @param memoriesList				the list of memories in the language.
	 * @param labelsMap					the labels mappings of the language.
	 * @throws CMLDatabaseException		if there is an error in the database such that it is not possible to compile the phrase.
	 */
	protected final void compileIntoPhrase(Phrase phrase, boolean refused, Phrase[][] categories, List<TagCategory> categoriesList, 
			List<TagMemory> memoriesList, Map<String, TagLabel> labelsMap) throws CMLDatabaseException {
		// the indexes of the categories are used in place of their names.
		for (int c = 0; c < categoriesList.size(); c++) {
			TagCategory tagCategory = categoriesList.get(c);
			// $1 keeps an optional "(labels)" or "[labels]" suffix, e.g. "%greet[a|b]%" with greet
			// at index 2 becomes "%2[a|b]%". This rewrites the field in place, so equals
			// afterwards compares the index form.
			String tag = "%" + tagCategory.name + "(\\([\\w|-]*\\)|\\[[\\w|-]*\\])?%";		// the * is for [label1|label2]	
			String newTag = "%" + c + "$1%";
			string = string.replaceAll(tag, newTag);
		}
		// the indexes of the memories are used in place of their names.
		for (int m = 0; m < memoriesList.size(); m++) {
			TagMemory tagMemory = memoriesList.get(m);
			// Memory names are replaced by their list position, e.g. "#mood#" at index 0 becomes
			// "#0#".
			String tag = "#" + tagMemory.name + "#";
			String newTag = "#" + m + "#";
			string = string.replaceAll(tag, newTag);
		}
	
		createPhraseTokensListFromString(string, refused, phrase, categories, labelsMap);
	}

	// The pattern of a compilable string.
	private static final Pattern pattern = Pattern.compile("(%[\\w:>]+?(?:\\([\\w:>|-]*?\\)|\\[[\\w:>|-]*?\\])?%|@[\\w:>]+?@|#[\\w:>]+?#|\\$[\\w:>]+?\\$|\\*[\\w:>|\\.]+?(?:\\([\\w:>|,\\$%#@]+?\\))?\\*)");
	
	/*
	 * Creates a PhraseTokenList for the given phrase from the given compilable string. The format of a compilable string is
	 * pre-defined in the pattern; the compilable string is assumed to be valid.
	 */
	private static final void createPhraseTokensListFromString(String answerText, boolean refused, Phrase phrase, Phrase[][] categories, 
			Map<String, TagLabel> labelsMap) throws CMLDatabaseException {
		// The tokens alternate between literal text and parsed tokens and always start and end
		// with a StringToken, possibly empty. n matches give 2n+1 tokens.
		Matcher matcher = pattern.matcher(answerText);
		List<PhraseToken> tokens = new ArrayList<PhraseToken>();
		while (matcher.find()) {
			StringBuffer string = new StringBuffer();
			// The empty replacement copies only the text since the previous match, dropping the
			// match itself.
			matcher.appendReplacement(string, "");
			StringToken stringToken = new StringToken(new StringBuilder(string));
			tokens.add(stringToken);
			
			String token = matcher.group();
			int indexBrace;
			String tokenContent = token.substring(1, token.length() - 1);			// removes the enclosing delimiters
			switch (token.charAt(0)) {
				case '%' :
					// it could be USER_ACCOUNT, USER_MESSAGE or a category.
					if ("USER_ACCOUNT".equals(tokenContent) || "USER_MESSAGE".equals(tokenContent))
						tokens.add(new StaticToken(tokenContent));
					else {
						String labels = null;
						boolean resetScoping = false;
						// '(' is searched before '['. The labels run from after the bracket to the
						// last character, e.g. "2[a|b]" gives labels "a|b" and content "2".
						indexBrace = tokenContent.indexOf('(');
						if (indexBrace == -1) indexBrace = tokenContent.indexOf('[');
						if (indexBrace != -1) {
							labels = tokenContent.substring(indexBrace + 1, tokenContent.length() - 1);
							// Reset scoping is on only for the parenthesised form.
							resetScoping = (tokenContent.charAt(tokenContent.length() - 1) == ')');
							// check that labels are not the empty string inside a square-brackets.
							if (tokenContent.charAt(indexBrace) == '[' && labels.equals("")) 
								throw new CMLDatabaseException("Empty labels are not allowed here: \"%" + tokenContent + "%\"!");
							tokenContent = tokenContent.substring(0, indexBrace);
						} 
						
						// When no masks are returned, the reference inherits the masks of the
						// phrase being compiled.
						Couple<Long, Long> masks = TagLabel.createBitMasksFromLabels(labels, labelsMap);

						long labelsMask, incompatibleLabelsMask;
						if (masks == null) {
							labelsMask = phrase.labelsMask;
							incompatibleLabelsMask = phrase.incompatibleLabelsMask;
						} else {
							labelsMask = masks.first;
							incompatibleLabelsMask = masks.second;
						}
						
						// tokenContent is an integer
						ReferenceToken referenceToken;
						try {
							// A name left unreplaced by compileIntoPhrase means no such category
							// was listed, and it fails here.
							int categoryIndex = Integer.valueOf(tokenContent);
							referenceToken = new ReferenceToken(categories[categoryIndex], labelsMask, incompatibleLabelsMask, resetScoping);
						} catch (NumberFormatException e) {
							throw new CMLDatabaseException("\"" + tokenContent + "\" is not a valid category's index!");
						}
						tokens.add(referenceToken);
					} 
					break;
				case '#' :
					// tokenContent is an integer
					int memoryIndex;
					try {
						// A memory name left unreplaced means no such memory was listed.
						memoryIndex = Integer.valueOf(tokenContent);
					} catch (NumberFormatException e) {
						throw new CMLDatabaseException("\"" + tokenContent + "\" is not a valid memory item's index!");
					}
				
					tokens.add(new MemoryToken(memoryIndex));
					break;
				case '$' :
					// tokenContent is an integer
					int backSubstitutionIndex;
					try {
						backSubstitutionIndex = Integer.valueOf(tokenContent);
					} catch (NumberFormatException e) {
						throw new CMLDatabaseException("\"" + tokenContent + "\" is not a valid back substituion's index!");
					}
					tokens.add(new BackSubstitutionToken(backSubstitutionIndex));
					break;	
				case '@' :
					// tokenContent is the name of parameters
					tokens.add(new ParametricToken(tokenContent));
					break;
				case '*' :
					// It is a plugin name, with possible parameters.
					PluginToken pluginToken;
					int index = tokenContent.indexOf("(");
					if (index != -1) {
						// It is parametric.
						String pluginClassName = tokenContent.substring(0, index);
						// For "plug(a,b)" this gives "a,b)". The split treats '(', ')', ',' and
						// '|' as separators and drops trailing empty strings, giving "a" and "b".
						String stringParameters = tokenContent.substring(index + 1);		// without the leading "("
						Pattern parametersSeparators = Pattern.compile("[\\(|\\),]");
						String[] parametersArray = parametersSeparators.split(stringParameters);
						
						// Each parameter is compiled recursively as its own phrase with no
						// constraints and never in refused mode.
						Phrase[] phraseArray = new Phrase[parametersArray.length];
						for (int i = 0; i < phraseArray.length; i++)
							phraseArray[i] = new Phrase((Constraint[]) null);
						for (int i = 0; i < phraseArray.length; i++)
							createPhraseTokensListFromString(parametersArray[i], false, phraseArray[i], categories, labelsMap);
						
						pluginToken = new PluginToken(pluginClassName, phraseArray);
					} else {
						// There are no parameters.
						pluginToken = new PluginToken(tokenContent);
					}
					tokens.add(pluginToken);
					break;
			}
		}
		// The text after the last match becomes the closing StringToken.
		StringBuffer string = new StringBuffer();
		matcher.appendTail(string);
		StringToken stringToken = new StringToken(new StringBuilder(string));
		tokens.add(stringToken);
		
		phrase.insertTokensList(tokens);
		phrase.refused = refused;
	}

	/**
	 * Indicates whether this instance is equal to the specified object. Two CMLString are equals if the have the same internal <code>String</code>.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof CMLString)) return false;
		CMLString cmlString = (CMLString) obj;
		return string.equals(cmlString.string);
	}
}
