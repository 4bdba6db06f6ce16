/*
 * Evaluates script source, held as a phrase, with the javax.script engine named by language, and
 * returns the result as text. When every token of the source is a StringToken, the script is
 * compiled once, at construction and again after deserialization. Otherwise the source is rendered
 * with each call's context and evaluated afresh. The engine and compiled script are transient and
 * rebuilt by readObject.
 */
package lanrefen;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;
import java.util.regex.Pattern;

import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

final class ScriptToken implements PhraseToken {
	
	protected final Phrase sourceCode;
	protected
	final String language;
	protected transient ScriptEngine scriptEngine;
	protected transient CompiledScript compiledScript;
	
	protected
	ScriptToken(final Phrase sourceCode, final String language)
		throws CMLDatabaseException {
		   this.sourceCode = sourceCode;
		   this.language = language;
		   initializeScript();
	}
	/**
	 * Throws CMLDatabaseException when no engine has this name or compilation fails. Leaves
	 * compiledScript null for non-constant sources, which toStringBuilder reads as "evaluate per
	 * call".
	 */
	private final void initializeScript() throws CMLDatabaseException {
		   final ScriptEngineManager manager = new ScriptEngineManager();
		   scriptEngine = manager.getEngineByName(language);
		   if (scriptEngine == null)
		       throw new CMLDatabaseException("The language \"" + language + "\" is not supported!");
		   // A source with zero tokens also counts as constant.
		   boolean isSourceCodeConstant = true;
		   for (int t = 0; t < sourceCode.tokens.length; t++)
		       if (!(sourceCode.tokens[t] instanceof StringToken)) {
		           isSourceCodeConstant = false;
		           break;
		       }
		   if (isSourceCodeConstant) {
		       // Null and zero context arguments are passed because StringToken ignores every
		       // argument.
		       final String sourceCodeString = sourceCode.toStringBuilder(null, null, 1, 0, null, null, null).toString();	    
		       try {
		           final Compilable compilator = (Compilable)scriptEngine;
		           compiledScript = compilator.compile(sourceCodeString);
		       }
		       catch (final ScriptException e) {
		           throw new CMLDatabaseException("Unable to compile the script: \"" + e.getMessage() + "\"!");
		       }
		   }
		   else
		       compiledScript = null;
	}
	private void readObject(final ObjectInputStream ois) throws ClassNotFoundException, IOException {
		   // Restores sourceCode and language first, since initializeScript needs both.
		   ois.defaultReadObject();
		   try {
		       initializeScript();
		   }
		   catch (final CMLDatabaseException e) {
		       // readObject can only throw its declared checked types, so only the message of the
		       // database error survives.
		       throw new IOException(e.getMessage());
		   }
	}
	
	@Override
	public
	StringBuilder toStringBuilder(
		final Comparable<?> userAccount,
		final String userMessage,
		final long labelsMask,
		final long incompatibleLabelsMask,
		final Map<String, String> parameters,
		final User user,
		final Pattern pattern,
		final int level) {
		       try {
				if (compiledScript != null) {
        			   // It's a constant script, so executes the pre-compiled version.
        			   final Object result = compiledScript.eval();
        			   // A null script result becomes an empty string rather than "null".
        			   return new StringBuilder(result == null ? "" : result.toString());
				}
				// It's a non-constant script, so executes the source code.
				final StringBuilder generatedSourceCode =
					sourceCode.toStringBuilder(
						userAccount,
						userMessage,
						labelsMask,
						incompatibleLabelsMask,
						parameters,
						user,
						pattern);
				// Each non-constant evaluation gets a fresh engine, so no script state carries
				// over between calls.
				final ScriptEngineManager manager = new ScriptEngineManager();
				final ScriptEngine scriptEngine = manager.getEngineByName(language);
				final Object result = scriptEngine.eval(generatedSourceCode.toString());
				return new StringBuilder(result == null ? "" : result.toString());
			}
	 		catch (final ScriptException e) {
				// Script errors are returned as inline text instead of being thrown to the caller.
				return new StringBuilder("[ <CML.ScriptToken>: error in script: \"" + e.getMessage() + "\" ]");
			}
	}
	
	@Override
	public
	boolean isAvailable(
		final Comparable<?> userAccount,
		final String userMessage,
		final long labelsMask,
		final long incompatibleLabelsMask,
		final Map<String, String> parameters,
		final Pattern pattern,
		final User user,
		final int level) {
		       // Availability depends only on the source phrase. Here pattern comes before user,
		       // unlike in toStringBuilder.
		       return sourceCode.isAvailable(
		           userAccount,
		           userMessage,
		           labelsMask,
		           incompatibleLabelsMask,
		           parameters,
		           pattern,
		           user,
		           level);
	}
}
