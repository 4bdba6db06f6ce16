package lanrefen;

import lanrefen.util.Couple;
import lanrefen.util.PriorityIterator;
import lanrefen.util.ScanDirectory;

import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <div><b>SUMMARY</b></div>
 * <div>
 *     Factory that creates and fills a {@link CMLDatabase} from Chat Markup Language files, directories or readers.
 * </div>
 */
public final class CMLDatabaseFactory
{
	/**
	 * Create a CMLDatabase from a array of filenames and directories. If a directory, it looks for files with .cml or .xml extension.
	 * @param files Array of file or directory
	 * @return CMLDatabase
	 * @throws CMLDatabaseException
	 */
	public final static CMLDatabase create(final String... files) throws CMLDatabaseException
	{
		CMLDatabase database=new CMLDatabase();
		create(database,files);
		return database;
	}
	
	/**
	 * Create a CMLDatabase reading from a reader.
	 * @param reader The reader to create the database from
	 * @return CMLDatabase
	 * @throws CMLDatabaseException
	 */
	public final static CMLDatabase create(final Reader reader) throws CMLDatabaseException
	{
		CMLDatabase database=new CMLDatabase();
		create(database,reader);
		return database;
	}

	/**
	 * All files (.xml or .cml) and directories passed to this method will be loaded and the data loaded into CMLDatabase
	 * @param database The CMLDatabase data storage
	 * @param files Array of file or directory
	 * @throws CMLDatabaseException
	 */
	public final static void create(final CMLDatabase database,final String... files) throws CMLDatabaseException
	{
		List<File>filesList=new ArrayList<File>();
		for(int i=0;i<files.length;i++)
		{
			File file=new File(files[i]);
			if(file.isDirectory())
			{
				// Picks names ending in ".cml" or ".xml"; the match is case-sensitive. Paths that
				// are not directories are added whatever their extension.
				ScanDirectory directory=new ScanDirectory(file,"\\.[cx]ml$");
				File[] filesInDirectory=directory.list();
				for(int j=0;j<filesInDirectory.length;j++)
					filesList.add(filesInDirectory[j]);
			}
			else
				filesList.add(file);
		}
		List<TagCategory> categoriesList=new ArrayList<TagCategory>();
		List<TagRule> rulesList=new ArrayList<TagRule>();
		List<TagEmotion> emotionsList=new ArrayList<TagEmotion>();
		List<TagMemory> memoriesList=new ArrayList<TagMemory>();
		List<TagCheck> checksList=new ArrayList<TagCheck>();
		List<TagRequired> requiredsList=new ArrayList<TagRequired>();
		List<TagLabel> labelsList=new ArrayList<TagLabel>();
		// load rules, requirements, etc...
		CMLParser.createFrom(filesList,categoriesList,rulesList,emotionsList,memoriesList,checksList,requiredsList,labelsList);
		compile(database,categoriesList,rulesList,emotionsList,memoriesList,checksList,requiredsList,labelsList);
		// Listeners are notified only after compile succeeds. A freshly created database has none.
		for(CMLDatabaseListener listener:database.listenersList)
			listener.databaseChanged();
	}
	
	/**
	 * All rules, requirements, checks, etc. are loaded from the reader.
	 * @param database The CMLDatabase data storage
	 * @param reader The reader
	 * @throws CMLDatabaseException
	 */
	public final static void create(final CMLDatabase database,final Reader reader) throws CMLDatabaseException
	{
		List<TagCategory> categoriesList=new ArrayList<TagCategory>();
		List<TagRule> rulesList=new ArrayList<TagRule>();
		List<TagEmotion> emotionsList=new ArrayList<TagEmotion>();
		List<TagMemory> memoriesList=new ArrayList<TagMemory>();
		List<TagCheck> checksList=new ArrayList<TagCheck>();
		List<TagRequired> requiredsList=new ArrayList<TagRequired>();
		List<TagLabel> labelsList=new ArrayList<TagLabel>();
		// load rules, requirements, etc...
		CMLParser.createFrom(reader,categoriesList,rulesList,emotionsList,memoriesList,checksList,requiredsList,labelsList);
		compile(database,categoriesList,rulesList,emotionsList,memoriesList,checksList,requiredsList,labelsList);
		for(CMLDatabaseListener listener:database.listenersList)
			listener.databaseChanged();
	}
	
