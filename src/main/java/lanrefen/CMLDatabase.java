package lanrefen;

import lanrefen.util.Couple;
import lanrefen.util.PriorityIterator;
import lanrefen.util.TimeCacheThread;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * <div><b>SUMMARY</b></div>
 * <div>
 *     Default final class for collecting informations needed to produce answer to a message sent to Chat Markup Language robot.
 *     This class should not be instantiated manually. To instantiate it, use <a href="CMLDatabaseFactory.html">CMLDatabaseFactory</a> class.
 *     The main purpose of this class is to fix all data needed for answering the queries (except {@link User} informations which change
 *     from time to time).
 * </div>
 */
public final class CMLDatabase implements Serializable
{
	/**
	 * Started once, when this class is first initialized; it is shared by every database.
	 */
	static
	{
		TimeCacheThread timeCacheThread=new TimeCacheThread();
		timeCacheThread.start();
	}
	
	/**
	 * <div><b>SUMMARY</b></div>
	 * 
	 * <div>Array of all <i>check</i> tags of the database. Check tags contain all <i>pre-actions</i>
	 * (actions executed before a <i>rule</i> is evaluated) and <i>post-actions</i>
	 * (action to execute after the <i>rule</i> is evaluated and the <i>answer</i> chosen).
	 * </div>
	 */
	protected Check[] checksArray;
	
	/**
	 * <div><b>SUMMARY</b></div>
	 * 
	 * <div>Array of all <i>rule</i> tags of the database.</div>
	 */
	protected Rule[] rulesArray;
	
	/**
	 * Iterator of <i>rule</i>-s.
	 */
	protected PriorityIterator<Rule> rulesIterator;
	
	/**
	 * <div><b>SUMMARY</b></div>
	 * 
	 * <div>Array of all <i>categories</i> of the database. Category contains a list of <i>answers</i> tags (only answers
	 * tags are stored).
	 * </div>
	 */
	protected Phrase[][] categoriesArray;
	
	/**
	 * Array of iterators for every category: an iterator is used to choose a phrase.
	 */
	protected PriorityIterator<Phrase>[] categoriesIterator;
	
	/**
	 * The names of categories.
	 */
	protected String[] categoriesNameArray;
	
	/**
	 * Category called "UNKNOWN" is the default category where to take the answer when no rule match the message.
	 */
	protected int indexUnknownCategory;
	
	/**
	 * Default emotion "unknown".
	 */
	protected int indexUnknownEmotion;
	
	/**
	 * Prototype array of emotions.
	 */
	protected Emotion[] emotionsPrototype;
	
	/**
	 * Array of memories
	 */
	protected Memory[] memoriesPrototype;
	
	/**
	 * Transient: never serialized; readObject recreates it.
	 */
	protected transient List<CMLDatabaseListener> listenersList=new ArrayList<CMLDatabaseListener>();
	
	protected final static int MAX_SUBSTITUTION_CYCLE=100;

	protected CMLDatabase()
	{
	}
	
    /**
     * Stores the object as Java serialization inside gzip. restore reads the same layering.
     * Closing the outer stream writes the gzip trailer; the file is closed on failure too.
     */
    public final void save(String fileName) throws IOException
    {
    	FileOutputStream fos=new FileOutputStream(fileName);
    	try
    	{
    		GZIPOutputStream zos=new GZIPOutputStream(fos);
    		ObjectOutputStream out=new ObjectOutputStream(zos);
    		out.writeObject(this);
    		out.close();
    	}
    	finally
    	{
    		fos.close();
    	}
    }
 
    public final static CMLDatabase restore(String fileName) throws IOException,ClassNotFoundException
    {
    	FileInputStream fis=new FileInputStream(fileName);
    	try
    	{
    		GZIPInputStream zis=new GZIPInputStream(fis);
    		ObjectInputStream in=new ObjectInputStream(zis);
    		CMLDatabase database=(CMLDatabase)in.readObject();
    		in.close();
    		return database;
    	}
    	finally
    	{
    		fis.close();
    	}
    }
    
