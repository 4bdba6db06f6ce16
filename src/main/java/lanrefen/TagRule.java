/*
 * Turns the SAX attributes of one RULE tag into a rule name, the name of the rule it goes before,
 * a category, a priority and a list of extra attributes compiled as CML strings. The name is
 * checked against the rules already in rulesList, and an unnamed rule is named after that list's
 * size. rulesStack holds the enclosing RULE tags: when it is not empty, the rule goes before the
 * innermost enclosing rule, and an explicit "before" attribute is refused. A category, when given,
 * turns off tag answers for the rule.
 */
package lanrefen;

import lanrefen.util.Couple;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * A RULE tag: its name, the rule it goes before, its category, its priority, and any further
 * attributes kept as CML strings.
 */
final class TagRule extends TagCondition {
  
    /**
     * Either the "name" attribute as given, or the decimal size of rulesList when that attribute
     * is absent.
     */
    protected final String name;
    /**
     * Taken from the enclosing rule for an inner rule, otherwise from the "before" attribute,
     * which may be null.
     */
    protected final String beforeName;
    protected String categoryName;
    protected final int priority;

    protected final List<Couple<String, CMLString>> attributesList;

    /**
     * True only when the tag has no "category" attribute.
     */
    protected final boolean tagAnswerAllowed;
    
    protected TagRule(Attributes attributesXML, List<TagRule> rulesList, Stack<TagRule> rulesStack, List<TagCategory> categoriesList, List<TagRequired> constraintsList) throws CMLDatabaseException {
        super(attributesXML, categoriesList, constraintsList);

        String ruleName = attributesXML.getValue("name");
        String beforeName = attributesXML.getValue("before");
        String categoryName = attributesXML.getValue("category");
        String priority = attributesXML.getValue("priority");

        // A given name must not parse as an Integer, so it cannot look like a name built from a
        // list size. For example, "12" is refused, while "r12" is accepted.
        if (ruleName != null) {
            boolean isNumber = true;

            try {
                Integer.valueOf(ruleName);
            }
            catch (NumberFormatException e) {
                isNumber = false;
            }

            if (isNumber) {
                  throw new CMLDatabaseException("Value \"" + ruleName + "\" is not valid for attribute \"name\" in \"RULE\" tag!");
            }
            
            // The comparison ignores case, so "Hello" is refused when "hello" is already in
            // rulesList.
            for (TagRule r : rulesList) {
                if (r.name.equalsIgnoreCase(ruleName)) {
                    throw new CMLDatabaseException("Duplicate name \"" + ruleName + "\" for \"RULE\" tag!");
                }
            }

            this.name = ruleName;
        } else {
            // If rulesList holds two rules when an unnamed tag arrives, the new rule is named "2".
            this.name = rulesList.size() + "";
        }

        // An inner rule takes its place from the enclosing rule, so it cannot also say where it
        // goes.
        if ((beforeName != null) && !rulesStack.isEmpty()) {
            throw new CMLDatabaseException("Cannot use the \"before\" attribute inside an inner \"RULE\" tag!");
        }

        if (!rulesStack.isEmpty()) {
            // peek() gives the innermost enclosing RULE, so a nested rule is placed before its
            // direct parent.
            this.beforeName = rulesStack.peek().name;
        } else {
            this.beforeName = beforeName;
        }

        this.categoryName = categoryName;
        this.tagAnswerAllowed = (categoryName == null);
        // The raw attribute is passed as read and may be null when "priority" is absent.
        this.priority = PriorityDecoder.decode(priority);

        this.attributesList = new ArrayList<Couple<String, CMLString>>();

        // Attributes are matched by their qualified names.
        for (int a = 0; a < attributesXML.getLength(); a ++) {
            String attribute = attributesXML.getQName(a);
            String value = attributesXML.getValue(a);

            // Attributes listed here are not kept as CML strings; every other attribute is compiled
            // from its value against the categories.
            if (
            !attribute.equals("name") &&
            !attribute.equals("before") &&
            !attribute.equals("regexp") &&
            !attribute.equals("category") &&
            !attribute.equals("emoName") &&
            !attribute.equals("emoValue") &&
            !attribute.equals("priority") &&
            !attribute.equals("labels") &&
            !attribute.equals("itemName") &&
            !attribute.equals("itemValue")) {
                  // The value is compiled against categoriesList, so a failure there surfaces from
                  // this constructor.
                  CMLString cmlString = new CMLString(value, categoriesList);
                  
                  this.attributesList.add(new Couple<String, CMLString>(attribute, cmlString));
            }
        }
    }
}