	/**
	 * Compile the lists objects loaded just after XML parsing
	 * @param database The CMLDatabase storage
	 * @param categoriesList List of tag-answers
	 * @param rulesList List of rules
	 * @param emotionsList List of emotions
	 * @param memoriesList List of memories
	 * @param checksList List of checks
	 * @param requiredsList List of required words for checks
	 * @param labelsList List of labels used
	 * @return Phrase array to store rule's answers
	 * @throws CMLDatabaseException
	 */
	private final static Phrase[][] compile(final CMLDatabase database,final List<TagCategory> categoriesList,final List<TagRule> rulesList,final List<TagEmotion> emotionsList,final List<TagMemory> memoriesList,final List<TagCheck> checksList,final List<TagRequired> requiredsList,final List<TagLabel> labelsList) throws CMLDatabaseException
	{
		// load an array of possible emotions
		Emotion[] emotionsArray=new Emotion[emotionsList.size()];
		for(int e=0;e<emotionsArray.length;e++)
			emotionsArray[e]=new Emotion(emotionsList.get(e));
		// index the labels and map them by name
		Map<String,TagLabel> labelsMap=new HashMap<String,TagLabel>();
		// A label's index is its position in labelsList. Every label must be in labelsMap before
		// dependencies are resolved by name in the next pass.
		for(int l=0;l<labelsList.size();l++)
		{
			TagLabel label=labelsList.get(l);
			label.index=l;
			labelsMap.put(label.name,label);
		}
		// calculate label dependencies, then compile the label masks
		for(int l=0;l<labelsList.size();l++)
			labelsList.get(l).calculateDependenciesList(labelsMap);
		for(int l=0;l<labelsList.size();l++)
			labelsList.get(l).compileMasks();
		// now we add all strings (string arrays?) from tag-answer list to the Phrase array
		Phrase[][] categoriesArray=new Phrase[categoriesList.size()][];
		for(int c=0;c<categoriesArray.length;c++)
		{
			TagCategory tagCategory=categoriesList.get(c);
			categoriesArray[c]=new Phrase[tagCategory.answersList.size()];
			for(int a=0;a<categoriesArray[c].length;a++)
				categoriesArray[c][a]=new Phrase();
		}
		// now let's load chunk of answers into Phrase list
		PriorityIterator[] categoriesIterator=new PriorityIterator[categoriesArray.length];
		String[] categoriesNameArray=new String[categoriesArray.length];
		for(int c=0;c<categoriesArray.length;c++)
		{
			TagCategory tagCategory=categoriesList.get(c);
			// Empty categories are rejected, so every PriorityIterator has at least one phrase.
			if(tagCategory.answersList.isEmpty())
				throw new CMLDatabaseException("Tag \"CATEGORY\" cannot be empty!");
			for(int a=0;a<categoriesArray[c].length;a++)
			{
				TagAnswer tagAnswer=tagCategory.answersList.get(a);
				Phrase phrase=categoriesArray[c][a];
				tagAnswer.compileIntoPhrase(phrase,categoriesArray,categoriesList,emotionsList,memoriesList,labelsMap);
			}
			// Arrays.sort needs Comparable elements and is stable, so equal-priority phrases keep
			// their file order. The iterator is built over the sorted array.
			sortArray(categoriesArray[c]);
			categoriesIterator[c]=new PriorityIterator<Phrase>(categoriesArray[c]);
			categoriesNameArray[c]=tagCategory.name;
		}
		// as last, the whole Rule array
		Rule[] rulesArray=new Rule[rulesList.size()];
		for(int r=0;r<rulesArray.length;r++)
			rulesArray[r]=new Rule(rulesList.get(r),categoriesList,emotionsList,memoriesList,labelsMap,categoriesArray);
		// rule's before rules
		int r1=0;
		for(TagRule tagRule1:rulesList)
		{
			if(tagRule1.beforeName==null)
			{
				rulesArray[r1].beforeAnswerRule=null;
				r1++;
				continue;
			}
			// find the index of the rule named in the "before" attribute, and report exception if not found
			int beforeIndex=-1;
			int r2=0;
			for(TagRule tagRule2:rulesList)
			{
				if(tagRule1.beforeName.equalsIgnoreCase(tagRule2.name))
				{
					beforeIndex=r2;
					break;
				}
				r2++;
			}
			if(beforeIndex==-1)
				throw new CMLDatabaseException(new StringBuilder("Cannot find a tag \"RULE\" named \"").append(tagRule1.beforeName).append("\" in attribute \"before\"!").toString());
			rulesArray[r1].beforeAnswerRule=rulesArray[beforeIndex];
			r1++;
		}
		// Sorted only after beforeAnswerRule links are set.
		sortArray(rulesArray);
		// initialize rule iterator
	    PriorityIterator<Rule> rulesIterator=new PriorityIterator<Rule>(rulesArray);
	    // Check array
		Check[] checksArray=new Check[checksList.size()];
		for(int c=0;c<checksArray.length;c++)
			checksArray[c]=new Check(checksList.get(c),categoriesList,emotionsList,memoriesList,labelsMap,categoriesArray);
		// compile the targets of regexp requirements into phrases
		for(TagRequired tagRequired:requiredsList)
		{
			if(tagRequired instanceof TagRequiredRegexp)
			{
				TagRequiredRegexp tagRequiredRegexp=(TagRequiredRegexp)tagRequired;
				RequiredRegexp requiredRegexp=(RequiredRegexp)tagRequiredRegexp.toConstraint(emotionsList,memoriesList);
				requiredRegexp.phrase=new Phrase();
				tagRequiredRegexp.target.compileIntoPhrase(requiredRegexp.phrase,false,categoriesArray,categoriesList,memoriesList,labelsMap);
			}
		}
		// and the memory table
		Memory[] memoriesArray=new Memory[memoriesList.size()];
		for(int m=0;m<memoriesArray.length;m++)
			memoriesArray[m]=new Memory(memoriesList.get(m),categoriesArray,categoriesList,memoriesList,labelsMap);
		// as last, let's search for unknown index and category
		// search for unknown emotion
		int indexUnknownEmotion=-1;
		for(int e=0;e<emotionsList.size();e++)
		{
			final String emotionName=emotionsList.get(e).name;
			// The first emotion named "unknown", ignoring case, is used.
			if("unknown".equalsIgnoreCase(emotionName))
			{
				indexUnknownEmotion=e;
				break;
			}
		}
		if(indexUnknownEmotion==-1)
			throw new CMLDatabaseException("Cannot find the \"unknown\" emotion!");
		// search for unknown category
		int indexUnknownCategory=-1;
		// There is no break, so the last category named "UNKNOWN" wins.
		for(int c=0;c<categoriesNameArray.length;c++)
			if("UNKNOWN".equalsIgnoreCase(categoriesNameArray[c]))
				indexUnknownCategory=c;
		if(indexUnknownCategory==-1)
			throw new CMLDatabaseException("Cannot find the \"UNKNOWN\" category!");
		// Fields are assigned only after every check above has passed, so an exception leaves a
		// passed-in database unchanged.
		database.indexUnknownEmotion=indexUnknownEmotion;
		database.emotionsPrototype=emotionsArray;
		database.memoriesPrototype=memoriesArray;
		database.categoriesArray=categoriesArray;
		database.categoriesNameArray=categoriesNameArray;
		database.categoriesIterator=categoriesIterator;
		database.indexUnknownCategory=indexUnknownCategory;
		database.rulesArray=rulesArray;
		database.rulesIterator=rulesIterator;
		database.checksArray=checksArray;
		return categoriesArray;
	}
	