    /**
     * The transient listener list is not restored and its initializer does not run on
     * deserialization, so without this it would be null and the factory's listener loops would
     * fail.
     */
    private void readObject(ObjectInputStream ois) throws ClassNotFoundException,IOException
    {
        ois.defaultReadObject();
        listenersList=new Vector<CMLDatabaseListener>();
    }
	
	/**
	 * Picks the answer for one message. It decays emotions, gathers check updates and labels, then
	 * tries rules in priority order. The first rule that matches and yields an available phrase
	 * wins; otherwise the UNKNOWN category answers, or null is returned if it has no available
	 * phrase.
	 */
	protected final CMLRobotAnswer findRobotAnswer(final Comparable<?> userAccount,final String userMessage,final User user,final Map<String,String> parameters)
	{
		// decay the emotions!
		user.emotionsMatrix.decay();
		// pre-updates and post-updates list from checks. Also labelsMask and incompatibleLabelsMask pertaining to checks.
		List<Update> preUpdatesList=null;
		List<Update> postUpdatesList=null;
		long labelsMask=0;
		long incompatibleLabelsMask=0;
		boolean checksPreUpdatesEmotion=false;
		boolean checksPreUpdatesMemory=false;
		// find rules and find labelsMask and incompatibleLabelsMask, also initialize preUpdatesList and postUpdatesList from checks
		for(int i=0;i<checksArray.length;i++)
		{
			Check check=checksArray[i];
			if(check.available(userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user))
				if(check.matches(userMessage))
				{
					if(check.preUpdatesArray!=null)
						for(int u=0;u<check.preUpdatesArray.length;u++)
						{
							Update update=check.preUpdatesArray[u];
							if(update.available(userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user))
							{
								if(preUpdatesList==null)
									preUpdatesList=new ArrayList<Update>();
								preUpdatesList.add(update);
								checksPreUpdatesEmotion|=(update instanceof UpdateEmotion);
								checksPreUpdatesMemory|=(update instanceof UpdateMemory);
							}
						}
					// Post-updates are collected without an availability test. They are tested
					// later against the masks that include the chosen rule's labels.
					if(check.postUpdatesArray!=null)
					{
						if(postUpdatesList==null)
							postUpdatesList=new ArrayList<Update>();
						for(int u=0;u<check.postUpdatesArray.length;u++)
							postUpdatesList.add(check.postUpdatesArray[u]);
					}
					labelsMask|=check.labelsMask;
					incompatibleLabelsMask|=check.incompatibleLabelsMask;
				}
		}
		boolean emotionsBackupDone=false;
		boolean memoriesBackupDone=false;
		boolean emotionsChanged=false;
		boolean memoriesChanged=false;
		// Masks after the checks only. A rule that matches but finds no answer has its labels
		// rolled back to this point, so later rules do not see them.
		long backupLabelsMask=labelsMask;
		long backupIncompatibleLabelsMask=incompatibleLabelsMask;
		// set labels and execute pre-updates of rules and find the first rule to match the message
		Iterator<Rule> ruleIterator=rulesIterator.iterator();
		while(ruleIterator.hasNext())
		{
			Rule rule=ruleIterator.next();
			if(rule.available(userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user))
			{
				boolean matches=rule.matches(userMessage);
				if(matches)
				{
					labelsMask|=rule.labelsMask;
					incompatibleLabelsMask|=rule.incompatibleLabelsMask;
					// execute updates
					emotionsChanged=(checksPreUpdatesEmotion||preUpdatesList!=null||rule.hasPreUpdatesEmotion());
					memoriesChanged=(checksPreUpdatesMemory||rule.hasPreUpdatesMemory());
					// Each backup is taken at most once per message, before the first pre-update
					// that changes it runs, so each later restore returns to the state from before
					// any rule was tried.
					if(emotionsChanged&&!emotionsBackupDone)
					{
						user.emotionsMatrix.backup();
						emotionsBackupDone=true;
					}
					if(memoriesChanged&&!memoriesBackupDone)
					{
						user.memoryTable.backup();
						memoriesBackupDone=true;
					}
					if(rule.preUpdatesArray!=null)
					{
						// All of the rule's pre-updates are tested for availability before any
						// runs, so one cannot change whether another in the same rule is applied.
						ArrayList<Update> preUpdatesListToActivate=null;
						for(int u=0;u<rule.preUpdatesArray.length;u++)
						{
							Update preUpdate=rule.preUpdatesArray[u];
							if(preUpdate.available(userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user))
							{
								if(preUpdatesListToActivate==null)
									preUpdatesListToActivate=new ArrayList<Update>();
								preUpdatesListToActivate.add(preUpdate);
							}
						}
						if(preUpdatesListToActivate!=null)
							for(int u=0;u<preUpdatesListToActivate.size();u++)
							{
								Update preUpdate=preUpdatesListToActivate.get(u);
								preUpdate.update(userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user);
							}
					}
					// execute updates from checks
					if(preUpdatesList!=null)
						for(int u=0;u<preUpdatesList.size();u++)
						{
							Update preUpdate=preUpdatesList.get(u);
							preUpdate.update(userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user);
						}
					// A null answer means no phrase in the category is available. The updates are
					// then undone and the next rule is tried.
					CMLDatabaseAnswer answer=findTextFrom(rule,rule.categoryIndex,userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user);
					if(answer!=null)
					{
						// we have found the rule to match the message, so we go out of this big loop.
						user.lastAnswerRule=rule;
						// we now prepare the post-updates
						// first we add the post updates of checks:
						ArrayList<Update> postUpdatesListToActivate=null;
						if(postUpdatesList!=null)
							for(int u=0;u<postUpdatesList.size();u++)
							{
								Update postUpdate=postUpdatesList.get(u);
								if(postUpdate.available(userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user))
								{
									if(postUpdatesListToActivate==null)
										postUpdatesListToActivate=new ArrayList<Update>();
									postUpdatesListToActivate.add(postUpdate);
								}
							}
						// add post-updates of rule
						if(rule.postUpdatesArray!=null)
						{
							for(int u=0;u<rule.postUpdatesArray.length;u++)
							{
								Update postUpdate=rule.postUpdatesArray[u];
								if(postUpdate.available(userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user))
								{
									if(postUpdatesListToActivate==null)
										postUpdatesListToActivate=new ArrayList<Update>();
									postUpdatesListToActivate.add(postUpdate);
								}
							}
						}
						// here we execute post-updates (checks and rule)
						if(postUpdatesListToActivate!=null)
						{
							for(int u=0;u<postUpdatesListToActivate.size();u++)
							{
								Update postUpdate=postUpdatesListToActivate.get(u);
								postUpdate.update(userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user);
							}
							postUpdatesListToActivate.clear();
						}
						postUpdatesListToActivate=null;
						// here we fill the attribute set from the merge of attributes from rule and the answer
						Map<String,String> ruleAttributesMap=createAttributesMap(rule.attributesArray,userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user,rule.pattern);
						Map<String,String> answerAttributesMap=createAttributesMap(answer.phrase.attributesArray,userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user,rule.pattern);
						Map<String,String> attributesMap=null;
						// Merge of the two attribute sets. Attributes on the answer win over the attributes on the rule!
						if( (ruleAttributesMap!=null)||(answerAttributesMap!=null) )
						{
							if( (ruleAttributesMap!=null)&&(answerAttributesMap==null) )
								attributesMap=ruleAttributesMap;
							else if( (ruleAttributesMap==null)&&(answerAttributesMap!=null) )
								attributesMap=answerAttributesMap;
							else
							{
								// here we have both ruleAttributesMap and answerAttributesMap: we need to merge the two sets
								attributesMap=ruleAttributesMap;
								attributesMap.putAll(answerAttributesMap);
							}
						}
						return new CMLRobotAnswer(answer.answerText,attributesMap,answer.phrase.refused,categoriesNameArray[rule.categoryIndex]);
					}
					else
					{
						// restore previously executed updates if no answer of the rule's category is available
						if(emotionsChanged)
							user.emotionsMatrix.restore();
						if(memoriesChanged)
							user.memoryTable.restore();
						labelsMask=backupLabelsMask;
						incompatibleLabelsMask=backupIncompatibleLabelsMask;
					}
				}
			}
		}
		// Fallback: no rule gave an answer. The unknown emotion gains 1.0, and the UNKNOWN
		// category is searched with no labels and no pattern.
		user.emotionsMatrix.emotionsValue[indexUnknownEmotion]+=1.0f;
		user.emotionsMatrix.adjustValue(indexUnknownEmotion);
		user.lastAnswerRule=null;
		final CMLDatabaseAnswer answer=findTextFrom(null,indexUnknownCategory,userAccount,userMessage,0,0,parameters,user);
		// here we didn't find a rule to match the message, and thus we need to find an answer from the "UNKNOWN" category;
		// there is none when no phrase of it is available
		if(answer==null)
			return null;
		return new CMLRobotAnswer(answer.answerText,CMLRobotAnswer.AnswerType.UNKNOWN,answer.phrase.refused,categoriesNameArray[indexUnknownCategory]);
	}
	