	/**
	 * From a list of couples &lt;String,CMLString&gt; (attribute key, attribute text) to an array of couples &lt;String,Phrase&gt;.
	 * @param attributesList The Attribute list
	 * @param categoriesList The list of categories
	 * @param memoriesList The list of memories
	 * @param labelsMap The map of labels and labels index
	 * @param categoriesArray The base arrays of answers
	 * @return The final Couple&lt;String,Phrase&gt;[] array of attributes, or null if the list is null or empty
	 * @throws CMLDatabaseException
	 */
	protected final static Couple<String,Phrase>[] compileAttributesList(final List<Couple<String,CMLString>> attributesList,final List<TagCategory> categoriesList,final List<TagMemory> memoriesList,final Map<String,TagLabel> labelsMap,final Phrase[][] categoriesArray) throws CMLDatabaseException
	{
		// Null for an empty list, so createAttributesMap later yields no map rather than an empty
		// one.
		if(attributesList==null||attributesList.isEmpty())
			return null;
		// Generic arrays cannot be created directly, so a raw array is cast.
		@SuppressWarnings("unchecked")
		Couple<String,Phrase>[] attributesArray=new Couple[attributesList.size()];
		for(int i=0;i<attributesArray.length;i++)
		{
			Couple<String,CMLString> attribute=attributesList.get(i);
			attributesArray[i]=new Couple<String,Phrase>(attribute.first,new Phrase());
			attribute.second.compileIntoPhrase(attributesArray[i].second,false,categoriesArray,categoriesList,memoriesList,labelsMap);
		}
		return attributesArray;
	}
	
	private final static void sortArray(final Object[] array)
	{
		Arrays.sort(array);
	}
}