	/**
	 * Keeps the chosen phrase, for its attributes and refused flag, together with its assembled
	 * text.
	 */
	final class CMLDatabaseAnswer
	{
		final public Phrase phrase;
		final public String answerText;
		public CMLDatabaseAnswer(Phrase phrase,String answerText)
		{
			this.phrase=phrase;
			this.answerText=answerText;
		}
	}
	
	/**
	 * Find an answer from a category
	 * @param answerRule The rule that match the message, null if no rule
	 * @param categoryIndex The index of category where to find the answer
	 * @param userAccount User account
	 * @param userMessage User message
	 * @param labelsMask The labels on
	 * @param incompatibleLabelsMask The labels off
	 * @param parameters The parameters
	 * @param user The user data
	 * @return CMLDatabaseAnswer, or null if no phrase of the category is available
	 */
	private final CMLDatabaseAnswer findTextFrom(final Rule answerRule,final int categoryIndex,final Comparable<?> userAccount,final String userMessage,final long labelsMask,final long incompatibleLabelsMask,final Map<String,String> parameters,final User user)
	{
		final Phrase[] phraseArray=categoriesArray[categoryIndex];
		if(phraseArray==null||phraseArray.length==0)
			return null;
		final Pattern pattern=(answerRule==null?null:answerRule.pattern);
		// Phrases are tried in iterator order, and the first available one is used.
		Iterator<Phrase> iterator=categoriesIterator[categoryIndex].iterator();
		while(iterator.hasNext())
		{
			Phrase phrase=iterator.next();
			if(phrase.isAvailable(userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,pattern,user,0))
			{
				// here we have found an available phrase: assemble its text
				final StringBuilder sb=phrase.toStringBuilder(userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user,pattern);
				return new CMLDatabaseAnswer(phrase,sb.toString());
			}
		}
		return null;
	}
	
	/**
	 * From an array of couples &lt;String,Phrase&gt; (attribute key, phrase) to a map &lt;String,String&gt; (key,attribute).
	 * Each rule match can have a Map&lt;String,String&gt; of strings.
	 * 
	 * @param attributesArray The array of attributes: KEY -> Phrase
	 * @param userAccount The user Account
	 * @param userMessage The user message (needed to perform back-substitution)
	 * @param labelsMask The labels on
	 * @param incompatibleLabelsMask The labels off
	 * @param parameters The parameters
	 * @param user The user data
	 * @param pattern The user pattern (needed to perform back-substitution)
	 * @return Map&lt;String,String&gt; with: KEY -> String, or null if attributesArray is null
	 */
	protected final Map<String,String> createAttributesMap(final Couple<String,Phrase>[] attributesArray,final Comparable<?> userAccount,final String userMessage,final long labelsMask,final long incompatibleLabelsMask,final Map<String,String> parameters,final User user,final Pattern pattern)
	{
		if(attributesArray==null)
			return null;
		// A fresh map on every call. If a key is repeated, the later couple overwrites the earlier
		// one.
		final HashMap<String,String> attributesMap=new HashMap<String,String>(attributesArray.length);
		for(int c=0;c<attributesArray.length;c++)
		{
			final Couple<String,Phrase> couple=attributesArray[c];
			final StringBuilder sb=couple.second.toStringBuilder(userAccount,userMessage,labelsMask,incompatibleLabelsMask,parameters,user,pattern);
			attributesMap.put(couple.first,sb.toString());
		}
		return attributesMap;
	}
}
